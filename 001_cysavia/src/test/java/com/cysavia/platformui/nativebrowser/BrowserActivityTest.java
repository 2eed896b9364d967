/*
 * Drives BrowserActivity under Robolectric: launch() calls the static BrowserActivity.launch,
 * takes the intent it started and builds the activity from it through setup. NativeShadows.calls
 * is a static list shared by all tests that holds reported outcomes as strings such as
 * onRedirect[id, url], so setUp empties it and each test compares it at the end. One test
 * registers a fake browser and follows a login page out and a redirect back. The other covers an
 * External launch, no resolvable browser, a null browser type and a refused redirect.
 */
package com.cysavia.platformui.nativebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.cysavia.NativeShadows;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeShadows.Browser.class, instrumentedPackages = "com.cysavia.platformui.nativebrowser")
public class BrowserActivityTest {
    /**
     * Fixed launch id, which a valid redirect must carry after /platform-ui/.
     */
    private static final String UUID = "123e4567-e89b-12d3-a456-426614174000";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        NativeShadows.calls.clear();
    }

    private ActivityController<BrowserActivity> launch(String browserType) {
        BrowserActivity.launch(UUID, app, "https://example.com/login", browserType);
        // launch has already taken the BrowserActivity intent off the queue, so the next started
        // activity a test reads is whatever the activity itself started during setup.
        return Robolectric.buildActivity(BrowserActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void redirectBackIsReportedWithTheUrl() throws Exception {
        // Registers one package that answers browsable http VIEW intents and offers a custom-tabs
        // service, so the Auto launch has a browser to pick; the opened intent must name that
        // package and the login URL.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, view);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));

        ActivityController<BrowserActivity> controller = launch("Auto");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("org.example.browser", opened.getPackage());
        assertEquals("https://example.com/login", opened.getDataString());

        Uri redirect = Uri.parse("https://example.com/platform-ui/" + UUID + "?code=42");
        assertTrue(BrowserActivity.isValidRedirect(redirect));
        // Pausing and then handing the redirect in as a new intent stands in for the browser
        // coming back to the activity; one onRedirect call and a finishing activity are expected.
        controller.pause().newIntent(BrowserActivity.createResponseIntent(app, redirect)).resume();

        assertEquals(List.of("onRedirect[" + UUID + ", " + redirect + "]"), NativeShadows.calls);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void externalNoBrowserNoDataAndRefusedRedirects() {
        assertFalse(launch("External").get().isFinishing());

        // With checkActivities on, Robolectric throws on an intent that no activity resolves, and
        // no browser is registered in this test; it is turned off again so that later launches are
        // not affected.
        shadowOf(app).checkActivities(true);
        launch("Auto");
        shadowOf(app).checkActivities(false);

        launch(null).pause().resume();

        ActivityController<BrowserActivity> refused = launch("Auto");
        Uri wrongPath = Uri.parse("https://example.com/other/" + UUID);
        assertFalse(BrowserActivity.isValidRedirect(wrongPath));
        assertFalse(BrowserActivity.isValidRedirect(Uri.parse("https://example.com/platform-ui/123")));
        refused.pause().newIntent(BrowserActivity.createResponseIntent(app, wrongPath)).resume();
        assertTrue(refused.get().isFinishing());

        assertEquals(List.of("onSuccess[" + UUID + "]", "onError[" + UUID + "]", "onCancel[" + UUID + "]"),
                NativeShadows.calls);
    }
}
