/*
 * Stand-in for the Facebook sign-in SDK's entry point (stubs/: a sign-in service is not rebuilt).
 * Initialisation needs an application id; nothing here sets one but a caller of setApplicationId.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static String applicationId;
    private static boolean loggingEnabled;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        // The SDK first reads the id from the app's manifest metadata; here only setApplicationId
        // supplies it.
        if (applicationId == null) {
            throw new FacebookException("An application id must be set before the SDK is initialised");
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
