/*
 * Shows one web page in a full-screen activity with a title bar and a back button. launch packs a
 * WebPageRequest into the intent extras under WEBKIT_PARAMS. onCreate reads it back, closes the
 * activity if it or its URL is missing, and otherwise loads the URL with JavaScript enabled
 * through a PrivacyWebViewClient. The title shows the page title and falls back to the request's
 * title; refreshTitle lets other code update it. The back key and the back button step back
 * through the web history before closing, and finish tears down the WebView.
 */
package com.dorroro.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quaravia.base.R;

import app.ads.privacy.PrivacyWebViewClient;
import app.privacy.WebPageRequest;
import app.game.common.util.Analytics;

public class WebviewActivity extends Activity implements View.OnClickListener {

    public static final String TAG = WebviewActivity.class.getSimpleName();

    public WebPageRequest params;

    public ImageButton backButton;
    public TextView titleView;
    public TextView rightTextView;

    public WebView webView;
    public WebViewClient webViewClient;

    @Override
    public void finish() {
        // The activity is closed first and the WebView cleanup runs after it. Any error during
        // cleanup is swallowed. webView is then set to null, so updateTitle and onBackPressed skip
        // it afterwards.
        super.finish();
        try {
            if (null != webView) {
                webView.clearAnimation();
                webView.clearChildFocus(webView);
                webView.clearDisappearingChildren();
                webView.clearFocus();
                webView.clearFormData();
                webView.clearHistory();
                webView.clearMatches();
                webView.clearSslPreferences();
                webView.clearView();
                webView.clearCache(true);
                webView.onPause();
                webView.destroy();
                webView = null;
            }
        } catch (Throwable ex) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setProgressBarVisibility(false);
        setContentView(R.layout.activity_main_web);

        titleView = findViewById(R.id.title);
        titleView.setText("");
        findViewById(R.id.title_bar).setElevation(Analytics.dpToPx(1.5f));

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        rightTextView = findViewById(R.id.right_txt);
        rightTextView.setOnClickListener(this);

        // The WebView is looked up before the intent checks, so an early finish still has a view
        // to destroy.
        webView = findViewById(R.id.webview);

        Intent intent = getIntent();
        // Both early exits call finish, which nulls webView; that also makes updateTitle return at
        // once if it is called later.
        if (null == intent || null == intent.getExtras()) {
            finish();
            return;
        }

        params = (WebPageRequest) intent.getSerializableExtra("WEBKIT_PARAMS");
        if (null == params || TextUtils.isEmpty(params.url)) {
            finish();
            return;
        }

        updateTitle();

        webView.clearView();
        webView.clearHistory();
        // webViewClient is null on a new instance, so a fresh client is created for each activity.
        if (webViewClient == null) {
            webView.setWebViewClient(webViewClient = new PrivacyWebViewClient(this));
        }

        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(params.url);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        try {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * Static entry to updateTitle; the activity passed in must not be null.
     */
    public static void refreshTitle(WebviewActivity activity) {
        activity.updateTitle();
    }

    public static void launch(Context context, WebPageRequest params) {
        Intent intent = new Intent(context, WebviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEBKIT_PARAMS", params);
        intent.putExtras(bundle);

        // Starting an activity from a non-activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public final void updateTitle() {
        // Guards against use after finish has destroyed the WebView.
        if (null == titleView || null == webView) {
            return;
        }

        String title = webView.getTitle();

        // The page title is often empty before loading ends, so the request's title is shown
        // instead; if both are empty the current text stays.
        if (TextUtils.isEmpty(title)) {
            title = params.title;
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and always goes through onBackPressed's history check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
