/*
 * Robolectric shadows that take the place of the natives the game's library implements, for
 * FacebookAccountActivity, BrowserActivity and RiotNativeActivity. Each @Implementation method
 * replaces the native of the same name and signature and only records the call in the shared calls
 * list. A test enables them by naming the shadow class and the target package in @Config shadows
 * and instrumentedPackages.
 */
package com.cysavia;

import com.cysavia.facebookaccount.FacebookAccountActivity;
import com.cysavia.leagueoflegends.RiotNativeActivity;
import com.cysavia.platformui.nativebrowser.BrowserActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test-side shadows of the natives that the game's library implements. Each call is recorded as
 * name[arg, ...] in calls.
 */
public class NativeShadows {
    /**
     * Static, so it holds calls from every test in the JVM until cleared; tests and the example
     * clear it before they compare.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * For example, record("onRedirect", "u", "x") adds "onRedirect[u, x]", and a call with no
     * arguments adds "nativePageFinished[]".
     */
    private static void record(String name, Object... args) {
        calls.add(name + Arrays.toString(args));
    }

    /**
     * These natives are static, so they are shadowed with static methods. The activity passed to
     * nativeOnLaunchSuccess is not recorded.
     */
    @Implements(FacebookAccountActivity.class)
    public static class Facebook extends ShadowActivity {
        @Implementation
        protected static void nativeOnLaunchError(String uuid) {
            record("nativeOnLaunchError", uuid);
        }

        @Implementation
        protected static void nativeOnLaunchSuccess(String uuid, FacebookAccountActivity context) {
            record("nativeOnLaunchSuccess", uuid);
        }

        @Implementation
        protected static void nativeOnLoginCancel(String uuid) {
            record("nativeOnLoginCancel", uuid);
        }

        @Implementation
        protected static void nativeOnLoginError(String uuid) {
            record("nativeOnLoginError", uuid);
        }

        @Implementation
        protected static void nativeOnLoginSuccess(String uuid, String appId, String userId) {
            record("nativeOnLoginSuccess", uuid, appId, userId);
        }
    }

    /**
     * Names and parameter lists must match BrowserActivity's natives exactly, or the shadow does
     * not replace them.
     */
    @Implements(BrowserActivity.class)
    public static class Browser extends ShadowActivity {
        @Implementation
        protected static void onSuccess(String uuid) {
            record("onSuccess", uuid);
        }

        @Implementation
        protected static void onCancel(String uuid) {
            record("onCancel", uuid);
        }

        @Implementation
        protected static void onError(String uuid) {
            record("onError", uuid);
        }

        @Implementation
        protected static void onRedirect(String uuid, String url) {
            record("onRedirect", uuid, url);
        }
    }

    /**
     * RiotNativeActivity's natives are instance methods, so these shadows are instance methods
     * too.
     */
    @Implements(RiotNativeActivity.class)
    public static class Native extends ShadowActivity {
        @Implementation
        protected void nativePageFinished() {
            record("nativePageFinished");
        }

        @Implementation
        protected void nativePageReceivedError(int errorCode, String description, boolean isForMainFrame, String url) {
            record("nativePageReceivedError", errorCode, description, isForMainFrame, url);
        }

        @Implementation
        protected void nativeURLSchemeCalled(String host, String query) {
            record("nativeURLSchemeCalled", host, query);
        }
    }
}
