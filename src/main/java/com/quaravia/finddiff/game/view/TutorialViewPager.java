package com.quaravia.finddiff.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import c.a0.a.a_2;
import c.a0.a.b_2;

public class TutorialViewPager extends b_2 {

    public boolean pagingEnabled = true;

    public TutorialViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * With paging off, touches are never intercepted, so children still get them and swipes cannot
     * turn pages.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(arg0);
        }

        return false;
    }

    /**
     * Returning false also stops the pager from consuming touches sent straight to it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(arg0);
        }

        return false;
    }

    @Override
    public void setAdapter(a_2 adapter) {
        super.setAdapter(adapter);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
