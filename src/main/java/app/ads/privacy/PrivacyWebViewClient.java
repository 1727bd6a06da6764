/*
 * Set on the privacy screen's WebView; when a page finishes loading, it asks WebviewActivity to
 * refresh its title bar.
 */
package app.ads.privacy;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorroro.privacy.WebviewActivity;

/**
 * Keeps the privacy page in the activity's WebView and puts the page title in the title bar once
 * the page has loaded.
 */
public class PrivacyWebViewClient extends WebViewClient {

    /**
     * Kept so that the static refreshTitle can reach the activity that owns the WebView.
     */
    public final WebviewActivity activity;

    public PrivacyWebViewClient(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebviewActivity.refreshTitle(activity);
    }
}
