/*
 * Calls each Java entry point of the app in turn inside Robolectric, the way the game's native
 * library would, and prints what each one produced. The shadows named in @Config replace the
 * natives, so every native callback lands in NativeShadows.calls rather than in a library. jni
 * reaches static methods by name through reflection, startNext builds whichever activity the
 * previous step started, and print drains the main looper, prints, then clears calls so each line
 * shows only its own callbacks. The steps share the application's started-activity queue, so each
 * startNext has to follow the call that queued its activity.
 */
package com.cysavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysavia.facebookaccount.FacebookAccountActivity;
import com.cysavia.installreferrer.InstallReferrer;
import com.cysavia.league.teamfighttactics.pbe.AlarmReceiver;
import com.cysavia.leagueoflegends.RiotNativeActivity;
import com.cysavia.leagueoflegends.webkit.RiotWebViewClient;
import com.cysavia.platformui.mobilefre.MobileFREWebViewActivity;
import com.cysavia.platformui.nativebrowser.BrowserActivity;
import com.dialog.widget.DlgTwoBtn;
import com.splits.installer.R;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Plays the game's native library, which is not rebuilt: calls each Java entry point as native code
 * does (package-private ones through reflection, as JNI reaches them) and prints what came back.
 * Run with: mvn test -Dtest=NativeHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeShadows.Facebook.class, NativeShadows.Browser.class, NativeShadows.Native.class},
        instrumentedPackages = {"com.cysavia.facebookaccount", "com.cysavia.platformui.nativebrowser",
                "com.cysavia.leagueoflegends"})
public class NativeHostExample {
    // All steps start activities and services from this one application, so its shadow holds every
    // intent they queue.
    private final Application app = RuntimeEnvironment.getApplication();

    // Returns the first declared method with the given name, whatever its parameter types, so an
    // overloaded name is matched by reflection order. The null receiver means only static methods
    // can be called this way.
    private static Object jni(Class<?> type, String name, Object... args) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // Lifts Java access checks so package-private and private entry points can be
                // called, as native code reaches them.
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        // Reached only when the class declares no method by that name, inherited ones included.
        throw new NoSuchMethodException(name);
    }

    // The caller builds result before this runs. A string result is therefore fixed before the
    // idle, while a list passed by reference, such as NativeShadows.calls, also shows callbacks
    // that the idle runs.
    private void print(String entry, Object result) {
        // Runs posted work first, so callbacks queued on the main thread are recorded before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(entry + " -> " + result);
        // Clearing after printing keeps one step's native calls out of the next step's line.
        NativeShadows.calls.clear();
    }

    private <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        // Takes the next activity intent the application recorded and runs the activity through
        // create, start and resume with it; this throws if nothing was started.
        return Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void run() throws Exception {
        // A plain resumed activity stands in for the game's own screen and is the host for popups
        // and started activities.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // The app id is set before launch, and nativeOnLoginSuccess later reports it.
        FacebookSdk.setApplicationId("example-app");
        jni(FacebookAccountActivity.class, "launch", "fb-1", app, new String[] {"public_profile", "email"});
        Activity login = startNext(FacebookAccountActivity.class).get();
        // Plays the sign-in screen: it answers the activity's own start-for-result with RESULT_OK
        // and a user id, as FacebookAccountActivityTest does.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "player-1001"));
        print("FacebookAccountActivity.launch", NativeShadows.calls);

        // The constructor isn't public, so it is opened through reflection.
        Constructor<InstallReferrer> referrer = InstallReferrer.class.getDeclaredConstructor(Context.class);
        referrer.setAccessible(true);
        // No store package is installed here; InstallReferrerTest expects "{}" in that case.
        print("InstallReferrer.connect (no store here)", referrer.newInstance(app).connect());

        // Prints the service intent the receiver started, or null if it started none.
        new AlarmReceiver().onReceive(app, new Intent("obb.alarm"));
        print("AlarmReceiver.onReceive", shadowOf(app).getNextStartedService());

        RiotWebViewClient popupClient = new RiotWebViewClient(game, game.getWindow());
        // The proxy implements every callback by recording its name with only the first argument,
        // so all four arguments of onReceivedError are cut down to the code.
        popupClient.bindCallbacks((RiotWebViewClient.RiotWebViewClientCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {RiotWebViewClient.RiotWebViewClientCallbacks.class},
                (proxy, method, args) -> NativeShadows.calls.add(method.getName() + "(" + args[0] + ")")));
        // The URL, the flag and the four int arguments are passed exactly as the native side would
        // pass them.
        popupClient.loadAndDisplayURLInWebView("https://example.com/news", true, 800, 600, 10, 20);
        // The popup is shown from posted work, so the looper is drained before the latest popup is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        print("webkit.RiotWebViewClient.loadAndDisplayURLInWebView", NativeShadows.calls + " showing="
                + popup.isShowing() + " url=" + shadowOf((WebView) popup.getContentView()).getLastLoadedUrl());

        // The older client reports through the web view's context, so the view is made with a
        // RiotNativeActivity. That activity is built but never started.
        WebView gameView = new WebView(Robolectric.buildActivity(RiotNativeActivity.class).get());
        // Loads the leagueoflegends client by name, because it would clash with the webkit class
        // imported above; its no-argument constructor is not public.
        Constructor<?> oldClient = Class.forName("com.cysavia.leagueoflegends.RiotWebViewClient").getDeclaredConstructor();
        oldClient.setAccessible(true);
        ((WebViewClient) oldClient.newInstance()).shouldOverrideUrlLoading(gameView,
                WebPage.request("riotwebview://shop?item=7"));
        print("RiotWebViewClient riotwebview:// link", NativeShadows.calls);

        // Prints the URL that the started activity loaded into its web view.
        MobileFREWebViewActivity.startActivity(game, "https://example.com/first-run", true);
        MobileFREWebViewActivity page = startNext(MobileFREWebViewActivity.class).get();
        print("MobileFREWebViewActivity.startActivity", "opened " + shadowOf(
                (WebView) page.findViewById(com.cysavia.pp.sdk.R.id.mobilefre_webviewNativeWebview)).getLastLoadedUrl());

        // The same uuid goes into the launch and into the redirect path below.
        String uuid = "0f8fad5b-d9cb-469f-a165-70867728950e";
        jni(BrowserActivity.class, "launch", uuid, app, "https://example.com/sign-in", "Auto");
        ActivityController<BrowserActivity> browser = startNext(BrowserActivity.class);
        // Picks up the activity that BrowserActivity started to show the page.
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Pausing, delivering the response intent with newIntent and then resuming follows how a
        // redirect returns to an activity that is already running.
        browser.pause().newIntent(BrowserActivity.createResponseIntent(app,
                Uri.parse("https://example.com/platform-ui/" + uuid + "?token=abc"))).resume();
        print("BrowserActivity.launch and redirect", "opened " + opened.getDataString() + ", " + NativeShadows.calls);

        // Inflated without a parent, so the layout's root comes back as the DlgTwoBtn. The labels
        // are read back from the two text views.
        DlgTwoBtn bar = (DlgTwoBtn) LayoutInflater.from(game).inflate(R.layout.dlg_two_btn, null);
        bar.setCancelText("Later");
        bar.setSureText("Install");
        print("DlgTwoBtn", ((TextView) bar.findViewById(R.id.dlg_two_btn_cancel)).getText() + " | "
                + ((TextView) bar.findViewById(R.id.dlg_two_btn_sure)).getText());
    }
}
