/*
 * Shows a web page in a modal-style screen with its own layout, theme and slide and fade
 * animations, on top of WebViewActivity. startActivity stores the url and cancel flag in the
 * intent through the base helper. preCreateSetup reads the flags back to choose theme and
 * orientation, and then sets the layout that every find method looks its views up in. onCreate
 * animates the modal in, and finish animates it out, closing the screen only when the slide-out
 * ends. setLoadingIndicator swaps visibility between the spinner and the web view.
 */
package com.cysavia.platformui.mobilefre;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.cysavia.platformui.webview.WebViewActivity;
import com.cysavia.pp.sdk.R;

public class MobileFREWebViewActivity extends WebViewActivity {
    @Override
    protected View findWebViewRoot()               { return findViewById(R.id.mobilefre_webviewRoot); }
    /**
     * Backdrop behind the modal, faded in and out with it; callers check it for null because the
     * layout may lack it.
     */
    protected View findWebViewModalView()          { return findViewById(R.id.mobilefre_webviewModalView); }
    @Override
    protected View findWebViewModal()              { return findViewById(R.id.mobilefre_webviewModal); }
    @Override
    protected View findWebViewCancelToolbar()      { return findViewById(R.id.mobilefre_webviewCancelToolbar); }
    @Override
    protected View findWebViewCancelToolbarButton() { return findViewById(R.id.mobilefre_webviewCancelToolbarButton); }
    @Override
    protected WebView findWebViewNativeWebView()   { return findViewById(R.id.mobilefre_webviewNativeWebview); }
    protected View findWebViewLoadingIndicator()   { return findViewById(R.id.mobilefre_webviewLoadingIndicator); }
    
    public static void startActivity(Context context, String url, boolean displayCancel)
    {
        Intent intent = new Intent(context, MobileFREWebViewActivity.class);
        // The cancel flag travels in the intent, and preCreateSetup reads it back under the key
        // "displayCancel".
        WebViewActivity.setActivityIntentInfo(intent, url, displayCancel);
        context.startActivity(intent);
    }

    @Override
    protected void configureWebView(WebView webview) {
        super.configureWebView(webview);
        // Runs after the base configuration, so this white background replaces any colour the base
        // set.
        webview.setBackgroundColor(Color.WHITE);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void setLoadingIndicator(Boolean displayLoading) {
        View loading = findWebViewLoadingIndicator();
        View webview = findWebViewNativeWebView();
        // Exactly one of the two views is shown; GONE also frees its layout space. For example,
        // true gives spinner VISIBLE and web view GONE. displayLoading is unboxed, so it must not
        // be null.
        if (loading != null) loading.setVisibility(displayLoading ? View.VISIBLE : View.GONE);
        if (webview != null) webview.setVisibility(displayLoading ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void preCreateSetup() {
        Intent intent = getIntent();
        // With the cancel flag the status bar stays visible; without it the screen is fullscreen.
        // setTheme must come before setContentView to take effect.
        boolean displayCancel = intent.getBooleanExtra("displayCancel", false);
        if (displayCancel) {
            setTheme(android.R.style.Theme_Material_NoActionBar);
        } else {
            setTheme(android.R.style.Theme_Material_NoActionBar_Fullscreen);
        }
        // Defaults to false, and startActivity here never sets it, so orientation is locked only
        // when another caller adds this extra.
        boolean forcePortrait = intent.getBooleanExtra("forcePortrait", false);
        if (forcePortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_webview_mobilefre);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity, and then there is nothing to
        // animate.
        if (isFinishing()) return;

        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.mobilefre_login_slide_in);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.mobilefre_login_fade_in);
        View modalView = findWebViewModalView();
        View modal = findWebViewModal();
        if (modal != null) modal.startAnimation(slideIn);
        if (modalView != null) modalView.startAnimation(fadeIn);
    }

    @Override
    public void finish() {
        View modalView = findWebViewModalView();
        View modal = findWebViewModal();

        //Only animating when there is a modal
        if (modal == null) {
            super.finish();
            // Passing 0, 0 suppresses the system exit transition, so only this class's animations
            // are seen.
            overridePendingTransition(0, 0);
            return;
        }

        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.mobilefre_login_slide_out);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.mobilefre_login_fade_out);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls super.finish rather than finish, because this.finish would start the
                // slide-out again and never close.
                MobileFREWebViewActivity.super.finish();
                MobileFREWebViewActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (modalView != null) modalView.startAnimation(fadeOut);
        // The slide-out decides when the screen closes, and the fade runs alongside it.
        modal.startAnimation(slideOut);
    }
}
