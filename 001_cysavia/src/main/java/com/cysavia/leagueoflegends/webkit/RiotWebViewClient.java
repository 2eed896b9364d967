/*
 * Shows one WebView inside a PopupWindow laid over a given Window. It forwards page loads, errors,
 * render-process loss, riotwebview: links and JavaScript messages to one bound callbacks object.
 * The public load, display, JavaScript and close requests are posted to a Handler (the main looper
 * by default), so they run in post order on that thread. The WebView, chrome client, popup and
 * JavaScript bridge are built lazily on the first load and reused until closeWebView destroys them
 * and nulls the fields. A later load then builds fresh ones. A sized load attaches the popup and
 * reveals it at once, while a fullscreen load leaves it transparent and untouchable until
 * displayWebViewInPopup.
 */
package com.cysavia.leagueoflegends.webkit;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.cysavia.leagueoflegends.RiotWebChromeClient;

import java.lang.ref.WeakReference;

public class RiotWebViewClient extends WebViewClient {
    /**
     * Name the bridge object is exposed under to page JavaScript. The same constant is used to add
     * and to remove it, so both calls refer to one binding.
     */
    private static final String sWebViewJavascriptInterfaceName = "RiotNativeAndroid";

    /**
     * Held weakly and kept across closeWebView, so a later load can create a new WebView.
     */
    private final WeakReference<Context> mContext;
    /**
     * Its decor view anchors the popup, and on Android R and newer its system-window fitting is
     * turned off when the WebView is created.
     */
    private final Window mTarget;
    private final Handler mHandler;

    /**
     * May stay null, since every callback site checks it first. Events that arrive before
     * bindCallbacks are only logged, or left to default WebView handling.
     */
    private RiotWebViewClientCallbacks mCallbacks;

    private PopupWindow mPopupWindow = null;
    /**
     * These four fields are null until createWebView or a popup call fills them, and closeWebView
     * nulls them again. mWebViewInterface is non-null exactly while the bridge is attached.
     */
    private WebView mWebView = null;
    private RiotWebChromeClient mChromeClient = null;
    private RiotAndroidWebViewInterface mWebViewInterface = null;

    public interface RiotWebViewClientCallbacks {
        void onRiotUrlSchemeCalled(String host, String query);

        void onPageFinished(String url);

        void onReceivedError(int errorCode, String errorDescription, boolean isForMainFrame, String url);

        void onReceivedWebViewMessage(String str);

        void onWebViewClosed(boolean bDidCrash);

        void onSetSupported(boolean bSupported);
    }

    public RiotWebViewClient(Context context, Window target) {
        this(context, target, new Handler(Looper.getMainLooper()));
    }

    public RiotWebViewClient(Context context, Window target, Handler handler) {
        mContext = new WeakReference<>(context);
        mTarget = target;
        mHandler = handler;
    }

