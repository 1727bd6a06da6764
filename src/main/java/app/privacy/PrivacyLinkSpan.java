/*
 * Makes the dialog's policy title tappable, launching a web view screen.
 */
package app.privacy;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorroro.privacy.WebviewActivity;

public class PrivacyLinkSpan extends ClickableSpan {

    public final PrivacyDialog dialog;

    public PrivacyLinkSpan(PrivacyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View widget) {
        // Opens the bundled privacy policy page
        WebPageRequest request = new WebPageRequest();
        request.url = "file:///android_asset/privacy.html";
        WebviewActivity.launch(dialog.getContext(), request);
    }

    /**
     * Not calling super skips ClickableSpan's link colour and underline, so the dialog's
     * foreground colour span shows through; the underline is also cleared explicitly.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
