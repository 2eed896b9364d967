/*
 * Connects a WebView's page events to the hosting RiotNativeActivity. When a page finishes, it
 * shows the view and tells the native side; load errors and render-process loss are also reported
 * to the native side. Links with the riotwebview scheme are never loaded: their host and query go
 * to the activity instead. Each callback casts the WebView's context, so the view must be created
 * with a RiotNativeActivity as its context.
 */
package com.cysavia.leagueoflegends;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class RiotWebViewClient extends WebViewClient {
  @Override
  public void onPageFinished(WebView web_view, String url) {
    RiotNativeActivity activity = (RiotNativeActivity)(web_view.getContext());

    // Now that the page is ready to display, show the web view.
    web_view.setVisibility(View.VISIBLE);

    // Notify the native game that we have loaded the page.
    activity.nativePageFinished();
  }

  @Override
  public void onReceivedError(WebView web_view, WebResourceRequest request,
      WebResourceError error) {
    // These defaults are used when request is null, so the log and the native call still receive a
    // value: not main frame, with an empty method and URL.
    boolean is_for_main_frame = false;
    String request_method = "";
    String request_url = "";

    if (request != null) {
      is_for_main_frame = request.isForMainFrame();
      request_method = request.getMethod();

      if (request.getUrl() != null)
        request_url = request.getUrl().toString();
    }

    String error_description = error.getDescription().toString();
    Log.w(
        "RIOTLOG",
        String.format(
            "RiotWebViewClient onReceivedError. isForMainFrame=%b, errorCode=%d,"
              + " errorDescription=%s, requestMethod=%s, URL=%s",
            is_for_main_frame, error.getErrorCode(), error_description, request_method, request_url
        )
    );

    RiotNativeActivity activity = (RiotNativeActivity)(web_view.getContext());
    activity.nativePageReceivedError(error.getErrorCode(), error_description,
                                     is_for_main_frame, request_url);
  }

  @Override
  public boolean onRenderProcessGone(WebView web_view, RenderProcessGoneDetail detail) {
    Log.w(
        "RIOTLOG",
        String.format("RiotWebViewClient onRenderProcessGone. didCrash=%b", detail.didCrash())
    );

    RiotNativeActivity activity = (RiotNativeActivity)(web_view.getContext());
    // The activity receives the dead view so it can handle it; the WebView must not be used after
    // this.
    activity.onWebViewRenderProcessGone(web_view);

    // Return true here in order to prevent the app from getting killed.
    return true;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView web_view, WebResourceRequest request) {
    Uri url = request.getUrl();
    if (url.getScheme().equals("riotwebview")) {
      String host = url.getHost();
      String query = url.getQuery();
      RiotNativeActivity activity = (RiotNativeActivity)(web_view.getContext());
      activity.nativeURLSchemeCalled(host, query);
      return true;
    } else {
      return super.shouldOverrideUrlLoading(web_view, request);
    }
  }
};
