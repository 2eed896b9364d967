/*
 * Tests that the leagueoflegends RiotWebViewClient forwards page events to RiotNativeActivity's
 * natives, which NativeShadows.Native records. The web view is made with that activity as its
 * context, and the view sits in a parent so renderer loss can be seen removing it.
 */
package com.cysavia.leagueoflegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cysavia.NativeShadows;
import com.cysavia.WebPage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeShadows.Native.class, instrumentedPackages = "com.cysavia.leagueoflegends")
public class RiotWebViewClientTest {
    @Test
    public void pageHooksReachTheGameNatives() {
        NativeShadows.calls.clear();
        RiotNativeActivity activity = Robolectric.buildActivity(RiotNativeActivity.class).get();
        FrameLayout parent = new FrameLayout(activity);
        WebView view = new WebView(activity);
        parent.addView(view);
        // Starting invisible lets the test see onPageFinished make the view visible.
        view.setVisibility(View.INVISIBLE);
        RiotWebViewClient client = new RiotWebViewClient();

        client.onPageFinished(view, "https://example.com/");
        assertEquals(View.VISIBLE, view.getVisibility());
        client.onReceivedError(view, WebPage.request("https://example.com/a"), WebPage.error(-2, "host lookup"));
        assertTrue(client.shouldOverrideUrlLoading(view, WebPage.request("riotwebview://store?item=3")));
        // Renderer loss is handled (true) and takes the view out of its parent; it adds no native
        // call.
        assertTrue(client.onRenderProcessGone(view, WebPage.rendererCrash()));

        assertNull(view.getParent());
        // The error is reported with isForMainFrame true, because WebPage requests always say main
        // frame.
        assertEquals(List.of("nativePageFinished[]",
                "nativePageReceivedError[-2, host lookup, true, https://example.com/a]",
                "nativeURLSchemeCalled[store, item=3]"), NativeShadows.calls);
    }
}
