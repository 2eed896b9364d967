/*
 * Opens a URL in a Custom Tab or a plain browser on behalf of native code and reports the outcome
 * through native callbacks keyed by a uuid. launch resolves the browser intent in advance and
 * starts this activity with it as an extra. onResume then removes that extra and starts the
 * browser, leaving this activity underneath. A redirect comes back through createResponseIntent,
 * which reuses the existing instance; onNewIntent swaps in the new intent. The next onResume has
 * no browser intent, so it reports a redirect if there is data or a cancel if there is none, and
 * then finishes.
 */
package com.cysavia.platformui.nativebrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.List;

public class BrowserActivity extends Activity {
    static final String KEY_BROWSER_INTENT = "browserIntent";
    static final String KEY_BROWSER_TYPE = "browserType";
    static final String KEY_UUID = "uuid";

    /**
     * Redirect paths must begin with this prefix followed directly by a 36-character uuid.
     */
    static final String REDIRECT_PATH_PREFIX = "/platform-ui/";

    /**
     * Only External changes behaviour in this class; Auto and ASWebAuthenticationSession take the
     * same path.
     */
    enum BrowserType {
        Auto,
        ASWebAuthenticationSession,
        External
    }

    /**
     * These are implemented in native code, and every call site catches UnsatisfiedLinkError in
     * case they are not bound.
     */
    static native void onSuccess(String uuid);
    static native void onCancel(String uuid);
    static native void onError(String uuid);
    static native void onRedirect(String uuid, String url);

    static void launch(String uuid, Context context, String url, String browserType) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // Required because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_BROWSER_INTENT, BrowserActivity.createBrowserIntent(context, url));
        intent.putExtra(KEY_UUID, uuid);
        intent.putExtra(KEY_BROWSER_TYPE, browserType);
        context.startActivity(intent);
    }

    private static BrowserType getBrowserTypeFromString(String type) {
        try {
            // valueOf is case-sensitive, so "external" and a null string both fall back to Auto.
            return BrowserType.valueOf(type);
        } catch (Exception e) {
            return BrowserType.Auto;
        }
    }

    public static Intent createResponseIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(uri);
        String uuid = parseUUIDFromUri(uri);
        if (uuid != null) {
            intent.putExtra(KEY_UUID, uuid);
        }
        // CLEAR_TOP with SINGLE_TOP delivers the redirect to the existing instance through
        // onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static boolean isValidRedirect(Uri uri) {
        return parseUUIDFromUri(uri) != null;
    }

    private static String parseUUIDFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = uri.getPath();
        if (!path.startsWith(REDIRECT_PATH_PREFIX)) {
            return null;
        }
        int start = REDIRECT_PATH_PREFIX.length();
        // A UUID string is 36 characters long.
        int end = start + 36;
        if (path.length() < end) {
            return null;
        }
        // For example, "/platform-ui/" followed by 36 characters and then "/done" gives
        // substring(13, 49), the 36 characters. The format is not checked.
        return path.substring(start, end);
    }

    private static Intent createBrowserIntent(Context context, String url) {
        PackageManager packageManager = context.getPackageManager();
        Uri uri = Uri.parse(url);

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setData(uri);
 
        customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
                Uri.parse("android-app://" + context.getPackageName()));

        // Get all apps that can handle VIEW intents.
        Intent activityIntent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));

        // Look for the default browser
        ResolveInfo defaultViewHandlerInfo = packageManager.resolveActivity(activityIntent, 0);
        // The default browser is preferred when it supports Custom Tabs. The empty-host http URI
        // matches any browsable app.
        if (defaultViewHandlerInfo != null) {
            if (hasCustomTabsService(packageManager, defaultViewHandlerInfo.activityInfo.packageName)) {
                customTabsIntent.intent.setPackage(defaultViewHandlerInfo.activityInfo.packageName);
                return customTabsIntent.intent;
            }
        }
        
        // Look for any browser
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(activityIntent, 0);
        // Otherwise the first browser in query order that supports Custom Tabs is used.
        for (ResolveInfo info : resolveInfos) {
            if (hasCustomTabsService(packageManager, info.activityInfo.packageName)) {
                customTabsIntent.intent.setPackage(info.activityInfo.packageName);
                return customTabsIntent.intent;
            }
        }

        // If no Custom Tabs provider is found, a plain VIEW intent with no package lets the system
        // pick an app.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static boolean hasCustomTabsService(PackageManager pm, String packageName) {
        Intent serviceIntent = new Intent();
        // A package counts as a Custom Tabs provider if it exposes a service for this action.
        serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
        serviceIntent.setPackage(packageName);
        ResolveInfo info = pm.resolveService(serviceIntent, 0);

        return info != null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent in onResume would keep returning the original launch intent.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Intent browserIntent = extras.getParcelable(KEY_BROWSER_INTENT);
            if (browserIntent != null) {
                Log.i("BrowserActivity", "Launching BrowserActivity with package=" + browserIntent.getPackage());
                // Removing the extra makes the next onResume, after returning from the browser,
                // take the result path instead of opening the browser again.
                getIntent().removeExtra(KEY_BROWSER_INTENT);
                try {
                    startActivity(browserIntent);
                    BrowserType browserType = getBrowserTypeFromString(extras.getString(KEY_BROWSER_TYPE));
                    // An External browser is reported as a success as soon as it starts.
                    if (browserType == BrowserType.External) {
                        try {
                            String uuid = getIntent().getStringExtra(KEY_UUID);
                            if (uuid != null) {
                                BrowserActivity.onSuccess(uuid);
                            }
                        }
                        catch (UnsatisfiedLinkError e) {
                            Log.e("BrowserActivity", "Error finding onSuccess handler");
                        }
                    }                
                } catch (ActivityNotFoundException exception) {
                    Log.e("BrowserActivity", "Native browser not found");
                    try {
                        String uuid = getIntent().getStringExtra(KEY_UUID);
                        if (uuid != null) {
                            BrowserActivity.onError(uuid);
                        }
                    }
                    catch (UnsatisfiedLinkError e) {
                        Log.e("BrowserActivity", "Error finding onError handler");
                    }
                }
                // Returns without finishing, so the activity waits under the browser for a
                // redirect or for the user to come back.
                return;
            }
        }

        // No browser intent, this is some kind of result.
        String uuid = getIntent().getStringExtra(KEY_UUID);

        // A redirect intent from createResponseIntent carries no type extra, so it parses as Auto
        // and is reported here.
        BrowserType browserType = getBrowserTypeFromString(getIntent().getStringExtra(KEY_BROWSER_TYPE));
        if (browserType != BrowserType.External) {
            Uri uri = getIntent().getData();
            // If data is present, the browser sent a redirect. If it is absent, the user returned
            // without a redirect, which counts as a cancel.
            if (uri != null) {
                if (uuid != null) {
                    try {
                        BrowserActivity.onRedirect(uuid, uri.toString());
                    }
                    catch (UnsatisfiedLinkError e) {
                        Log.e("BrowserActivity", "Error finding onRedirect handler");
                    }
                }
            } 
            else {
                if (uuid != null) {
                    try {
                        BrowserActivity.onCancel(uuid);
                    }
                    catch (UnsatisfiedLinkError e) {
                        Log.e("BrowserActivity", "Error finding onCancel handler");
                    }
                }
            }
        }
        
        // Every result path ends the activity, including External, which was already reported at
        // launch.
        finish();
    }
}
