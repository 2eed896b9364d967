/*
 * Tests InstallReferrer.connect against a store referrer service registered in Robolectric, and
 * with no store installed. connect runs on a worker thread while the test thread drains the main
 * looper, so any binding callbacks delivered on the main looper can run while connect waits. The
 * service answers fixed values, which the test expects back as JSON fields.
 */
package com.cysavia.installreferrer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    /**
     * The action and component must match what InstallReferrer binds to, or the stub is never
     * handed back.
     */
    private static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    private static final ComponentName STORE_SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    /** Calls connect() off the main thread, as native code does, while the main looper runs. */
    private static String connect(Application app) {
        // Runs connect on the common pool, as native code calls it off the main thread.
        CompletableFuture<String> result = CompletableFuture.supplyAsync(() -> new InstallReferrer(app).connect());
        // Drains the main looper until connect returns; this never ends if connect never
        // completes.
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A failure inside connect is rethrown here as a CompletionException.
        return result.join();
    }

    /** Installs a store whose referrer service answers one referrer. */
    private static void installStore(Application app) {
        // The package, the service, its intent filter and the bind answer are all registered, so
        // resolving and binding the service both succeed.
        PackageInfo store = new PackageInfo();
        store.packageName = STORE_SERVICE.getPackageName();
        store.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(STORE_SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(STORE_SERVICE, new IntentFilter(ACTION));
        // Binding an intent with this action and component returns the stub below.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setComponent(STORE_SERVICE), STORE_SERVICE,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", "utm_source=test");
                        answer.putLong("referrer_click_timestamp_seconds", 1700000000L);
                        answer.putLong("install_begin_timestamp_seconds", 1700000100L);
                        return answer;
                    }
                });
    }

    @Test
    public void connectReturnsTheStoreReferrer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installStore(app);

        JSONObject json = new JSONObject(connect(app));

        assertEquals("utm_source=test", json.getString("referrer"));
        assertEquals(1700000000L, json.getLong("clickTimestampSeconds"));
        assertEquals(1700000100L, json.getLong("installBeginTimestampSeconds"));
        // "service" is expected as the referrer source when the answer came from the bound
        // service.
        assertEquals("service", json.getString("referrer_source"));
    }

    @Test
    public void connectWithoutStoreReturnsEmptyJson() {
        // With no store package, connect is expected to return an empty JSON object.
        assertEquals("{}", connect(RuntimeEnvironment.getApplication()));
    }
}