    public void bindCallbacks(RiotWebViewClientCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.w("RIOTLOG", String.format("RiotWebViewClient onPageFinished URL %s", url));

        // The WebView is created INVISIBLE, so the first finished page makes it visible.
        // Transparency and touchability are controlled separately by the popup methods.
        view.setVisibility(View.VISIBLE);

        if (mCallbacks == null) {
            return;
        }

        mCallbacks.onPageFinished(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Defaults reported when the request is null: not main frame, empty method and empty URL.
        boolean isForMainFrame = false;
        String requestMethod = "";
        String url = "";

        if (request != null) {
            isForMainFrame = request.isForMainFrame();
            requestMethod = request.getMethod();
            if (request.getUrl() != null) {
                url = request.getUrl().toString();
            }
        }

        String errorDescription = error.getDescription().toString();

        Log.w("RIOTLOG", String.format(
                "RiotWebViewClient onReceivedError. isForMainFrame=%b, errorCode=%d, errorDescription=%s, requestMethod=%s, URL=%s",
                isForMainFrame, error.getErrorCode(), errorDescription, requestMethod, url));

        if (mCallbacks == null) {
            return;
        }

        mCallbacks.onReceivedError(error.getErrorCode(), errorDescription, isForMainFrame, url);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Log.w("RIOTLOG",
                String.format("RiotWebViewClient onRenderProcessGone. didCrash=%b", detail.didCrash()));

        // Returning true tells WebView the app handled the loss, so the app process is not killed
        // with it. The dead view is torn down here and cannot be reused.
        onWebViewRenderProcessGone(view, detail.didCrash());

        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();

        if (uri.getScheme().equals("riotwebview")) {
            String host = uri.getHost();
            String query = uri.getQuery();

            if (mCallbacks == null) {
                return false;
            }

            mCallbacks.onRiotUrlSchemeCalled(host, query);

            return true;
        }
        // Keep the system-default behavior for all other schemes.
        return super.shouldOverrideUrlLoading(view, request);
    }

    public void loadAndDisplayURLInWebView(String url, boolean supportJavascriptInterface, int width, int height, int x,
                                           int y) {
        mHandler.post(() -> {
            createWebView(supportJavascriptInterface);
            if (mWebView == null) {
                Log.w("RIOTLOG", "Tried to load and display a URL without a WebView");
                return;
            }

            mWebView.loadUrl(url);

            // If a popup survives from an earlier call, createWebViewPopupWindow returns early and
            // the new size and position are ignored. The show step still makes that popup
            // touchable and opaque.
            createWebViewPopupWindow(width, height, x, y);
            showWebViewPopupWindow();
        });
    }

    public void loadURLInWebView(String url, boolean supportJavascriptInterface) {
        mHandler.post(() -> {
            createWebView(supportJavascriptInterface);
            if (mWebView == null) {
                Log.w("RIOTLOG", "Tried to load a URL without a WebView");
                return;
            }

            // The popup is attached fullscreen but stays transparent and untouchable until
            // displayWebViewInPopup reveals it.
            createWebViewPopupWindowFullscreen();

            mWebView.loadUrl(url);
        });
    }

    private void createWebView(boolean supportJavascriptInterface) {
        // Only the first call after construction or a close builds a WebView. Later calls only
        // adjust the JavaScript bridge.
        if (mWebView == null) {
            Log.d("RIOTLOG", "Creating WebView");
            mChromeClient = new RiotWebChromeClient();

            try {
                // Any exception from construction is reported through onSetSupported(false) and
                // leaves mWebView null, so both load paths log a warning and stop.
                mWebView = new WebView(mContext.get());
                mWebView.setVisibility(View.INVISIBLE);
                if (mCallbacks != null) {
                    mCallbacks.onSetSupported(true);
                }
            }
            catch (Exception e)
            {
                Log.e("RIOTLOG", "Failed to create WebView");
                if (mCallbacks != null) {
                    mCallbacks.onSetSupported(false);
                }
                return;
            }

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowContentAccess(false);
            settings.setAllowFileAccess(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            settings.setSupportMultipleWindows(true);
            settings.setDomStorageEnabled(true);

            // The two file-URL access setters are only called below Android R.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }

            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setMinimumFontSize(1);

            mWebView.setWebViewClient(this);
            mWebView.setWebChromeClient(mChromeClient);

            // Draws edge to edge: from R on, the window stops fitting system windows, and older
            // versions set legacy immersive fullscreen flags on the WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mTarget.setDecorFitsSystemWindows(false);
            } else {
                mWebView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        // The bridge follows each load request: it is added when requested and absent, and removed
        // when present but not requested. Callers load a URL right after this, so a change applies
        // to the new page.
        if (supportJavascriptInterface) {
            if (mWebViewInterface == null) {
                mWebViewInterface = new RiotAndroidWebViewInterface();
                Log.d("RIOTLOG", "Adding Javascript interface to WebView");
                mWebView.addJavascriptInterface(mWebViewInterface, sWebViewJavascriptInterfaceName);
            }
        } else {
            if (mWebViewInterface != null) {
                Log.d("RIOTLOG", "Removing Javascript interface from WebView");
                mWebView.removeJavascriptInterface(sWebViewJavascriptInterfaceName);
                mWebViewInterface = null;
            }
        }
    }

    private void createWebViewPopupWindowFullscreen() {
        // A zero width or height selects the fullscreen branch of createWebViewPopupWindow.
        createWebViewPopupWindow(0, 0, 0, 0);
    }

    private void createWebViewPopupWindow(int width, int height, int x, int y) {
        // Only one popup exists per WebView lifetime, so repeated calls keep its first geometry.
        if (mPopupWindow != null) {
            return;
        }

        if (mWebView == null) {
            Log.w("RIOTLOG", "createWebViewPopupWindow called but no WebView has been created.");
            return;
        }

        int gravity = Gravity.NO_GRAVITY;
        int popupWidth;
        int popupHeight;
        // For example, width 800 and height 0 gives MATCH_PARENT in both directions and FILL
        // gravity, while x and y are still passed as offsets.
        if ((width == 0) || (height == 0)) {
            popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;

            gravity = Gravity.FILL;
        } else {
            popupWidth = width;
            popupHeight = height;
        }

        Log.d("RIOTLOG", "Creating PopupWindow for WebView");
        mPopupWindow = new PopupWindow(mWebView, popupWidth, popupHeight);

        mPopupWindow.setFocusable(false);
        // The popup is attached untouchable and at alpha 0, so it is in place without showing or
        // taking touches until showWebViewPopupWindow runs.
        mPopupWindow.showAtLocation(mTarget.getDecorView(), gravity, x, y);

        mPopupWindow.setTouchable(false);
        mPopupWindow.update();

        mWebView.setAlpha(0);
    }

    private void showWebViewPopupWindow() {
        Log.d("RIOTLOG", "Showing WebView");

        // Relies on a popup already existing. Each caller first ensures mWebView is non-null and
        // then creates the popup.
        mPopupWindow.setTouchable(true);
        mPopupWindow.update();

        mWebView.setAlpha(1);
    }

    public void displayWebViewInPopup() {
        mHandler.post(() -> {
            if (mWebView == null) {
                Log.w("RIOTLOG", "displayWebViewInPopup called but no WebView has been created.");
                return;
            }

            createWebViewPopupWindowFullscreen();
            showWebViewPopupWindow();
        });
    }

    public void onWebViewRenderProcessGone(WebView view, boolean didCrash) {
        // Render-process loss for any other WebView, such as one already replaced, is ignored.
        if ((mWebView != null) && (view == mWebView)) {
            closeWebView(didCrash);
        }
    }

    public boolean goBack() {
        // Back is consumed only while the popup is showing and the page has history. Otherwise it
        // returns false so the caller can handle back itself.
        if (mPopupWindow == null || !mPopupWindow.isShowing()) return false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public void hideWebView() {
        closeWebView(false /* bDidCrash */);
    }

    private void closeWebView(boolean bDidCrash) {
        // Posted, so the teardown runs after any load or display already queued on the handler.
        mHandler.post(() -> {
            Log.d("RIOTLOG", "Hiding and destroying WebView");

            // isShowing is true even for a transparent, untouchable popup. A fullscreen load that
            // was never displayed therefore still reports onWebViewClosed, while a second close
            // reports nothing.
            boolean wasShowing = (mPopupWindow != null) && mPopupWindow.isShowing();
            if (wasShowing) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;

            // The bridge is only added after the WebView exists, so mWebView is non-null here.
            if (mWebViewInterface != null) {
                mWebView.removeJavascriptInterface(sWebViewJavascriptInterfaceName);
            }
            mWebViewInterface = null;

            if (mWebView != null) {
                // DOM storage, history and cache are cleared before destroy, so a later WebView
                // starts without them.
                mWebView.getSettings().setDomStorageEnabled(false);
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.removeAllViews();
                mWebView.destroy();
            }

            mWebView = null;

            if (mChromeClient != null) {
                mChromeClient.clean();
            }
            mChromeClient = null;
            if (wasShowing && (mCallbacks != null)) {
                mCallbacks.onWebViewClosed(bDidCrash);
            }
        });
    }

    public void executeJavaScriptInWebView(String jsCode) {
        mHandler.post(() -> {
            if (mWebView != null) {
                // The result callback is null, so the script's return value is discarded. The
                // script runs after any load queued before it.
                mWebView.evaluateJavascript(jsCode, null);
            } else {
                Log.v("RIOTLOG", "Tried to run JavaScript without a WebView: " + jsCode);
            }
        });
    }

    class RiotAndroidWebViewInterface {
        @JavascriptInterface
        public void sendMessage(String str) {
            if (mCallbacks == null) {
                return;
            }

            mCallbacks.onReceivedWebViewMessage(str);
        }
    }
}
