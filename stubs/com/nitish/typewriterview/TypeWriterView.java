// Stand-in for com.nitish.typewriterview.TypeWriterView (TypeWriter-TextView library, JitPack only).
package com.nitish.typewriterview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that types its text one character at a time, waiting the character delay between
 * characters, and tells its listener when the whole text is shown.
 */
public class TypeWriterView extends AppCompatTextView {

    public interface OnAnimationChangeListener {
        void onAnimationEnd();
    }

    private CharSequence text = "";
    private int index;
    private long delay = 40;
    private boolean running;
    private OnAnimationChangeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            if (index < text.length()) {
                setText(text.subSequence(0, ++index));
            }
            if (index < text.length()) {
                handler.postDelayed(this, delay);
            } else {
                running = false;
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }
    };

    public TypeWriterView(Context context) {
        super(context);
    }

    public TypeWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence content) {
        text = content;
        index = 0;
        running = true;
        setText("");
        handler.removeCallbacks(characterAdder);
        handler.postDelayed(characterAdder, delay);
    }

    /** Shows the whole text at once and reports the end, as a finished animation does. */
    public void stopAnimation() {
        if (running) {
            running = false;
            handler.removeCallbacks(characterAdder);
            setText(text);
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }

    public void setCharacterDelay(long millis) {
        delay = millis;
    }

    public void setOnAnimationChangeListener(OnAnimationChangeListener listener) {
        this.listener = listener;
    }
}
