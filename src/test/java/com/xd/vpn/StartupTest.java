/*
 * Drives MainActivity under Robolectric against a local backend reached through Host, checking
 * what a start does with the language, the countries, the rules, the splash answers, the sheets it
 * may show and the main screen's controls. Each test builds its own Host and closes it in finally,
 * so a failed assertion still closes it; host(...) builds one whose backend data differs key by
 * key. Device time moves only through Host.run, and until and pass interleave it with short real
 * sleeps so network answers arrive between steps. start relaunches the screen and returns once the
 * initialize answer has been handled. The dialog helpers read every dialog Robolectric has
 * recorded, so count spans all launches within one test.
 */
package com.xd.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pepe.vpn.free.R;

/**
 * The app's start: language, countries, rules, the splash and its backend answers, the sheets the
 * start may show, and the main screen's small controls.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /** Device time a first start needs to leave the splash. */
    private static final long SPLASH = 17000;

    @Test
    public void firstStartTakesSystemLanguageListsCountriesAndAsksRulesOnce() {
        Host host = new Host();
        try {
            MainActivity activity = host.launch();
            // With nothing stored and Robolectric's default English locale, the first launch
            // stores en as lang.
            assertEquals("en", prefs(host).getString("lang", null));
            assertEquals(26, prefs(host).getInt("pref_last_version", 0));
            // countries and the rows below come straight from the launch, before the splash time
            // has passed.
            ViewGroup countries = countries(activity);
            assertEquals(9, countries.getChildCount());
            for (int i = 0; i < 9; i++) {
                String ping = text(countries.getChildAt(i), R.id.TXT_ping_country);
                // Each row's ping label is digits followed by " MS", for example "120 MS".
                assertTrue(ping, ping.matches("\\d+ MS"));
            }
            ImageView flag = countries.getChildAt(0).findViewById(R.id.IMG_icon);
            // The flag image comes over the network, so it is polled for up to 5 seconds of device
            // time instead of being checked once.
            assertTrue(until(host, 5000, () -> flag.getDrawable() != null));
            // The rules sheet is the showing dialog that holds BTN_submit.
            Dialog rules = dialogWith(R.id.BTN_submit);
            assertNotNull(rules);
            // Closing the sheet by its close control is enough to store accept_rules.
            rules.findViewById(R.id.close_dialog).performClick();
            assertFalse(rules.isShowing());
            assertTrue(prefs(host).getBoolean("accept_rules", false));
            // After this relaunch, with accept_rules stored, no second dialog with BTN_submit may
            // appear, so the count across both launches stays 1.
            start(host);
            assertEquals(1, count(R.id.BTN_submit));
        } finally {
            host.close();
        }
    }

    @Test
    @Config(qualifiers = "fa")
    public void persianSystemLocaleSelectsFa() {
        Host host = new Host();
        try {
            MainActivity activity = host.launch();
            // The fa qualifier makes the system locale Persian, and the first start stores that as
            // lang.
            assertEquals("fa", prefs(host).getString("lang", null));
            // The backend takes the token made under the Persian locale.
            pass(host, SPLASH);
            assertEquals(View.VISIBLE, visibility(activity, R.id.linear_main));
        } finally {
            host.close();
        }
    }

    @Test
    public void splashShowsMainWithEnabledProtocolsTranslatedAndStoresSettings() throws JSONException {
        // global_enable_xd_ray is neither a top-level data key nor a ShowIn key, so host() puts it
        // inside initialize.
        Host host = host("global_enable_xd_ray", false);
        try {
            // Persian is stored before launch, so the lang sent to the backend is fa and it
            // answers with the fa language content.
            prefs(host).edit().putString("lang", "fa").putBoolean("first_open_language_setup", true).commit();
            MainActivity activity = host.launch();
            pass(host, SPLASH);
            assertEquals(View.VISIBLE, visibility(activity, R.id.linear_main));
            assertEquals(View.GONE, visibility(activity, R.id.linear_splash));
            assertEquals(View.VISIBLE, visibility(activity, R.id.XD_TUNNEL_RadioBtn));
            assertEquals(View.VISIBLE, visibility(activity, R.id.XD_SH_RadioBtn));
            // The ray protocol's button is gone because the answer turned it off; the other two
            // stay visible.
            assertEquals(View.GONE, visibility(activity, R.id.XD_RAY_RadioBtn));
            assertEquals("ایالات متحده", text(countries(activity).getChildAt(0), R.id.TXT_body));
            assertEquals("fa", prefs(host).getString("lang", null));
            // server_list, wait_ping and support_url are stored from the initialize answer.
            // support_url ends in /support because the backend puts its own address in place of
            // HOST.
            assertEquals(6, new JSONArray(prefs(host).getString("server_list", "[]")).length());
            assertEquals(2500, prefs(host).getInt("wait_ping", 0));
            assertEquals(url(host, "/support"), prefs(host).getString("support_url", null));
            assertFalse(prefs(host).getBoolean("global_enable_xd_ray", true));
            // last_version 26 is this version and the native card is off: neither shows.
            assertEquals(0, count(R.id.BTN_update));
            assertEquals(View.GONE, visibility(activity, R.id.custom_native_ads));
        } finally {
            host.close();
        }
    }

    @Test
    public void errorAnswerIsToastedAndRetriedOnNextHostUpToSixCalls() {
        // versions is a top-level data key, so only 25 stays known and the backend rejects the
        // app's version 26 on every call with the app_error text.
        Host host = host("versions", new JSONArray().put("25"));
        try {
            MainActivity activity = host.launch();
            // Up to 8 seconds of device time for the first error answer to be toasted.
            assertTrue(until(host, 8000, () -> ShadowToast.shownToastCount() > 0));
            assertEquals("This version of the app is not supported, please update", ShadowToast.getTextOfLatestToast());
            // Each toast comes with the next call, which took the next of the four hosts.
            assertEquals(Math.min(ShadowToast.shownToastCount() + 1, 6) % 4, activity.ipHostIndex);
            // The extra 8 seconds give the six calls time to fail one by one. Each gives one
            // toast, and the splash never hands over to the main screen.
            pass(host, SPLASH + 8000);
            assertEquals(6, ShadowToast.shownToastCount());
            assertNotEquals(View.VISIBLE, visibility(activity, R.id.linear_main));
        } finally {
            host.close();
        }
    }

    @Test
    public void emptyServerListEndsSplashWithErrorAndTryAgain() {
        // servers is a top-level data key, so the initialize answer carries an empty server_list.
        Host host = host("servers", new JSONArray());
        try {
            MainActivity activity = host.launch();
            pass(host, SPLASH);
            // The splash's circle label switches to "Error".
            assertEquals("Error", text(activity.findViewById(R.id.linear_splash), R.id.TXT_circleView));
            assertEquals(View.VISIBLE, visibility(activity, R.id.BTN_TryAgain));
            assertNotEquals(View.VISIBLE, visibility(activity, R.id.linear_main));
            // Trying again restarts the process.
            int exits = Host.exits.get();
            activity.findViewById(R.id.BTN_TryAgain).performClick();
            assertEquals(exits + 1, Host.exits.get());
        } finally {
            host.close();
        }
    }

    @Test
    public void anotherAppsVpnIsTakenOverWithoutExiting() {
        Host host = new Host();
        try {
            // As stored from an earlier initialize.
            prefs(host).edit().putBoolean("force_stop_other_vpn", true).commit();
            // A connected VPN-type network makes another VPN look active when the app starts.
            host.network(ConnectivityManager.TYPE_VPN, "VPN", true);
            int exits = Host.exits.get();
            MainActivity activity = host.launch();
            pass(host, SPLASH);
            // exits is unchanged, so the app took over without ending the process.
            assertEquals(exits, Host.exits.get());
            assertTrue(prefs(host).getString("last_ray_config", "").startsWith("vmess://"));
            // V2Ray was started, then stopped: its DISCONNECTED broadcast went out.
            assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                    .anyMatch(intent -> intent.getAction().equals(V2rayConstants.SERVICE_STATICS_BROADCAST_INTENT)));
            // The takeover still ends on the main screen.
            assertEquals(View.VISIBLE, visibility(activity, R.id.linear_main));
        } finally {
            host.close();
        }
    }

    @Test
    public void serverMessageShowsOnEveryThirdOpenWhenNew() {
        Host host = host("open_message", "Hello");
        try {
            // With the counter stored at 1, the first start below shows no message and the second
            // shows Hello.
            prefs(host).edit().putInt("open_main_app", 1).commit();
            start(host);
            // TXT_content identifies the message dialog.
            assertEquals(0, count(R.id.TXT_content));
            start(host);
            assertEquals(1, count(R.id.TXT_content));
            assertEquals("Hello", text(dialogWith(R.id.TXT_content).findViewById(R.id.parent), R.id.TXT_content));
            // Setting 5 makes the next start another open that would show the message. Hello was
            // already shown, so the count must stay 1.
            prefs(host).edit().putInt("open_main_app", 5).commit();
            start(host);
            assertEquals(1, count(R.id.TXT_content));
        } finally {
            host.close();
        }
    }

    @Test
    public void noInternetShowsRetrySheetThatRelaunches() {
        Host host = new Host();
        try {
            // Both Wi-Fi and mobile are disconnected, so the device has no internet at launch.
            host.network(ConnectivityManager.TYPE_WIFI, "WIFI", false);
            host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
            MainActivity activity = host.launch();
            Dialog sheet = dialogWith(R.id.BTN_RetryVpn);
            assertNotNull(sheet);
            // The sheet cannot be cancelled, so retrying is the only way on.
            assertFalse(shadowOf(sheet).isCancelable());
            // Even after 5 seconds nothing was fetched: no country rows and no stored server_list.
            host.run(5000);
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.horizontal_scrollview_country)).getChildCount());
            assertFalse(prefs(host).contains("server_list"));
            // Retry finishes this screen and starts MainActivity again, checked by the two asserts
            // below.
            sheet.findViewById(R.id.BTN_RetryVpn).performClick();
            assertTrue(activity.isFinishing());
            assertStarted(activity, MainActivity.class.getName(), null);
        } finally {
            host.close();
        }
    }

    @Test
    public void newerVersionOffersUpdateForcedOnlyWhenAsked() {
        // last_version goes into initialize. At 27, above the app's 26, it offers an update sheet
        // that can be dismissed.
        Host host = host("last_version", 27);
        try {
            MainActivity activity = start(host);
            Dialog sheet = dialogWith(R.id.BTN_update);
            assertTrue(shadowOf(sheet).isCancelable());
            sheet.findViewById(R.id.BTN_update).performClick();
            // The update button opens the backend's /update address with an ACTION_VIEW intent.
            assertStarted(activity, null, url(host, "/update"));
        } finally {
            host.close();
        }
        // A second host inside the same test. The first was closed in finally before this one is
        // built.
        host = host("last_version", 27, "update_force", true);
        try {
            start(host);
            // With update_force also true, the same sheet cannot be cancelled.
            assertFalse(shadowOf(dialogWith(R.id.BTN_update)).isCancelable());
        } finally {
            host.close();
        }
    }

    @Test
    public void pushMessageLogsNotificationAndToken() {
        // The service is created directly, without a Host, so no backend runs for this test.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle bundle = new Bundle();
        // The gcm.n keys make the first message carry a notification, with this title and body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Sale");
        bundle.putString("gcm.n.body", "Half off");
        service.onMessageReceived(new RemoteMessage(bundle));
        Bundle data = new Bundle();
        data.putString("key", "value");
        // A data-only message carries no notification, so it logs nothing under the tag. That
        // leaves exactly one entry, title and body joined by a colon.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, ShadowLog.getLogsForTag("============>").size());
        assertEquals("Sale:Half off", ShadowLog.getLogsForTag("============>").get(0).msg);
        // A new token is logged under the FCM tag.
        service.onNewToken("tok123");
        assertEquals("Token: tok123", ShadowLog.getLogsForTag("FCM").get(0).msg);
    }

    @Test
    public void titleShowsStoredRealIp() {
        Host host = new Host();
        try {
            MainActivity activity = host.launch();
            // Tapping the title toasts real_ip from prefs. Before one is stored it shows ::.
            activity.findViewById(R.id.linearLayout_title).performClick();
            assertEquals("::", ShadowToast.getTextOfLatestToast());
            prefs(host).edit().putString("real_ip", "10.8.0.1").commit();
            activity.findViewById(R.id.linearLayout_title).performClick();
            assertEquals("10.8.0.1", ShadowToast.getTextOfLatestToast());
        } finally {
            host.close();
        }
    }

    @Test
    public void customNativeCardOpensItsUrlAndCloses() {
        // host() puts show_custom_ads_native into initialize and the ShowIn key into the first
        // admob_list entry. Together they make the custom card show after the splash.
        Host host = host("show_custom_ads_native", true, "ShowIn_OpenApp_AdmobNative_VpnDisabled", true);
        try {
            MainActivity activity = host.launch();
            pass(host, SPLASH);
            View card = activity.findViewById(R.id.custom_native_ads);
            assertEquals(View.VISIBLE, card.getVisibility());
            ImageView image = activity.findViewById(R.id.custom_native_ads_image);
            // The card's image comes from the backend's /ads/ path, so it is polled like the
            // flags.
            assertTrue(until(host, 5000, () -> image.getDrawable() != null));
            // Tapping the card opens its URL with ACTION_VIEW. The close control then hides the
            // card.
            card.performClick();
            assertStarted(activity, null, url(host, "/ads/native"));
            activity.findViewById(R.id.linearLayout_close_ads_custom).performClick();
            assertEquals(View.GONE, card.getVisibility());
        } finally {
            host.close();
        }
    }

    /**
     * Native graphics mode lets the decoded flag bitmap hold real pixels, which the color check at
     * 50,50 relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void choosingLanguageRelaunchesInOnlyItsTextsWithItsFlag() {
        Host host = new Host();
        try {
            MainActivity activity = start(host);
            // فارسی, English, then فارسی again: each relaunch shows only the chosen language.
            String[][] expected = {{"fa", "ایالات متحده", "قطع شده"}, {"en", "United States", "disconnected"},
                    {"fa", "ایالات متحده", "قطع شده"}};
            for (String[] language : expected) {
                // The language control opens an AlertDialog listing two languages, English at 0
                // and فارسی at 1.
                activity.findViewById(R.id.linearLayoutLanguage).performClick();
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals(2, dialog.getListView().getCount());
                int choice = language[0].equals("fa") ? 1 : 0;
                // Choosing an item stores lang, finishes the screen and starts MainActivity again.
                dialog.getListView().performItemClick(null, choice, choice);
                assertEquals(language[0], prefs(host).getString("lang", null));
                assertTrue(activity.isFinishing());
                assertStarted(activity, MainActivity.class.getName(), null);
                // start relaunches and waits for the initialize answer, so the country name and
                // ping details show the chosen language.
                activity = start(host);
                assertEquals(language[1], text(countries(activity).getChildAt(0), R.id.TXT_body));
                assertEquals(language[2], text(activity.findViewById(R.id.parent), R.id.TXT_ping_details));
                ImageView flag = activity.findViewById(R.id.IMG_Language);
                // The language flag is loaded asynchronously, so it is polled until it becomes a
                // BitmapDrawable.
                assertTrue(until(host, 5000, () -> flag.getDrawable() instanceof BitmapDrawable));
                int color = ((BitmapDrawable) flag.getDrawable()).getBitmap().getPixel(50, 50);
                // The pixel color is expected to differ between the two languages' flags.
                assertEquals(language[0].equals("fa") ? 0xFF2E7D32 : 0xFFC62828, color);
            }
        } finally {
            host.close();
        }
    }

    @Test
    public void countryTapMovesTheMark() {
        Host host = new Host();
        try {
            MainActivity activity = host.launch();
            // Tapping the third country's card moves the selection mark there from the first row.
            countries(activity).getChildAt(2).findViewById(R.id.cardView_country).performClick();
            ViewGroup countries = countries(activity);
            assertEquals(View.INVISIBLE, countries.getChildAt(0).findViewById(R.id.select_country).getVisibility());
            assertEquals(View.VISIBLE, countries.getChildAt(2).findViewById(R.id.select_country).getVisibility());
        } finally {
            host.close();
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Host host = new Host();
        try {
            MainActivity activity = host.launch();
            // The first press only toasts the hint.
            activity.onBackPressed();
            assertEquals("click back again to exit", ShadowToast.getTextOfLatestToast());
            assertFalse("one back press keeps the screen", activity.isFinishing());
            // 2100 ms is just past the two-second window. The next press counts as a first press
            // again, and only the press after it exits.
            host.run(2100);
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            host.close();
        }
    }

    /**
     * A host whose backend data has each key set to its value: the data file's own key, an
     * admob_list key (ShowIn_...), or else an initialize key.
     */
    private static Host host(Object... pairs) {
        return new Host(Host.data(json -> {
            JSONObject init = json.getJSONObject("initialize");
            // pairs alternates key and value. A key in the data's top level, such as versions,
            // replaces that value; otherwise the key goes into initialize or the first admob_list
            // entry.
            for (int i = 0; i < pairs.length; i += 2) {
                String key = (String) pairs[i];
                (json.has(key) ? json : key.startsWith("ShowIn") ? init.getJSONArray("admob_list").getJSONObject(0) : init)
                        .put(key, pairs[i + 1]);
            }
        }));
    }

    private static SharedPreferences prefs(Host host) {
        // The default shared preferences of the host's application. The tests seed and read the
        // app's settings here.
        return PreferenceManager.getDefaultSharedPreferences(host.app);
    }

    /** Launches the screen (ending a running one) and waits for the backend's initialize answer. */
    private static MainActivity start(Host host) {
        // The previous screen is torn down first, so only one MainActivity runs at a time.
        if (host.controller != null) {
            host.controller.pause().stop().destroy();
        }
        // last_network is removed so that its return marks this launch's initialize answer and not
        // an earlier one.
        prefs(host).edit().remove("last_network").commit();
        MainActivity activity = host.launch();
        // Up to 10 seconds of device time for the answer; failing that, the test fails here.
        assertTrue(until(host, 10000, () -> prefs(host).contains("last_network")));
        // 500 ms more device time after the answer before the caller looks at the screen.
        host.run(500);
        return activity;
    }

    /**
     * Lets device time pass until done, at most ms, with more real time between steps than
     * Host.run alone so that a busy machine's network keeps up; answers whether it got done.
     */
    private static boolean until(Host host, long ms, BooleanSupplier done) {
        // Each step sleeps 10 ms of real time, then moves device time 100 ms, and stops as soon as
        // done holds. With ms 5000 that is at most 50 steps.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            LockSupport.parkNanos(10000000L);
            host.run(100);
        }
        // Checked again after the loop, so a condition met on the last step still counts as done.
        return done.getAsBoolean();
    }

    private static void pass(Host host, long ms) {
        // A condition that never holds makes until use up the whole ms.
        until(host, ms, () -> false);
    }

    private static ViewGroup countries(MainActivity activity) {
        // The scroll view holds one child, and that child holds one row per country in list order.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.horizontal_scrollview_country)).getChildAt(0);
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The backend's address for path. */
    private static String url(Host host, String path) {
        return host.backend.apiUrl().replace("/api", path);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The last showing dialog that holds view id, or null. */
    private static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs are skipped. A later match replaces an earlier one, so the last
            // shown wins.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** How many dialogs shown so far held view id. */
    private static int count(int id) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs count too, so the total covers every launch in the test so far.
            count += dialog.findViewById(id) != null ? 1 : 0;
        }
        return count;
    }

    private static void assertStarted(MainActivity activity, String className, String url) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        // A class name checks an explicit start of that screen. Without one, the intent must be an
        // ACTION_VIEW of url.
        if (className != null) {
            assertEquals(className, intent.getComponent().getClassName());
        } else {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
    }
}
