/*
 * Robolectric tests of the sheets MainActivity shows around connecting and of the ads it reports,
 * each run against a Host whose initialize answer host(pairs) adjusts. start waits for the main
 * layout; connect goes on until the state is connected and the checker sheet is closed. runUntil
 * steps the host 100 ms at a time until a condition holds or its limit passes, and each caller
 * then asserts. Checks read the latest dialog, toasts, started intents and the ads_condition
 * reports the backend collected, which are sorted because their order is not fixed.
 */
package com.xd.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pepe.vpn.free.R;

/**
 * The sheets around connecting (premium, rate, reward, notification access) and the
 * interstitials shown while connecting and disconnecting.
 */
@RunWith(RobolectricTestRunner.class)
public class SheetsAndAdsTest {
    /**
     * The permission name as a plain string, used both to deny it and to build the system's
     * answer.
     */
    private static final String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    /**
     * Frames come only as device time passes: otherwise each frame of the step spinner moves the
     * clock on, and one host.run step lets the whole checker or reward wait pass.
     */
    @Before
    public void framesWithTime() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void premiumSheetCopiesSharesAndSubmitsReferralCodes() {
        Host host = host();
        try {
            MainActivity activity = start(host);
            // Tapping the menu opens the premium sheet, which is read as the latest dialog.
            activity.findViewById(R.id.linearMenu).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            TextView code = sheet.findViewById(R.id.TXT_referral_code);
            String own = code.getText().toString();
            // The own referral code is XD followed by six upper-case hex digits.
            assertTrue(own.matches("XD[0-9A-F]{6}"));

            // A tap on the code copies it to the clipboard and toasts Copied.
            code.performClick();
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(own, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Copied", ShadowToast.getTextOfLatestToast());

            // Share starts a chooser that wraps an intent whose text carries the code.
            sheet.findViewById(R.id.BTN_share).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(own));

            EditText field = sheet.findViewById(R.id.edt_referral);
            ImageView send = sheet.findViewById(R.id.btn_send);
            // Answered reports leave the backend's address to the referral.
            for (int i = 1; i <= 6; i++) {
                // Each report has to reach the backend before the next is sent, counted by
                // adConditions growing 1 to 6; sent copies i so the lambda gets an effectively
                // final value.
                activity.sendAdCondition("shown");
                int sent = i;
                runUntil(host, () -> host.backend.adConditions.size() == sent, 5000);
            }
            // An unknown code shows the warning toast and leaves field and button usable at full
            // alpha.
            field.setText("XDWRONG");
            submit(host, send);
            assertStatusToast(activity, R.drawable.toast_warning, "ERROR", "Referral code not found");
            assertTrue(field.isEnabled() && send.isEnabled());
            assertEquals(1f, field.getAlpha(), 0f);

            // An accepted code disables field and button and dims both to 0.7.
            field.setText("XDFRIEND1");
            submit(host, send);
            assertStatusToast(activity, R.drawable.toast_success, "SUCCESS", "Referral code accepted");
            assertFalse(field.isEnabled() || send.isEnabled());
            assertEquals(0.7f, field.getAlpha(), 0.001f);
            assertEquals(0.7f, send.getAlpha(), 0.001f);

            // An answer without its fields is shown, and the app goes on.
            new RequestCallback(activity, field, send).onResponse(new JSONObject());
            // The message org.json raises for the missing result key becomes the toast body.
            assertStatusToast(activity, R.drawable.toast_warning, "ERROR", "No value for result");
        } finally {
            host.close();
        }
    }

