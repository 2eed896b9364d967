/*
 * Reads the Google Play install referrer details and returns them as a JSON string, blocking the
 * caller for up to about five seconds. connect submits a task to a single-thread executor. That
 * task opens the referrer connection and then waits on referrerUrlResponseData as a monitor. The
 * listener fills that object on an OK response and calls notifyAll when setup finishes or the
 * service disconnects. The caller waits on the Future, and any failure there yields the text of an
 * empty JSON object.
 */
package com.cysavia.installreferrer;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class InstallReferrer {

    /**
     * Upper bound in milliseconds for the worker's wait. Once it passes, whatever the object holds
     * is returned, which may be nothing.
     */
    private static final Long TIMEOUT_MILLISECONDS = 5000L;
    /**
     * Holds the result and also serves as the lock shared by the worker thread and the listener
     * callbacks.
     */
    private JSONObject referrerUrlResponseData;
    private InstallReferrerClient referrerClient;

    /**
     * Only builds the client. No connection opens until connect is called.
     */
    InstallReferrer(Context context) {
        referrerUrlResponseData = new JSONObject();
        referrerClient = InstallReferrerClient.newBuilder(context).build();
    }

    public String connect() {
        ExecutorService service = Executors.newSingleThreadExecutor();
        Future<String> future = service.submit(new Callable<String>() {
            public String call() throws InterruptedException {
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    // A non-OK code skips the reads, so on a fresh instance connect returns "{}".
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                try {
                                    ReferrerDetails response = referrerClient.getInstallReferrer();
                                    referrerUrlResponseData.put("referrer", response.getInstallReferrer());
                                    // The two referrer timestamps are in seconds, while
                                    // current_device_time is in milliseconds since the epoch.
                                    referrerUrlResponseData.put("clickTimestampSeconds", response.getReferrerClickTimestampSeconds());
                                    referrerUrlResponseData.put("installBeginTimestampSeconds", response.getInstallBeginTimestampSeconds());
                                    referrerUrlResponseData.put("referrer_source", "service");
                                    referrerUrlResponseData.put("current_device_time", Calendar.getInstance().getTimeInMillis());
                                }
                                catch (Exception e) {
                                    Log.e("Riot SDK", "Singular: Failed to call getInstallReferrer");
                                }
                                break;
                            default:
                                Log.i("Riot SDK", "Singular: InstallReferrerSetupFinished with code " + responseCode);
                        }
                        // Wakes the waiting worker early whether or not data was read. The
                        // connection is then closed because the details are fetched only once.
                        synchronized (referrerUrlResponseData) {
                            referrerUrlResponseData.notifyAll();
                        }
                        referrerClient.endConnection();
                    }

                    public void onInstallReferrerServiceDisconnected() {
                        synchronized (referrerUrlResponseData) {
                            referrerUrlResponseData.notifyAll();
                        }
                    }
                });

                synchronized (referrerUrlResponseData) {
                    // wait releases the lock while sleeping, which lets the listener take it to
                    // notify. It returns on notify or after TIMEOUT_MILLISECONDS.
                    referrerUrlResponseData.wait(TIMEOUT_MILLISECONDS);
                }
                return String.valueOf(referrerUrlResponseData);
            }
        });
        // Lets the worker thread end once the task is done.
        service.shutdown();

        try {
            // Blocks the caller until the worker returns. An interruption, or an exception from
            // the task, goes to the catch.
            return future.get();
        } catch (Exception e) {
            Log.e("Riot SDK", "Singular: Failed to get the Install Referrer");
            return String.valueOf(new JSONObject());
        }
    }
}
