/*
 * Drives MainActivity under Robolectric through a Host, whose backend data a test may edit with
 * initialize. start launches and clears the splash and rules sheet, and connect and disconnect tap
 * the connection button. Time advances in 100 ms steps through host.run or waitFor. Assertions
 * read the status text, the custom toast, dialogs, stored prefs, and the state of OpenVPN, V2Ray
 * and XD_TUNNEL. Each test closes its host in finally, so the backend and screen stop even when an
 * assertion fails.
 */
package com.xd.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import de.blinkt.openvpn.core.VpnStatus;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import pepe.vpn.free.R;

/**
 * Connect, check, cancel and disconnect as a user does them on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectsOverEachProtocolAndRefusesAnotherWhileConnected() {
        Host host = new Host();
        try {
            MainActivity activity = start(host);
            // V2Ray's state broadcasts come from the app's own service only.
            int flags = -1;
            for (ShadowApplication.Wrapper receiver : shadowOf(host.app).getRegisteredReceivers()) {
                flags = receiver.intentFilter.hasAction("V2RAY_SERVICE_STATICS_INTENT") ? receiver.flags : flags;
            }
            assertEquals(Context.RECEIVER_NOT_EXPORTED, flags);
            // radios and types pair by index: indexes 0 and 1 run over OpenVPN, index 2 over
            // V2Ray.
            int[] radios = {R.id.XD_TUNNEL_RadioBtn, R.id.XD_SH_RadioBtn, R.id.XD_RAY_RadioBtn};
            String[] types = {"xd_tunnel", "xd_sh", "xd_ray"};
            for (int i = 0; i < radios.length; i++) {
                activity.findViewById(radios[i]).performClick();
                assertEquals(types[i], activity.settings.prefs.getString("VpnType", ""));
                connect(host, activity);
                assertConnectedToast(host, activity);
                assertNotNull(XD_TUNNEL.getInstance());
                // xd_tunnel and xd_sh must show OpenVPN connected and V2Ray not; xd_ray the
                // reverse.
                assertEquals(i < 2, VpnStatus.isConnected());
                assertEquals(i == 2, V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED);
                // (i + 1) % 3 picks the next protocol and wraps from 2 to 0; choosing it while
                // connected must only warn, keeping the checked radio and the stored VpnType.
                activity.findViewById(radios[(i + 1) % 3]).performClick();
                assertEquals("Disconnect VPN and Try Again", ShadowToast.getTextOfLatestToast());
                assertTrue(((RadioButton) activity.findViewById(radios[i])).isChecked());
                assertEquals(types[i], activity.settings.prefs.getString("VpnType", ""));
                // Each round ends disconnected, so the next protocol starts from a clean state.
                disconnect(host, activity);
            }
        } finally {
            host.close();
        }
    }

    @Test
    public void connectsOverPlainOpenVpnWhenNoTunnelIsEnabled() {
        Host host = new Host(Host.data(json -> {
            // With all three tunnels off, their radios are hidden, VpnType falls back to "openvpn"
            // and no XD_TUNNEL service is started.
            json.getJSONObject("initialize").put("global_enable_xd_sh", false).put("global_enable_xd_tunnel", false)
                    .put("global_enable_xd_ray", false);
        }));
        try {
            MainActivity activity = start(host);
            for (int id : new int[]{R.id.XD_SH_RadioBtn, R.id.XD_TUNNEL_RadioBtn, R.id.XD_RAY_RadioBtn}) {
                assertEquals(View.GONE, activity.findViewById(id).getVisibility());
            }
            assertEquals("openvpn", activity.settings.prefs.getString("VpnType", ""));
            connect(host, activity);
            assertConnectedToast(host, activity);
            assertTrue(VpnStatus.isConnected());
            assertNull(XD_TUNNEL.getInstance());
        } finally {
            host.close();
        }
    }

    @Test
    public void failedConnectionCheckReportsTheServerAndDisconnects() {
        // Points the check after connect at a loopback URL that this test expects to fail.
        Host host = new Host(initialize("url_connection_after_connect", "http://127.0.0.1:9/check"));
        try {
            MainActivity activity = start(host);
            connect(host, activity);
            waitFor(host, () -> !activity.connectionCheckDialog.isShowing());
            assertEquals("ERROR", toast(activity, R.id.TXT_title));
            assertEquals("Try Again Click Connect", toast(activity, R.id.TXT_body));
            assertEquals("disconnected", text(activity, R.id.TXT_ping_details));
            assertFalse(activity.isConnected());
            // The error report reaches the backend asynchronously, so the test waits for exactly
            // one entry carrying the server's ip.
            waitFor(host, () -> host.backend.errIps.size() == 1);
            assertEquals("127.0.0.1", host.backend.errIps.get(0).get("ip"));
        } finally {
            host.close();
        }
    }

    @Test
    public void secondTapWhileConnectingStopsTheAttempt() {
        Host host = new Host();
        try {
            MainActivity activity = start(host);
            View button = activity.findViewById(R.id.Connection_VPN_Manager);
            button.performClick();
            // The engine is coming up; the stand-in connects a second later.
            waitFor(host, () -> VpnStatus.isConnecting());
            assertEquals("connecting", text(activity, R.id.TXT_ping_details));
            // The second tap cancels; the 5 s run that follows outlasts the moment the engine
            // would have connected, so a late connect would show as a changed status.
            button.performClick();
            host.run(100);
            assertEquals("disconnected", text(activity, R.id.TXT_ping_details));
            host.run(5000);
            assertEquals("disconnected", text(activity, R.id.TXT_ping_details));
            assertFalse(activity.isVpnRunning());
            assertNull(XD_TUNNEL.getInstance());
            assertFalse(activity.connectionCheckDialog != null && activity.connectionCheckDialog.isShowing());
            assertTrue(button.isEnabled());
        } finally {
            host.close();
        }
    }

    @Test
    public void disconnectSheetAsksThenStopsAfterItsWaitAndTheTimerResets() {
        Host host = new Host();
        try {
            MainActivity activity = start(host);
            connect(host, activity);
            assertEquals("00:00:00", text(activity, R.id.timer_connection));
            // 61000 ms is 61 s: 61 / 3600 = 0 hours, 61 / 60 % 60 = 1 minute, 61 % 60 = 1 second,
            // giving 00:01:01.
            host.run(61000);
            assertEquals("00:01:01", text(activity, R.id.timer_connection));
            View button = activity.findViewById(R.id.Connection_VPN_Manager);
            button.performClick();
            host.run(100);
            Dialog sheet = activity.disconnectDialog;
            assertTrue(sheet.isShowing());
            // Answering no closes the sheet, and 3 s later the VPN is still up, so no disconnect
            // was scheduled.
            sheet.findViewById(R.id.bt_no).performClick();
            assertFalse(sheet.isShowing());
            host.run(3000);
            assertTrue(activity.isConnected());
            button.performClick();
            host.run(100);
            activity.disconnectDialog.findViewById(R.id.bt_ok).performClick();
            sheet = activity.disconnectDialog;
            assertEquals("Disconnecting", ((TextView) sheet.findViewById(R.id.del_title_txt)).getText().toString());
            assertEquals(View.VISIBLE, sheet.findViewById(R.id.custom_progressbar).getVisibility());
            assertEquals(View.GONE, sheet.findViewById(R.id.bt_ok).getVisibility());
            // The disconnect lands between 2800 and 3000 ms after ok: still connected at 2800,
            // down at 3000.
            host.run(2800);
            assertTrue(activity.isConnected());
            host.run(200);
            assertFalse(activity.isConnected());
            assertFalse(sheet.isShowing());
            assertEquals("disconnected", text(activity, R.id.TXT_ping_details));
            assertEquals("00:00:00", text(activity, R.id.timer_connection));
            // The timer stays at zero 2 s later, so its ticking stopped and was not just reset
            // once.
            host.run(2000);
            assertEquals("00:00:00", text(activity, R.id.timer_connection));
        } finally {
            host.close();
        }
    }

    @Test
    public void pauseOver15SecondsWithTheCheckerOpenStopsTheVpn() {
        // The checker stays open for a minute, longer than the pauses.
        Host host = new Host(initialize("time_wait_progress_new_ac", 60000));
        try {
            MainActivity activity = start(host);
            connect(host, activity);
            // A 10 s pause is under the 15 s limit, so after it and 10 s more the VPN and checker
            // are still up; the second pause of 16 s passes the limit.
            host.controller.pause();
            host.run(10000);
            host.controller.resume();
            host.run(10000);
            assertTrue(activity.isConnected());
            assertTrue(activity.connectionCheckDialog.isShowing());
            host.controller.pause();
            host.run(16000);
            assertFalse(activity.isConnected());
            assertFalse(activity.connectionCheckDialog.isShowing());
            host.controller.resume();
            host.run(100);
            // The status is read after resume, once the screen can redraw.
            assertEquals("disconnected", text(activity, R.id.TXT_ping_details));
        } finally {
            host.close();
        }
    }

    @Test
    public void disconnectTimerWhilePausedIsFinishedOnResume() {
        Host host = new Host();
        try {
            MainActivity activity = start(host);
            connect(host, activity);
            waitFor(host, () -> !activity.connectionCheckDialog.isShowing());
            activity.findViewById(R.id.Connection_VPN_Manager).performClick();
            host.run(100);
            activity.disconnectDialog.findViewById(R.id.bt_ok).performClick();
            host.controller.pause();
            // The disconnect timer (3 s) fires while paused and is only queued.
            host.run(4000);
            assertTrue(activity.isConnected());
            host.controller.resume();
            // The queued disconnect completes 2 s after resume: still connected at 1900 ms, down
            // at 2000 ms.
            host.run(1900);
            assertTrue(activity.isConnected());
            host.run(100);
            assertFalse(activity.isConnected());
            assertFalse(activity.disconnectDialog.isShowing());
            assertEquals("disconnected", text(activity, R.id.TXT_ping_details));
        } finally {
            host.close();
        }
    }

    @Test
    public void networkChangeAsksForARestartInsteadOfConnecting() {
        Host host = new Host();
        try {
            MainActivity activity = start(host);
            ConnectivityManager manager = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A network is made active after the screen started, so the tap sees a changed network
            // and shows a restart sheet instead of starting the VPN.
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            activity.findViewById(R.id.Connection_VPN_Manager).performClick();
            host.run(3000);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            assertEquals("disconnected", text(activity, R.id.TXT_ping_details));
            assertFalse(activity.isVpnRunning());
            // Retry finishes this screen and starts MainActivity anew.
            sheet.findViewById(R.id.BTN_RetryVpn).performClick();
            assertFalse(sheet.isShowing());
            assertTrue(activity.isFinishing());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            host.close();
        }
    }

    /**
     * Sets one key of the initialize object in a copy of the backend data.
     */
    private static File initialize(String key, Object value) {
        return Host.data(json -> {
            json.getJSONObject("initialize").put(key, value);
        });
    }

    /**
     * Launches, lets the splash end and closes the rules sheet of the first start.
     */
    private static MainActivity start(Host host) {
        // Frames come with time, as on a device: unpaused, Robolectric moves the clock a whole
        // animation ahead at once (the checker's progress by time_wait_progress_new_ac).
        ShadowChoreographer.setPaused(true);
        MainActivity activity = host.launch();
        // Taken straight after launch, before any later dialog can become the latest.
        Dialog rules = ShadowDialog.getLatestDialog();
        // 12 s lets the splash run out; waitFor then covers any remainder.
        host.run(12000);
        waitFor(host, () -> activity.findViewById(R.id.linear_splash).getVisibility() == View.GONE);
        rules.findViewById(R.id.close_dialog).performClick();
        return activity;
    }

    /**
     * Taps connect and waits until the connection checker opens on "connected".
     */
    private static void connect(Host host, MainActivity activity) {
        activity.findViewById(R.id.Connection_VPN_Manager).performClick();
        // Opening the checker marks the end of the connect attempt; the status must read
        // "connected" at that point.
        waitFor(host, () -> activity.connectionCheckDialog != null && activity.connectionCheckDialog.isShowing());
        assertEquals("connected", text(activity, R.id.TXT_ping_details));
    }

    private static void assertConnectedToast(Host host, MainActivity activity) {
        // The connected toast appears only once the checker has closed.
        waitFor(host, () -> !activity.connectionCheckDialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xd_toast).getVisibility());
        assertEquals("CONNECTED", toast(activity, R.id.TXT_title));
    }

    private static void disconnect(Host host, MainActivity activity) {
        activity.findViewById(R.id.Connection_VPN_Manager).performClick();
        host.run(100);
        // The disconnect sheet waits 3 s before stopping, so the run covers it.
        activity.disconnectDialog.findViewById(R.id.bt_ok).performClick();
        host.run(3000);
        assertFalse(activity.isConnected());
        assertEquals("disconnected", text(activity, R.id.TXT_ping_details));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast(MainActivity activity, int id) {
        // Looks inside xd_toast so that ids such as TXT_title resolve within the custom toast and
        // not elsewhere on the screen.
        return ((TextView) activity.findViewById(R.id.xd_toast).findViewById(id)).getText().toString();
    }

    private static void waitFor(Host host, BooleanSupplier condition) {
        // Polls at most 200 steps of 100 ms, 20 s of device time, then asserts, so a condition
        // that never holds fails the test instead of hanging.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
