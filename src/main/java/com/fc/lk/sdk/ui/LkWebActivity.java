/*
 * Shows linkUrl in a WebView with JavaScript on. When a non-empty downloadUrl was passed, onCreate
 * also hands adId, downloadUrl and appName to AdManager. start packs its arguments into extras,
 * and onCreate reads them back under the same keys, so renaming a key in one place means renaming
 * it in the other. Pressing back finishes the page and then starts the saved target Intent, if
 * there is one.
 */
package com.fc.lk.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fc.lk.sdk.download.AdManager;

/**
 * The ad's landing page. With a downloadUrl it also downloads the advertised app; when it is
 * closed, it starts the target intent it was given.
 */
public class LkWebActivity extends Activity {

    /**
     * Read in onCreate; it stays null when no target was given, and back then only closes the
     * page.
     */
    Intent targetIntent;

    /**
     * target may be null; adSlotId and packageName are not needed by the page.
     */
    public static void start(Context context, String adId, int adSlotId, String linkUrl,
                             Intent target, String downloadUrl, String packageName,
                             String appName) {
        Intent intent = new Intent(context, LkWebActivity.class)
                .putExtra("adId", adId)
                .putExtra("linkUrl", linkUrl)
                .putExtra("target", target)
                .putExtra("downloadUrl", downloadUrl)
                .putExtra("appName", appName);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        targetIntent = intent.getParcelableExtra("target");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("linkUrl"));
        String downloadUrl = intent.getStringExtra("downloadUrl");
        // An absent or empty downloadUrl gives a page without a download.
        if (!TextUtils.isEmpty(downloadUrl)) {
            AdManager.getInstance().start(this, intent.getStringExtra("adId"), downloadUrl,
                    intent.getStringExtra("appName"));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (targetIntent != null) {
            startActivity(targetIntent);
        }
    }
}
