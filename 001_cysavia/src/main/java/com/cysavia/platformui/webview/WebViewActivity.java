/*
 * Base activity that shows the URL stored in its intent inside a web view from the subclass's
 * layout. Callers fill the intent with setActivityIntentInfo. onCreate reads it, lets the subclass
 * set its theme and content, then sets up the cancel toolbar and loads the page. The loading
 * indicator is switched on just before loadUrl, and the client installed by configureWebView
 * switches it off in onPageFinished.
 */
package com.cysavia.platformui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the intent's URL in a web view of the subclass's layout. The loading indicator shows until
 * the page has finished; the cancel toolbar shows only when the intent asks for it, and its button
 * closes the activity.
 */
public abstract class WebViewActivity extends Activity {
    /**
     * The extra keys written by setActivityIntentInfo must match those read in onCreate.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_DISPLAY_CANCEL = "displayCancel";

    protected abstract View findWebViewRoot();
    protected abstract View findWebViewModal();
    protected abstract View findWebViewCancelToolbar();
    protected abstract View findWebViewCancelToolbarButton();
    protected abstract WebView findWebViewNativeWebView();
    protected abstract void setLoadingIndicator(Boolean displayLoading);

    /** Sets the theme and the content view, before any view is looked up. */
    protected abstract void preCreateSetup();

    public static void setActivityIntentInfo(Intent intent, String url, boolean displayCancel) {
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_DISPLAY_CANCEL, displayCancel);
    }

    /**
     * A subclass that overrides this or replaces the client must still call
     * setLoadingIndicator(false) when the page finishes, or the indicator stays on.
     */
    protected void configureWebView(WebView webview) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setLoadingIndicator(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(KEY_URL);
        // An intent without a URL closes the activity before preCreateSetup, so no layout is ever
        // set.
        if (url == null) {
            finish();
            return;
        }

        // Must come before the find calls, which look views up in the content view it sets.
        preCreateSetup();

        // Layouts without a toolbar or button return null, and that part is skipped.
        View cancelToolbar = findWebViewCancelToolbar();
        if (cancelToolbar != null) {
            // The toolbar stays hidden when the extra is missing.
            boolean displayCancel = getIntent().getBooleanExtra(KEY_DISPLAY_CANCEL, false);
            cancelToolbar.setVisibility(displayCancel ? View.VISIBLE : View.GONE);
        }
        View cancelButton = findWebViewCancelToolbarButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> finish());
        }

        // This view must not be null, because configureWebView and loadUrl use it directly.
        WebView webview = findWebViewNativeWebView();
        configureWebView(webview);
        setLoadingIndicator(true);
        webview.loadUrl(url);
    }
}
