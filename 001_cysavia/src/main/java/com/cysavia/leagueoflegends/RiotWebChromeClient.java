package com.cysavia.leagueoflegends;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class RiotWebChromeClient extends WebChromeClient {
  /** Releases what the client holds once its WebView is destroyed: it keeps no state. */
  public void clean() {
  }

  @Override
  public boolean onCreateWindow(WebView web_view, boolean is_dialog, boolean user_gesture,
      Message result_msg) {
    /* Launch the new url in the default browser without error. Overrides default behavior which
     * creates a new, empty webview.*/
    try{
        WebView.HitTestResult result = web_view.getHitTestResult();
        String data = result.getExtra();
        Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
        Context context = web_view.getContext();
        context.startActivity(browser_intent);
        // Returning false reports that no window was created, so result_msg is never sent and the
        // current page stays as it is.
        return false;
    }
    catch (Exception error)
    {
        // A missing link or failed launch is only logged.
        Log.e("RIOTLOG", Log.getStackTraceString(error));
        return false;
    }
  }
};
