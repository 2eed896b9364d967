/*
 * Tests MobileFREWebViewActivity through its WebViewActivity base. start builds the activity from
 * the intent that startActivity created. The tests check the loading indicator and web view swap
 * places when the page finishes, that cancel closes only after a delay, and that a missing URL or
 * a false cancel flag is handled.
 */
package com.cysavia.platformui.mobilefre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cysavia.pp.sdk.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileFREWebViewActivityTest {
    private static MobileFREWebViewActivity start(String url, boolean displayCancel) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MobileFREWebViewActivity.startActivity(game, url, displayCancel);
        // startActivity is expected to start exactly one activity from the game activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MobileFREWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void pageLoadsThenCancelClosesAfterTheSlideOut() {
        MobileFREWebViewActivity activity = start("https://example.com/fre", true);
        WebView webView = activity.findViewById(R.id.mobilefre_webviewNativeWebview);
        View loading = activity.findViewById(R.id.mobilefre_webviewLoadingIndicator);
        assertEquals("https://example.com/fre", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // While loading, the indicator is visible and the web view is gone; onPageFinished swaps
        // them.
        assertEquals(View.GONE, webView.getVisibility());

        // Calls the client installed on the web view directly, as the engine would when the page
        // ends.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/fre");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        assertTrue(activity.findViewById(R.id.mobilefre_webviewCancelToolbarButton).performClick());
        // The click alone does not finish the activity.
        assertFalse(activity.isFinishing());
        // One second on the main looper is enough for the delayed close to finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUrlFinishesAtOnceAndNoCancelHidesTheToolbar() {
        // An intent without a URL finishes the activity during onCreate.
        assertTrue(Robolectric.buildActivity(MobileFREWebViewActivity.class, new Intent()).setup().get().isFinishing());

        MobileFREWebViewActivity activity = start("https://example.com/fre", false);
        // displayCancel false sets the toolbar to GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.mobilefre_webviewCancelToolbar).getVisibility());
    }
}
