/*
 * Runs a one-shot Facebook login for native code and reports the outcome back through native
 * callbacks, keyed by a uuid carried in the launching intent. launch starts the activity with the
 * uuid and the permission scopes. onCreate initializes the SDK, and its callback runs
 * onLaunchSuccess, which registers the login callback, clears any session and starts the login.
 * Results arrive in onActivityResult and pass to the CallbackManager, which calls one of the login
 * handlers. Each reporting handler removes the uuid before calling native code, and onDestroy
 * reports a cancel if the activity finishes with the uuid still present.
 */
package com.cysavia.facebookaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookAccountActivity extends Activity {
    private static final String KEY_SCOPES = "scopes";
    private static final String KEY_UUID = "uuid";
    private static final String TAG = FacebookAccountActivity.class.getName();
    /**
     * Created in onLaunchSuccess only when a uuid is present. It stays null otherwise, and
     * onActivityResult checks for that before forwarding results.
     */
    private CallbackManager mCallbackManager;

    /**
     * True only for a current token that has not expired. A null token counts as logged out.
     */
    private boolean isLoggedIn() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return ((accessToken != null) && !accessToken.isExpired());
    }

    /**
     * A null uuid starts nothing, so no native callback ever fires for that request. NEW_TASK is
     * added because the given context need not be an activity.
     */
    static void launch(String uuid, Context context, String[] scopes) {
        if (uuid == null) {
            return;
        }

        Intent intent = new Intent(context, FacebookAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_UUID, uuid);
        intent.putExtra(KEY_SCOPES, scopes);
        context.startActivity(intent);
    }

    /**
     * Implemented in native code. If no implementation is bound, a call raises
     * UnsatisfiedLinkError, which each caller catches and logs.
     */
    static native void nativeOnLaunchError(String uuid);
    static native void nativeOnLaunchSuccess(String uuid, FacebookAccountActivity context);
    static native void nativeOnLoginCancel(String uuid);
    static native void nativeOnLoginError(String uuid);
    static native void nativeOnLoginSuccess(String uuid, String appId, String userId);

    private void onLaunchError() {
        final String uuid = getIntent().getStringExtra(KEY_UUID);

        if (uuid != null) {
            try {
                // Removing the uuid first marks the request as answered. A later handler or
                // onDestroy then reads null and reports nothing more.
                getIntent().removeExtra(KEY_UUID);
                nativeOnLaunchError(uuid);
            }
            catch (UnsatisfiedLinkError ulError) {
                Log.e(TAG, "Error finding onLaunchError handler", ulError);
            }
        }

        finish();
    }

    private void onLaunchSuccess() {
        final String uuid = getIntent().getStringExtra(KEY_UUID);

        if (uuid != null) {
            mCallbackManager = CallbackManager.Factory.create();

            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The user id comes from the SDK's current token, not from loginResult.
                    onLoginSuccess(FacebookSdk.getApplicationId(), AccessToken.getCurrentAccessToken().getUserId());
                }

                @Override
                public void onCancel() {
                    onLoginCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e(TAG, "Failed to log in with Facebook:", error);
                    onLoginError();
                }
            });

            // Drop any existing session so the user always goes through a fresh login
            if (isLoggedIn()) {
                AccessToken.setCurrentAccessToken(null);
                loginManager.logOut();
            }

            loginManager.logIn(this, Arrays.asList(getIntent().getStringArrayExtra(KEY_SCOPES)));

            try {
                // Gives native code a reference to this activity once login has started. The
                // activity stays open until a login result or Destroy closes it.
                nativeOnLaunchSuccess(uuid, this);
            }
            catch (UnsatisfiedLinkError ulError) {
                Log.e(TAG, "Error finding nativeOnLaunchSuccess handler", ulError);
            }
        }
    }

    private void onLoginCancel() {
        final String uuid = getIntent().getStringExtra(KEY_UUID);

        if (uuid != null) {
            try {
                getIntent().removeExtra(KEY_UUID);
                nativeOnLoginCancel(uuid);
            }
            catch (UnsatisfiedLinkError ulError) {
                Log.e(TAG, "Error finding nativeOnCancel handler", ulError);
            }
        }

        finish();
    }

    private void onLoginError() {
        final String uuid = getIntent().getStringExtra(KEY_UUID);

        if (uuid != null) {
            try {
                getIntent().removeExtra(KEY_UUID);
                nativeOnLoginError(uuid);
            }
            catch (UnsatisfiedLinkError ulError) {
                Log.e(TAG, "Error finding nativeOnLoginError handler", ulError);
            }
        }

        finish();
    }

    private void onLoginSuccess(String appId, String userId) {
        final String uuid = getIntent().getStringExtra(KEY_UUID);

        if (uuid != null) {
            try {
                getIntent().removeExtra(KEY_UUID);
                nativeOnLoginSuccess(uuid, appId, userId);
            }
            catch (UnsatisfiedLinkError ulError) {
                Log.e(TAG, "Error finding nativeOnLoginSuccess handler", ulError);
            }
        }

        finish();
    }

    /**
     * Closes the activity from any thread without reporting an outcome. The uuid is dropped before
     * finish, so onDestroy finds nothing to cancel.
     */
    public void Destroy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getIntent().removeExtra(KEY_UUID);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mCallbackManager != null) {
            // The SDK's login screen returns its result here. Forwarding it lets the
            // CallbackManager dispatch to the registered FacebookCallback.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            FacebookSdk.setLoggingEnabled(true);

            // onLaunchSuccess runs only from this callback, so the login never starts before the
            // SDK has initialized.
            FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    onLaunchSuccess();
                }
            });
        }
        catch (FacebookException error) {
            Log.e(TAG, "Failed to initialize Facebook SDK:", error);
            onLaunchError();
        }
    }

    @Override
    protected void onDestroy() {
        final Intent intent = getIntent();

        // Finishing with the uuid still set means no outcome was reported, for example when the
        // user backs out, so it is reported as a cancel. When the activity is destroyed without
        // finishing, the uuid is removed from this intent so this instance reports nothing.
        if (isFinishing()) {
            final String uuid = intent.getStringExtra(KEY_UUID);

            if (uuid != null) {
                onLoginCancel();
            }
        }
        else {
            intent.removeExtra(KEY_UUID);
        }

        super.onDestroy();
    }
}
