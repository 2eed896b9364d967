/*
 * NativeActivity whose declared natives carry page events from the leagueoflegends
 * RiotWebViewClient to the native library; it also drops a web view whose renderer has gone.
 */
package com.cysavia.leagueoflegends;

import android.app.NativeActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The native game's activity. Its native library is the game engine; RiotWebViewClient reports
 * the page events of a WebView made with this context through the natives below.
 */
public class RiotNativeActivity extends NativeActivity {
    native void nativePageFinished();
    native void nativePageReceivedError(int errorCode, String description, boolean isForMainFrame, String url);
    native void nativeURLSchemeCalled(String host, String query);

    /**
     * The renderer behind the view is gone, so the view can't be used again: it is taken out of
     * its parent and destroyed.
     */
    void onWebViewRenderProcessGone(WebView webView) {
        // A view with no parent, or whose parent isn't a ViewGroup, is only destroyed.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