    @Test
    public void rateSheetOnEveryFifthConnect() {
        Host host = host("show_rate_dialog", true);
        try {
            // open_app starts at 4, so the count this connect reaches is 5, a rate turn.
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("open_app", 4).commit();
            MainActivity activity = connect(host);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            RatingBar stars = sheet.findViewById(R.id.ratingBar);
            View send = sheet.findViewById(R.id.bt_send_review);

            // With no stars the send tap only toasts, keeps the sheet open and starts nothing.
            send.performClick();
            assertEquals("Choose Rate On Stars Between 1 to 5", ShadowToast.getTextOfLatestToast());
            assertTrue(sheet.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());

            // Five stars store rate as true and open the app's store page as a VIEW intent.
            stars.setRating(5);
            send.performClick();
            assertTrue(activity.settings.prefs.getBoolean("rate", false));
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=pepe.vpn.free", store.getDataString());

            // Four stars close the sheet with the Thanks :( toast and open nothing.
            stars.setRating(4);
            send.performClick();
            assertEquals("Thanks :(", ShadowToast.getTextOfLatestToast());
            assertFalse(sheet.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            host.close();
        }
    }

    @Test
    public void rewardSheetShowsTheAdAndPays() {
        // The fifth count is no rate turn while show_rate_dialog is off.
        Host host = host("enable_FairBid_reward", true, "Max_Show_Ads", true);
        try {
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("open_app", 4).commit();
            connect(host);
            // rewardSheet also checks that the latest dialog is the open reward prompt.
            Dialog sheet = rewardSheet();
            sheet.findViewById(R.id.bt_ok).performClick();
            // After 4 s the completion log line under tag ------> must appear exactly once.
            host.run(4000);
            // Shown once.
            assertEquals(1, ShadowLog.getLogsForTag("------>").stream()
                    .filter(log -> log.msg.equals("FairBid onCompletion [RW]")).count());
            // After the reward the sheet stays open as a success notice with only Close left.
            assertTrue(sheet.isShowing());
            assertEquals("SUCCESS - Your Speed Increased", text(sheet, R.id.del_title_txt));
            assertEquals(View.GONE, sheet.findViewById(R.id.bt_ok).getVisibility());
            assertEquals("Close", text(sheet, R.id.bt_no));
        } finally {
            host.close();
        }
    }

    @Test
    public void rewardAdThatFailsToLoadOffersTryAgain() {
        // The reward unit id is a single space, with which the ad fails to load; the sheet then
        // offers Try Again and leaves ok enabled.
        Host host = host("enable_FairBid_reward", true, "FairBidUnitId_reward", " ");
        try {
            connect(host);
            Dialog sheet = rewardSheet();
            View ok = sheet.findViewById(R.id.bt_ok);
            ok.performClick();
            host.run(4000);
            assertTrue(sheet.isShowing());
            assertEquals("Ads Not Found - Try Again", text(sheet, R.id.del_title_txt));
            assertEquals("Try Again", text(sheet, R.id.bt_ok));
            assertTrue(ok.isEnabled());
        } finally {
            host.close();
        }
    }

    @Test
    public void rewardSheetClosesWhenNoAdComesInTime() {
        // The tenth count is a rate turn, but the app was rated already.
        Host host = host("show_rate_dialog", true);
        try {
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("open_app", 9)
                    .putBoolean("rate", true).commit();
            connect(host);
            Dialog sheet = rewardSheet();
            sheet.findViewById(R.id.bt_ok).performClick();
            // At 2.5 s the sheet still reads Loading and by 3.5 s it has closed with a toast, so
            // the wait for an ad ends between the two.
            host.run(2500);
            assertEquals("Loading", text(sheet, R.id.del_title_txt));
            assertTrue(sheet.isShowing());
            host.run(1000);
            assertFalse(sheet.isShowing());
            assertEquals("Ads Not Found - Try Again Later", ShadowToast.getTextOfLatestToast());
        } finally {
            host.close();
        }
    }

    @Test
    public void connectingAdEndsTheCheckerEarly() {
        // A checker wait of 60000 ms is longer than the 30 s connect waits, so a closed checker
        // shows the connecting ad ended it early.
        Host host = host("ShowIn_Connecting_AdmobInterstitial", true, "Max_Show_Ads", true,
                "time_wait_progress_new_ac", 60000);
        try {
            MainActivity activity = connect(host);
            assertFalse(activity.connectionCheckDialog.isShowing());
            assertReports(host, "[onAvailable, onRequestStart, onShow]");
        } finally {
            host.close();
        }
    }

    @Test
    public void adFlagsDecidePerType() {
        // Only the disconnecting ad is enabled, so connecting sends no reports.
        Host host = host("ShowIn_DisConnecting_AdmobInterstitial", true, "Max_Show_Ads", true,
                "time_wait_progress_new_dc", 60000);
        try {
            MainActivity activity = connect(host);
            assertFalse(activity.connectionCheckDialog.isShowing());
            assertReports(host, "[]");

            // A second tap on connect opens the disconnect sheet within 500 ms.
            activity.findViewById(R.id.Connection_VPN_Manager).performClick();
            host.run(500);
            Dialog sheet = activity.disconnectDialog;
            sheet.findViewById(R.id.bt_ok).performClick();
            // Up to 30 s, half the 60 s wait, so a sheet closed in time means the ad cut the wait
            // short.
            runUntil(host, () -> !sheet.isShowing(), 30000);
            assertFalse(sheet.isShowing());
            assertEquals("disconnected", activity.connectionState);
            assertReports(host, "[onAvailable, onRequestStart, onShow]");
        } finally {
            host.close();
        }
    }

    @Test
    public void noAdUnitsLeaveConnectingAlone() {
        // Unit ids set to the string null count as no unit: the request is reported and then found
        // unavailable, and connecting still reaches connected with the sheet closed.
        Host host = host("ShowIn_Connecting_AdmobInterstitial", true, "Max_Show_Ads", true,
                "time_wait_progress_new_ac", 60000, "FairBidUnitId_ac", "null", "FairBidUnitId_reward", "null");
        try {
            MainActivity activity = connect(host);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(activity.isConnected());
            assertReports(host, "[onRequestStart, onUnavailable]");
        } finally {
            host.close();
        }
    }

    @Test
    public void notificationSheetAsksTwiceThenOpensSettings() {
        Host host = host();
        try {
            MainActivity activity = start(host);
            shadowOf(host.app).denyPermissions(NOTIFICATIONS);
            ShadowActivity shadow = shadowOf(activity);
            // Denied, granted (and revoked later), denied twice: then the settings open.
            int[][] answers = {{-1, 1}, {0, 0}, {-1, 1}, {-1, 2}};
            // Each step is {system result, deny_POST_NOTIFICATIONS after it}: a denial adds 1 and
            // a grant resets to 0, so the count goes 1, 0, 1, 2.
            for (int[] step : answers) {
                continueOnNotificationSheet(host, activity);
                ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
                // Every ask uses request code 112 and leaves the state disconnected.
                assertEquals(112, request.requestCode);
                assertEquals(NOTIFICATIONS, request.intent
                        .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
                assertEquals("disconnected", activity.connectionState);
                answer(activity, request, step[0]);
                assertEquals(step[1], activity.settings.prefs.getInt("deny_POST_NOTIFICATIONS", -1));
            }
            // With two denials stored, the next continue opens the app's notification settings for
            // the package instead of asking; a plain start shows request code -1.
            continueOnNotificationSheet(host, activity);
            ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
            assertEquals(-1, settings.requestCode);
            assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.intent.getAction());
            assertEquals("pepe.vpn.free", settings.intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        } finally {
            host.close();
        }
    }

    /**
     * Taps connect, waits 500 ms for the notification sheet and taps continue, which must close it
     * before the request is read.
     */
    private static void continueOnNotificationSheet(Host host, MainActivity activity) {
        activity.findViewById(R.id.Connection_VPN_Manager).performClick();
        host.run(500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.bt_continue).performClick();
        assertFalse(sheet.isShowing());
    }

    /**
     * The system's answer to a permission request: result 0 granted, -1 denied.
     */
    private static void answer(Activity activity, ShadowActivity.IntentForResult request, int result) {
        // The answer is delivered as an activity result carrying the permission names and results
        // extras.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{NOTIFICATIONS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /**
     * A host whose initialize answers with the pairs (key, value) set, in admob_list[0] for its
     * keys and in initialize for the rest.
     */
    private static Host host(Object... pairs) {
        return new Host(Host.data(json -> {
            JSONObject init = json.getJSONObject("initialize");
            JSONObject admob = init.getJSONArray("admob_list").getJSONObject(0);
            for (int i = 0; i < pairs.length; i += 2) {
                (admob.has((String) pairs[i]) ? admob : init).put((String) pairs[i], pairs[i + 1]);
            }
        }));
    }

    /**
     * Waits up to 30 s for the main layout to show, then runs 1 s more.
     */
    private static MainActivity start(Host host) {
        MainActivity activity = host.launch();
        runUntil(host, () -> activity.findViewById(R.id.linear_main).getVisibility() == View.VISIBLE, 30000);
        host.run(1000);
        return activity;
    }

    /**
     * Starts the app, taps connect and waits until the VPN is up and the checker sheet is closed
     * (at most 30 s, half the longest wait the tests set). Once connected, a device shows a VPN
     * network, which Host does not.
     */
    private static MainActivity connect(Host host) {
        MainActivity activity = start(host);
        activity.findViewById(R.id.Connection_VPN_Manager).performClick();
        // Allows 20 s for the connect; the assert fails here, not later, if the state never
        // becomes connected.
        runUntil(host, () -> activity.connectionState.equals("connected"), 20000);
        assertEquals("connected", activity.connectionState);
        host.network(ConnectivityManager.TYPE_VPN, "VPN", true);
        runUntil(host, () -> !activity.connectionCheckDialog.isShowing(), 30000);
        return activity;
    }

    /**
     * The condition is checked before each 100 ms step, so one that already holds runs nothing;
     * e.g. ms 5000 allows at most 50 steps. At the limit it returns quietly and leaves the assert
     * to the caller.
     */
    private static void runUntil(Host host, BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            host.run(100);
        }
    }

    /**
     * Sends the referral field; the loading dialog shows until the backend answered.
     */
    private static void submit(Host host, View send) {
        send.performClick();
        // The loading dialog has to be the latest dialog right after the tap.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        runUntil(host, () -> !loading.isShowing(), 10000);
        assertFalse(loading.isShowing());
    }

    /**
     * Checks the latest dialog is the open reward prompt by its title and returns it for the next
     * taps.
     */
    private static Dialog rewardSheet() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Watch an ad to increase your speed", text(sheet, R.id.del_title_txt));
        return sheet;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertStatusToast(MainActivity activity, int background, String title, String body) {
        // The status toast is a view in the activity's layout, not a system toast, so it is found
        // by id and its drawable, title and body are checked.
        View toast = activity.findViewById(R.id.xd_toast);
        assertEquals(View.VISIBLE, toast.getVisibility());
        ImageView image = toast.findViewById(R.id.IMG_bg);
        // getCreatedFromResId ties the shown image to the expected drawable resource.
        assertEquals(background, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(title, ((TextView) toast.findViewById(R.id.TXT_title)).getText().toString());
        assertEquals(body, ((TextView) toast.findViewById(R.id.TXT_body)).getText().toString());
    }

    /**
     * The ads_condition reports the backend received, as a sorted set: they travel on their own
     * threads, so their order is not fixed.
     */
    private static void assertReports(Host host, String expected) {
        // Waits up to 5 s for the set to match and then asserts, so a late report still counts and
        // a missing one fails.
        runUntil(host, () -> reports(host).equals(expected), 5000);
        assertEquals(expected, reports(host));
    }

    private static String reports(Host host) {
        Set<String> reports = new TreeSet<>();
        // The list is copied before the loop because reports arrive on other threads; repeats fold
        // into one entry, e.g. two onShow reports print once.
        for (Map<String, String> report : new ArrayList<>(host.backend.adConditions)) {
            reports.add(report.get("condition"));
        }
        return reports.toString();
    }
}
