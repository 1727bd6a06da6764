/*
 * Shows a privacy consent dialog whose message embeds a coloured, clickable policy title. When
 * listener is set, confirming saves the consent flag, posts PrivacyAgreedEvent and calls
 * PrivacyActivity, and cancelling exits the process; without a listener, both buttons only
 * dismiss. Back and outside touches are ignored, so the buttons are the only way out.
 */
package app.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quaravia.base.R;
import com.dorroro.PrivacyActivity;

import app.game.common.util.Analytics;
import app.util.StringUtils;
import app.main.PrivacyHolder;

import org.greenrobot.eventbus.EventBus;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    public String privacyTitle = "《隐私政策》";
    public String message = StringUtils.concat(StringUtils.transform("感谢您的下载，我们非常重视隐私和个人信息保护。在您使用的过程中，我们可能会对您的部分个人信息进行收集、使用和共享。更多详细信息，欢迎您点击查看")
            , privacyTitle, "，如点击同意即表示您已阅读并同意全部条款。");

    public TextView titleView;
    public TextView contentView;
    public TextView confirmButton;
    public TextView cancelButton;
    /**
     * Must be a PrivacyHolder when set, because the confirm branch casts it to reach its activity.
     */
    public PrivacyDialogListener listener;

    public interface PrivacyDialogListener {
    }

    public PrivacyDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_privacy_tip);
        // This cast means the context passed in must be an Activity.
        setOwnerActivity((Activity) context);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.txt_content);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        // The range is the first occurrence of privacyTitle in message, and the code relies on it
        // being present, since indexOf would give -1 otherwise.
        int start = message.indexOf(privacyTitle);
        int end = start + privacyTitle.length();
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffcc29")), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // PrivacyLinkSpan handles taps on the title; the LinkMovementMethod set above is what
        // makes the TextView route touches to it.
        builder.setSpan(new PrivacyLinkSpan(this), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(builder);
        contentView.setHighlightColor(Color.TRANSPARENT);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (listener != null) {
                    dismiss();
                    PrivacyHolder holder = (PrivacyHolder) listener;
                    // Consent is saved under k.ag.priv before the event is posted and
                    // PrivacyActivity is notified.
                    Analytics.setBoolean(holder.activity, "k.ag.priv", true);
                    EventBus.getDefault().post(new PrivacyAgreedEvent());
                    PrivacyActivity.onPrivacyAgreed(holder.activity);
                } else {
                    dismiss();
                }
                break;

            case R.id.btn_cancel:
                if (listener != null) {
                    dismiss();
                    // Declining with a listener set ends the whole process right after dismissing.
                    System.exit(0);
                } else {
                    dismiss();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on both key down and key up, and onBackPressed is empty, so the
            // back key cannot close the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }
}
