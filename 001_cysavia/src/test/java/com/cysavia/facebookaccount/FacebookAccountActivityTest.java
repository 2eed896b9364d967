/*
 * Tests that FacebookAccountActivity reports each launch and login outcome to the shadowed natives
 * once, in order. launch calls the static entry point and builds the activity it started. answer
 * plays the sign-in screen by replying to the activity's start-for-result. Each test then compares
 * NativeShadows.calls.
 */
package com.cysavia.facebookaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cysavia.NativeShadows;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeShadows.Facebook.class, instrumentedPackages = "com.cysavia.facebookaccount")
public class FacebookAccountActivityTest {
    @Before
    public void setUp() {
        // The calls list is static and shared, so it is emptied before each test.
        NativeShadows.calls.clear();
        // With an app id set, launches pass; the last case clears it to force a launch error.
        FacebookSdk.setApplicationId("app-1");
    }

    private ActivityController<FacebookAccountActivity> launch(String uuid) {
        Application app = RuntimeEnvironment.getApplication();
        FacebookAccountActivity.launch(uuid, app, new String[] {"public_profile"});
        // Throws if launch started no activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FacebookAccountActivity.class, intent).setup();
    }

    /** Plays the sign-in screen: answers the login request that the activity started. */
    private static void answer(Activity activity, int resultCode, Intent data) {
        // Fails if the activity has not started a request for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    @Test
    public void loginReportsSuccessWithAppAndUser() {
        FacebookAccountActivity activity = launch("u1").get();
        answer(activity, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "user-7"));

        // The app id comes from setUp and the user id from the reply; success also finishes the
        // activity.
        assertEquals(List.of("nativeOnLaunchSuccess[u1]", "nativeOnLoginSuccess[u1, app-1, user-7]"),
                NativeShadows.calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachOtherOutcomeIsReportedOnce() {
        answer(launch("cancel").get(), Activity.RESULT_CANCELED, null);
        // RESULT_FIRST_USER is neither OK nor CANCELED, and it is expected to report a login
        // error.
        answer(launch("error").get(), Activity.RESULT_FIRST_USER, null);

        // This activity is closed with Destroy() and its lifecycle is ended without any login
        // reply, so only its launch success is expected.
        ActivityController<FacebookAccountActivity> closed = launch("closed");
        closed.get().Destroy();
        shadowOf(Looper.getMainLooper()).idle();
        closed.destroy();

        FacebookSdk.setApplicationId(null);
        // With no app id only nativeOnLaunchError is expected, and no activity is built.
        launch("noSdk");

        assertEquals(List.of("nativeOnLaunchSuccess[cancel]", "nativeOnLoginCancel[cancel]",
                "nativeOnLaunchSuccess[error]", "nativeOnLoginError[error]",
                "nativeOnLaunchSuccess[closed]", "nativeOnLaunchError[noSdk]"), NativeShadows.calls);
    }
}
