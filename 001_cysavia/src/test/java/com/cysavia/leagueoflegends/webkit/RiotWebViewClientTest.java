/*
 * Tests the webkit RiotWebViewClient, which shows a page in a popup over an activity. The test
 * class is itself the callbacks object and records every callback in events as text, which each
 * test compares in order. display loads a URL as the native side does, drains the main looper
 * where the popup is shown, and returns the latest popup, whose content view is the WebView.
 * Hiding and renderer loss also complete on the main looper, so tests idle before they check popup
 * state.
 */
package com.cysavia.leagueoflegends.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.cysavia.WebPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RiotWebViewClientTest implements RiotWebViewClient.RiotWebViewClientCallbacks {
    /**
     * Holds one entry per callback, such as "closed false", in the order they arrived.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private RiotWebViewClient client;

    @Override public void onRiotUrlSchemeCalled(String host, String query) { events.add("scheme " + host + " " + query); }
    @Override public void onPageFinished(String url) { events.add("finished " + url); }
    @Override public void onReceivedError(int code, String description, boolean isForMainFrame, String url) {
        events.add("error " + code + " " + description + " " + isForMainFrame + " " + url);
    }
    @Override public void onReceivedWebViewMessage(String str) { events.add("message " + str); }
    @Override public void onWebViewClosed(boolean bDidCrash) { events.add("closed " + bDidCrash); }
    @Override public void onSetSupported(boolean bSupported) { events.add("supported " + bSupported); }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh client over a resumed activity's window for each test, bound to this test as
        // callbacks.
        client = new RiotWebViewClient(activity, activity.getWindow());
        client.bindCallbacks(this);
    }

    /** Loads and displays a page as native code does and returns the popup that shows it. */
    private PopupWindow display(String url) {
        // The four int arguments are 0 here, and the test makes no claim about them.
        client.loadAndDisplayURLInWebView(url, true, 0, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is tracked by the application's shadow, which returns the most recent one
        // shown.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void displayedPageReachesTheCallbacksUntilHidden() {
        PopupWindow popup = display("https://example.com/popup");
        WebView view = (WebView) popup.getContentView();
        ShadowWebView page = shadowOf(view);
        // Display is expected to leave the popup showing and touchable, with the view fully
        // opaque.
        assertTrue(popup.isShowing() && popup.isTouchable());
        assertEquals(1f, view.getAlpha(), 0f);
        assertEquals("https://example.com/popup", page.getLastLoadedUrl());

        client.onPageFinished(view, "https://example.com/popup");
        assertTrue(client.shouldOverrideUrlLoading(view, WebPage.request("riotwebview://close?reason=done")));
        ((RiotWebViewClient.RiotAndroidWebViewInterface) page.getJavascriptInterface("RiotNativeAndroid"))
                .sendMessage("hello");
        // The message sent through the "RiotNativeAndroid" JavaScript interface above arrives as
        // "message hello"; this script is checked later as the last one evaluated.
        client.executeJavaScriptInWebView("ping()");
        client.hideWebView();
        // Hiding completes on the main looper: the popup is dismissed, the view destroyed and
        // "closed false" reported.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ping()", page.getLastEvaluatedJavascript());
        assertFalse(popup.isShowing());
        assertTrue(page.wasDestroyCalled());
        // "supported true" comes first on every display, before any page event.
        assertEquals(List.of("supported true", "finished https://example.com/popup", "scheme close reason=done",
                "message hello", "closed false"), events);
    }

    @Test
    public void pageShowsAgainAfterHideAndWithoutCallbacks() {
        display("https://example.com/first");
        client.hideWebView();
        // A second display after hide shows again, adding another "supported true" after "closed
        // false".
        assertTrue(display("https://example.com/again").isShowing());
        assertEquals(List.of("supported true", "closed false", "supported true"), events);

        // A new client that was never bound: display and hide must still work when there are no
        // callbacks.
        client = new RiotWebViewClient(activity, activity.getWindow());
        PopupWindow unbound = display("https://example.com/unbound");
        client.hideWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/unbound", shadowOf((WebView) unbound.getContentView()).getLastLoadedUrl());
        assertFalse(unbound.isShowing());
    }

    @Test
    public void errorsLostRendererAndNewWindows() {
        WebView view = (WebView) display("https://example.com/popup").getContentView();
        client.onReceivedError(view, WebPage.request("https://example.com/x"), WebPage.error(-6, "refused"));

        // The hit-test result gives onCreateWindow the link to open. It returns false, refusing
        // the new window, and starts ACTION_VIEW for that URL instead.
        shadowOf(view).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/new"));
        assertFalse(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, null));
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/new", browser.getDataString());

        // A crash is handled (true) and reported as "closed true" once the looper runs.
        assertTrue(client.onRenderProcessGone(view, WebPage.rendererCrash()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("supported true", "error -6 refused true https://example.com/x", "closed true"), events);
    }
}
