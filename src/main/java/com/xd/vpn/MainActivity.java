/*
 * Runs a VPN client screen: a splash phase fetches remote settings and a server list from a
 * rotating backend host, then the main screen connects, checks and disconnects tunnels while
 * interleaving full-screen, reward and native ads. A connect runs tryConnect, startConnectFlow,
 * getNewConfig (random server, decrypted tunnel data, ICMP or HTTP ping on a worker thread),
 * connectWithConfig and startVpnService; direct engines go on through startVpn and
 * onActivityResult. Engine events come back through the state listener and a broadcast receiver
 * into onConnectedCallback and onDisconnected. State lives in fields and SharedPreferences;
 * pendingRunnable, pendingHandlers and pendingAdType hold one delayed step that an ad impression
 * can run early.
 */
package com.xd.vpn;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import base.BaseVpnActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.jetradarmobile.snowfall.SnowfallView;
import com.skydoves.progressview.ProgressView;
import com.squareup.picasso.Picasso;
import com.willy.ratingbar.ScaleRatingBar;

import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.services.V2rayVPNService;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import events.ActivityRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import openvpn.security.traffic.Secrets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pepe.vpn.free.R;

import tunnel.TunnelManager;

import utils.AdWatcher;
import utils.ConnectionTimer;
import utils.CryptoUtils;

public class MainActivity extends BaseVpnActivity {
    /**
     * Start of the current connect attempt, as used by the timeout poll in
     * scheduleConnectTimeoutCheck. Null means not yet stamped: startVpnService and
     * onConnectedCallback clear it, and the poll's first tick while connecting sets it to now.
     */
    public static Date lastConnectTime;
    /**
     * Assigned in onCreate and sent as the "version" body parameter on every backend call.
     * startInAppUpdate also compares it with the store's available version code.
     */
    public static int appVersionCode;
    public static String appPackage;
    /**
     * Set in onCreate to the activity being created and returned by getInstance. Static callbacks
     * such as notifyConnectedStatic and the broadcast receiver reach the activity through it.
     */
    private static MainActivity instance;
    private TextView timerText;
    /**
     * Wrapper over preferences, editor, secrets and translation. onCreate builds it before
     * anything reads a preference, so no method that touches settings may run before onCreate.
     */
    public AppSettings settings;
    private RadioGroup vpnTypeGroup;
    /**
     * Volley queue used by the HTTP ping in pingHostHttp and by the post-connect check in
     * checkRealConnection.
     */
    RequestQueue requestQueue;
    /**
     * Kept so that onDestroy can unregister the receiver registered in onCreate.
     */
    private BroadcastReceiver statsReceiver;
    private ConnectionTimer connectionTimer;
    /**
     * Either this or interstitialAd being non-null makes hasAd true. The dismiss and show-failure
     * callbacks set it back to null, so a shown ad is never shown twice.
     */
    InterstitialAd splashAd;
    InterstitialAd interstitialAd;
    RewardedAd rewardAd;
    /**
     * Set by onConnectButtonClick when a splash-time ad is about to be shown. When that ad is
     * dismissed, its callback clears the flag and calls stopVpn.
     */
    private boolean adPending;
    LoadingStepsView stepsView;
    private SnowfallView snowView;
    private ProgressView progressView;
    private Typewriter typewriter;
    /**
     * Created by showDisconnectDialog. onDisconnectTimeout and finishQueuedDisconnect dismiss it
     * without a null check, so they rely on the dialog having been built first.
     */
    BottomSheetDialog disconnectDialog;
    /**
     * Rebuilt on every successful connect by showConnectionChecker. Its dismiss listener drives
     * the rating and reward prompts.
     */
    BottomSheetDialog connectionCheckDialog;
    private AppUpdateManager appUpdateManager;
    LinearLayout toastLayout;
    /**
     * Encrypted host entries. getDomain decrypts the entry at ipHostIndex when no VPN is up;
     * ipHostsVpn plays the same role while a VPN is connected or active.
     */
    private String[] ipHosts;
    TextView rewardTitle;
    private String[] ipHostsVpn;
    BottomSheetDialog rewardDialog;
    ImageView rewardIcon;
    Button rewardOkButton;
    private TextView pingDetailsText;
    Button rewardNoButton;
    private ImageView disconnectIcon;
    private ImageView connectIcon;
    private ImageView connectingIcon;
    private LinearLayout splashLayout;
    private LinearLayout mainLayout;
    BottomSheetDialog notificationDialog;
    private ConsentInformation consentInfo;
    /**
     * When true, toasts trace ad requests, connection checks and timeouts.
     */
    boolean debugMode = false;
    /**
     * True from an ad's impression or shown callback until it is dismissed. handleAppClosed reads
     * it so that leaving for a full-screen ad does not tear down the connection, and then clears
     * it.
     */
    public boolean adShowing = false;
    /**
     * Set true in onCreate and onResume and false only in onDestroy. Ad, reward and connect
     * callbacks return early while it is false.
     */
    public boolean activityVisible = false;
    /**
     * Set before a system permission screen opens. While it is true, handleAppClosed does not exit
     * the process for a splash connection.
     */
    private boolean awaitingPermission = false;
    /**
     * Counts onResume calls. When it reaches max_count_run_onresume (default 8), onResume restarts
     * the app; with the default, the eighth resume restarts it.
     */
    private int resumeCount = 0;
    private int maxResumeCount = 8;
    /**
     * Set by initFairBid before Mobile Ads initialization completes. showAdAfterInit and
     * showRewardDialog use it to skip a second initialization.
     */
    private boolean fairBidReady = false;
    /**
     * Address of the server chosen in connectWithConfig. showConnectionChecker saves it as
     * real_ip, and the connect timeout reports it to the backend with the err_ip command.
     */
    String currentIp = "1.1.1.1";
    /**
     * One of "connecting", "connected" or "disconnected" once a set*State method runs;
     * "disconnect" is only the initial value. Several methods compare against these exact strings.
     */
    public String connectionState = "disconnect";
    /**
     * Set when the disconnect countdown ends while the activity is paused. onResume then runs
     * finishQueuedDisconnect two seconds later.
     */
    private boolean disconnectQueued = false;
    /**
     * "resume" or "pause". Ping continuations abandon a connect whenever it is not "resume", and
     * handleAppClosed returns at once while it is "resume".
     */
    public String activityState = "resume";
    /**
     * A pivot at half the icon's own size on both axes turns the icon around its own centre.
     */
    private RotateAnimation spinAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
            Animation.RELATIVE_TO_SELF, 0.5F);
    /**
     * Holds the onPauseTimeout post made 15 s after onPause; onResume removes it, so returning
     * within 15 s cancels it.
     */
    Handler pauseHandler = new Handler();
    /**
     * Copied from the force_stop_other_vpn preference in onCreate and read by onSplashDelayDone.
     */
    private boolean forceStopOtherVpn = false;
    /**
     * The step waiting on a handler: splash end, onConnected or onDisconnectTimeout.
     * retryPendingRunnables reposts it at once on every handler in pendingHandlers, and the three
     * fields are always cleared together.
     */
    Runnable pendingRunnable = null;
    String pendingAdType = null;
    List<Handler> pendingHandlers = new ArrayList<>();
    /**
     * One of "xd_sh", "xd_tunnel", "xd_ray" or "openvpn". It decides which engine startVpnService
     * starts and, through getPingServerType, which tunnel-data entry is pinged.
     */
    private String vpnType = "xd_sh";
    /**
     * Set by onSplashDelayDone; until the country check clears it, onConnectedCallback and
     * onDisconnected ignore every event for this instance.
     */
    boolean rayConfigApplied = false;
    /**
     * Index of the highlighted country row in populateCountries.
     */
    private int selectedCountry = 0;
    private int unusedCount = 0;
    /**
     * Runs the outcome of checkRealConnection and the delayed onConnectionSuccess on the main
     * thread.
     */
    Handler mainHandler = new Handler();
    private ArrayList unusedList = new ArrayList<>();
    /**
     * Set when the store offers a version at least ten above appVersionCode. For example,
     * installed 26 and available 36 gives 36 - 10 = 26 >= 26, so a cancelled update result
     * restarts the update flow.
     */
    private boolean updateRequested = false;
    /**
     * getNewConfig sets this to 5 in splash mode and to 10 otherwise. pingAttempts counts failed
     * draws and returns to 0 on any ping success or skip.
     */
    private int maxPingAttempts = 10;
    private int pingAttempts = 0;
    /**
     * True while initialize is connecting silently during the splash. vibrate and showStatusToast
     * do nothing while it is set, and ad dismissal or setupMainUi hand the connection over by
     * clearing it.
     */
    public boolean splashVpn = false;
    /**
     * While true, stopVpn only updates the state and returns without stopping any engine,
     * setConnectedState skips the UI, and getNewConfig picks only servers flagged only_splash.
     */
    public boolean connectingFromSplash = false;
    /**
     * Posts the splash text steps; splashTimeoutHandler posts the end of the splash. initialize
     * clears both before reposting, so a retry does not stack timers.
     */
    Handler splashHandler = new Handler();
    Handler splashTimeoutHandler = new Handler();
    int ipHostIndex = 0;
    /**
     * Next index into ipHostsVpn; getDomain advances it and wraps it to 0 after the last entry.
     */
    private int ipHostVpnIndex = 0;
    /**
     * Shared by both host lists. After six getDomain calls with no backend answer between them,
     * getDomain returns null and initialize stops silently.
     */
    private int maxDomainRetries = 6;
    /**
     * Number of getDomain calls since the backend last answered; any successful backend response
     * sets it back to 0.
     */
    int domainRetries = 0;
    private final int dialogDelay;
    /**
     * Set by the first back press and cleared two seconds later by resetBackPressed; a second
     * press inside that window finishes the activity.
     */
    boolean backPressedOnce;
    /**
     * Carries the 120 s splash timeout from scheduleSplashTimeout; onConnectButtonClick removes it
     * so that a user tap cancels the forced exit.
     */
    Handler disconnectHandler;
    /**
     * Carries the reward-ad timeout posted by onRewardOkClick.
     */
    Handler rewardHandler;
    /**
     * Milliseconds of simulated progress, raised by 500 per tick in startProgress. progressRunning
     * set to false makes the next tick jump the bar to 100%.
     */
    int progressValue;
    final Handler progressHandler;
    boolean progressRunning;

    /**
     * Looks for V2rayVPNService among the running services by class name. isConnected and
     * isVpnRunning both use it.
     */
    private boolean isVpnServiceRunning(Context context) {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE)) {
            if (V2rayVPNService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showLanguageDialog(View view) {
        settings.showLanguageDialog();
    }

    /**
     * Skipped while finishing, because a dialog cannot be shown on a finishing activity; otherwise
     * the dialog is built on the UI thread.
     */
    private void postShowDisconnectDialog() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> showDisconnectDialog());
    }

    /**
     * True when either full-screen ad object is loaded and not yet shown or failed.
     */
    private boolean hasAd() {
        return interstitialAd != null || splashAd != null;
    }

    private void onMenuClick(View view) {
        showPremiumDialog();
    }

    /**
     * Callback of the country check started by startSplash; it starts initialize with the next
     * backend host, and success is handed on to decide the splash behaviour.
     */
    public void startInitialize(boolean success) {
        Log.e("========>", success + ":::");
        initialize(getDomain(false), success);
    }

    /**
     * Rating sheet. The full-width layout size is applied after show(), because the window
     * attributes are copied before the dialog is visible.
     */
    private void showRateDialog() {
        // Each call builds a fresh sheet; the close button only dismisses it, and the send button
        // hands the star value to rateApp.
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_us);
        dialog.setCancelable(true);
        ScaleRatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.findViewById(R.id.close_dialog).setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.findViewById(R.id.bt_send_review)
                .setOnClickListener(view -> rateApp(ratingBar, dialog, view));
        this.settings.translateViews(dialog.findViewById(R.id.parent));
        // The sheet is built before these checks, but it is shown only on a live activity.
        if (isFinishing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        try {
            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Runs 250 ms after an ad show is attempted; see the post in showInterstitial.
     */
    private void startAdWatcher() {
        new AdWatcher().watch(this);
    }

    /**
     * The pause timer fires off the UI thread's order, so PauseTimeoutTask is posted back to the
     * UI thread.
     */
    private void onPauseTimeout() {
        runOnUiThread(new PauseTimeoutTask(this));
    }

    private void postShowUpdateDialog(boolean cancelable, String url) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> showUpdateDialog(cancelable, url));
    }

    /**
     * Shows an ad that is already loaded. Full_Dc and Full_Ac each need their own ShowIn_*
     * preference, and Full_Spl shows splashAd while every other type shows interstitialAd. A null
     * ad throws inside the try blocks and nothing is shown.
     */
    private void showInterstitial(String type) {
        if (!this.activityVisible) {
            Log.e("========>", "returned");
            return;
        }
        if (type.equals("Full_Dc") && !this.settings.prefs.getBoolean("ShowIn_DisConnecting_AdmobInterstitial", false)) {
            Log.e("------>", "don't allow");
            return;
        }
        if (type.equals("Full_Ac") && !this.settings.prefs.getBoolean("ShowIn_Connecting_AdmobInterstitial", false)) {
            Log.e("------>", "don't allow");
            return;
        }
        // The ad watcher is started even when the show below fails.
        new Handler().postDelayed(() -> startAdWatcher(), 250L);
        try {
            if (!type.equals("Full_Spl")) {
                this.interstitialAd.show(this);
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            this.splashAd.show(this);
        } catch (Exception e) {
        }
    }

    /**
     * Completes a disconnect that ended while the activity was paused: stop the engines, redraw as
     * disconnected and close the disconnect sheet.
     */
    private void finishQueuedDisconnect() {
        this.disconnectQueued = false;
        stopVpn();
        try {
            XD_TUNNEL.getInstance().stopTunnel();
        } catch (Exception e) {
        }
        setDisconnectedState();
        this.disconnectDialog.dismiss();
    }

    /**
     * Starts a flexible in-app update with request code 124, whose result is handled in
     * onActivityResult.
     */
    private void startInAppUpdate(AppUpdateInfo updateInfo) {
        try {
            if (updateInfo.availableVersionCode() - 10 >= appVersionCode) {
                this.updateRequested = true;
            }
            this.appUpdateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.FLEXIBLE, this, 124);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The delay is measured from this call on a new main-thread handler. Visibility is checked now
     * and again in showInterstitial when the delay ends.
     */
    private void showInterstitialDelayed(String type, int delay) {
        if (!this.activityVisible) {
            Log.e("========>", "returned");
            return;
        }
        new Handler().postDelayed(() -> showInterstitial(type), delay);
    }

    /**
     * UI-thread continuation of the ICMP ping when the server needs no ping. If the user left the
     * activity meanwhile, the connect is abandoned: button restored, engines stopped, checker
     * closed.
     */
    private void onPingSkipped(JSONObject currentServer) {
        pingDetailsText.setText(settings.translate(connectionState));
        if (!activityState.equals("resume")) {
            findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
            findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception e) {
            }
            try {
                connectionCheckDialog.dismiss();
            } catch (Exception e) {
            }
            Log.e("===========>", "Disconnected Because Closed APP");
            return;
        }
        // The activity is in the foreground, so the chosen server is applied.
        connectWithConfig(currentServer);
    }

    /**
     * Closing the sheet counts as accepting the rules, just like the submit button, so it is not
     * shown again.
     */
    private void onRulesClose(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        settings.editor.putBoolean("accept_rules", true).apply();
    }

    /**
     * Same pause guard as onPingSkipped, reached after a successful ICMP ping.
     */
    private void onPingSuccessConnect(JSONObject currentServer) {
        pingDetailsText.setText(settings.translate(connectionState));
        if (!activityState.equals("resume")) {
            findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
            findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception e) {
            }
            try {
                connectionCheckDialog.dismiss();
            } catch (Exception e) {
            }
            Log.e("===========>", "Disconnected Because Closed APP");
            return;
        }
        connectWithConfig(currentServer);
    }

    /**
     * Applies a chosen server and starts the engine. A null result outside splash mode restarts
     * the app. Every option in ray_config_options is written to preferences under its own key,
     * replacing any value already there. An exception in the try block is only logged, and
     * vibration, service start and the connecting state follow in every case.
     */
    private void connectWithConfig(JSONObject result) {
        if (!splashVpn && result == null) {
            restartApp();
            return;
        }
        // The connect button becomes usable again after 2 s, whatever the outcome.
        new Handler().postDelayed(() -> enableConnectButton(), 2000L);
        try {
            loadConfig(result.getString("config"));
            Iterator<String> iterator = result.getJSONObject("ray_config_options").keys();
            Log.e("88888888>", "==========================================");
            Log.e("88888888>", "==========================================");
            Log.e("88888888>", "==========================================");
            Log.e("88888888>", "==========================================");
            Log.e("88888888>", "==========================================");
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    String value = result.getJSONObject("ray_config_options").getString(key);
                    Log.e("88888888>", result.getString("ip") + "==========" + key + "::::" + value);
                    this.settings.editor.putString(key, value).apply();
                } catch (JSONException e) {
                }
            }
            Log.e("88888888>", "==========================================");
            Log.e("88888888>", "==========================================");
            Log.e("88888888>", "==========================================");
            Log.e("88888888>", "==========================================");
            Log.e("88888888>", "==========================================");
            Log.e("9999999>", result.getString("ip"));
            Log.e("9999999>", result.getString("ray_config"));
            // Decrypts and stores the V2Ray link as last_ray_config, which request code 71 in
            // onActivityResult reads.
            saveRayConfig(result.getString("ray_config"));
            getProfile().q0 = true;
            getProfile().Z = false;
            getProfile().mName = getString(R.string.app_name);
            // Missing preferences block IPv4 by default off and IPv6 by default on.
            getProfile().mXDBlockIPV4 = settings.prefs.getBoolean("mXDBlockIPV4", false);
            getProfile().mXDBlockIPV6 = settings.prefs.getBoolean("mXDBlockIPV6", true);
            this.currentIp = result.getString("ip");
            Log.e("=======>", this.currentIp);
        } catch (Exception exception) {
            Log.e("=======>", "" + exception);
        }
        vibrateOnUi();
        startVpnService();
        setConnectingState();
    }

    /**
     * Same outcome as onRulesClose: accept_rules is saved as true.
     */
    private void onRulesSubmit(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        settings.editor.putBoolean("accept_rules", true).apply();
    }

    /**
     * Unless the activity was left, a failed ICMP ping counts one attempt and draws a new server.
     * getNewConfig ends the loop once pingAttempts reaches maxPingAttempts.
     */
    private void onPingFailed() {
        Log.e("===========>", "Error Ping - Getting new Config 1");
        if (!activityState.equals("resume")) {
            findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
            findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception e) {
            }
            try {
                connectionCheckDialog.dismiss();
            } catch (Exception e) {
            }
            Log.e("===========>", "Disconnected Because Closed APP");
            return;
        }
        // Counted before the redraw, so getNewConfig sees the new total.
        this.pingAttempts++;
        getNewConfig();
    }

    /**
     * Replaces any earlier timeout on disconnectHandler. 120 s later onSplashTimeout stops
     * everything and exits, unless onConnectButtonClick removes it first.
     */
    private void scheduleSplashTimeout() {
        try {
            this.disconnectHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        this.disconnectHandler.postDelayed(() -> onSplashTimeout(), 120000L);
    }

    /**
     * Passed to initFairBid where the init result is not needed.
     */
    private static void noOpAdCallback(boolean success) {
    }

    /**
     * Runs on the worker thread from pingViaPing. Success and skip reset the attempt counter, and
     * the UI-thread continuation decides what happens next. For xd_ray the host comes from the
     * xd_tunnel entry, because getPingServerType maps it. A missing host_ping restarts the app.
     */
    private void pingHost(boolean needPing, JSONObject currentServer, JSONObject plainResponse) {
        try {
            if (!needPing) {
                pingAttempts = 0;
                Log.e("===========>", "Success Ping (Don't Need Ping)");
                runOnUiThread(() -> onPingSkipped(currentServer));
                return;
            }
            String serverHostPing;
            try {
                serverHostPing = plainResponse.getJSONObject(getPingServerType()).getString("host_ping");
            } catch (JSONException e) {
                restartApp();
                e.printStackTrace();
                return;
            }
            // host is passed as a single argument so it cannot add options to the command
            Process pingProcess = Runtime.getRuntime()
                    .exec(new String[]{"/system/bin/ping", "-c", "2", "-W", "2", serverHostPing});
            // ping -c 2 -W 2 sends two probes and waits up to 2 s for each reply; an exit code of
            // 0 means a reply arrived.
            int exitCode = pingProcess.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
            while (reader.readLine() != null) {
                // output is drained and discarded
            }
            pingProcess.destroy();
            Runnable runnable;
            if (exitCode == 0) {
                pingAttempts = 0;
                Log.e("===========>", "Success Ping");
                runnable = () -> onPingSuccessConnect(currentServer);
            } else {
                runnable = () -> onPingFailed();
            }
            runOnUiThread(runnable);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            // A ping that could not run counts as a failed one.
            runOnUiThread(() -> onPingFailed());
        }
    }

    /**
     * The no button closes the reward sheet only if it is showing.
     */
    private void dismissRewardDialog(View view) {
        if (this.rewardDialog != null && this.rewardDialog.isShowing()) {
            this.rewardDialog.dismiss();
        }
    }

    /**
     * Continuation of the HTTP path when the server needs no ping; it has the same pause guard as
     * onPingSkipped.
     */
    private void onHttpPingSkipped(JSONObject currentServer) {
        pingDetailsText.setText(settings.translate(connectionState));
        Log.e("===========>", "Disconnected Because Closed APP");
        if (!activityState.equals("resume")) {
            findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
            findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception e) {
            }
            try {
                connectionCheckDialog.dismiss();
            } catch (Exception e) {
            }
            return;
        }
        connectWithConfig(currentServer);
    }

    /**
     * Shows one radio button per globally enabled protocol and repairs a saved VpnType that is no
     * longer offered. For example, with only xd_ray enabled and "xd_sh" saved, VpnType becomes
     * default_protocol; with one protocol or none the whole chooser is hidden. When no protocol is
     * enabled, the type is forced to plain openvpn.
     */
    private void setupVpnTypeButtons() {
        findViewById(R.id.XD_TUNNEL_RadioBtn).setVisibility(View.GONE);
        findViewById(R.id.XD_SH_RadioBtn).setVisibility(View.GONE);
        findViewById(R.id.XD_RAY_RadioBtn).setVisibility(View.GONE);
        List<String> protocols = new ArrayList<>();
        if (this.settings.prefs.getBoolean("global_enable_xd_tunnel", false)) {
            protocols.add("xd_tunnel");
            findViewById(R.id.XD_TUNNEL_RadioBtn).setVisibility(View.VISIBLE);
        }
        if (this.settings.prefs.getBoolean("global_enable_xd_sh", false)) {
            protocols.add("xd_sh");
            findViewById(R.id.XD_SH_RadioBtn).setVisibility(View.VISIBLE);
        }
        if (this.settings.prefs.getBoolean("global_enable_xd_ray", false)) {
            protocols.add("xd_ray");
            findViewById(R.id.XD_RAY_RadioBtn).setVisibility(View.VISIBLE);
        }
        // fall back to the default protocol when the saved one is not offered
        if (!protocols.contains(this.settings.prefs.getString("VpnType", "xd_sh"))) {
            this.settings.editor.putString("VpnType", this.settings.prefs.getString("default_protocol", "xd_tunnel")).apply();
        }
        // The radio button follows the saved value; any value other than xd_sh or xd_ray selects
        // the tunnel button.
        if (this.settings.prefs.getString("VpnType", "xd_sh").equals("xd_sh")) {
            this.vpnTypeGroup.check(R.id.XD_SH_RadioBtn);
        } else if (this.settings.prefs.getString("VpnType", "xd_sh").equals("xd_ray")) {
            this.vpnTypeGroup.check(R.id.XD_RAY_RadioBtn);
        } else {
            this.vpnTypeGroup.check(R.id.XD_TUNNEL_RadioBtn);
        }
        // With a single protocol there is nothing to choose, so the buttons stay hidden even
        // though one is checked.
        if (protocols.size() <= 1) {
            findViewById(R.id.XD_TUNNEL_RadioBtn).setVisibility(View.GONE);
            findViewById(R.id.XD_SH_RadioBtn).setVisibility(View.GONE);
            findViewById(R.id.XD_RAY_RadioBtn).setVisibility(View.GONE);
        }
        this.vpnType = this.settings.prefs.getString("VpnType", "xd_tunnel");
        // no tunnel protocol enabled: plain OpenVPN only
        if (!this.settings.prefs.getBoolean("global_enable_xd_sh", false) && !this.settings.prefs.getBoolean("global_enable_xd_tunnel", false) && !this.settings.prefs.getBoolean("global_enable_xd_ray", false)) {
            this.vpnType = "openvpn";
            this.settings.editor.putString("VpnType", "openvpn").apply();
            findViewById(R.id.XD_TUNNEL_RadioBtn).setVisibility(View.GONE);
            findViewById(R.id.XD_SH_RadioBtn).setVisibility(View.GONE);
            findViewById(R.id.XD_RAY_RadioBtn).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.XD_TUNNEL_RadioBtn)).setChecked(false);
            ((RadioButton) findViewById(R.id.XD_SH_RadioBtn)).setChecked(false);
            ((RadioButton) findViewById(R.id.XD_RAY_RadioBtn)).setChecked(false);
        }
    }

    /**
     * Runs when the reward wait ends. If the sheet still says Loading, no ad arrived, so the
     * progress is hidden, the user is told and the sheet closes. showRewardAd is called in every
     * case, and without a loaded ad its call fails inside its own try block.
     */
    private void checkRewardAdTimeout() {
        if (this.rewardDialog != null && this.rewardDialog.isShowing()) {
            if (this.rewardTitle != null && this.rewardTitle.getText().toString().equals(this.settings.translate("Loading"))) {
                this.rewardDialog.findViewById(R.id.custom_progressbar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), this.settings.translate("Ads Not Found - Try Again Later"), Toast.LENGTH_LONG).show();
                try {
                    this.rewardDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }
        showRewardAd();
    }

    /**
     * UI-thread continuation after a successful HTTP ping, guarded like onPingSkipped.
     */
    private void onHttpPingSuccess(JSONObject currentServer) {
        pingDetailsText.setText(settings.translate(connectionState));
        if (!activityState.equals("resume")) {
            findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
            findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception e) {
            }
            try {
                connectionCheckDialog.dismiss();
            } catch (Exception e) {
            }
            Log.e("===========>", "Disconnected Because Closed APP");
            return;
        }
        connectWithConfig(currentServer);
    }

    /**
     * Compares the installed versionCode with last_version. A forced update makes the dialog
     * non-cancelable, because cancelable is the negation of forceUpdate.
     */
    private void checkForUpdate(int lastVersion, Boolean forceUpdate, String url) {
        try {
            if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < lastVersion) {
                postShowUpdateDialog(!forceUpdate, url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An ad that is already loaded is shown at once. Otherwise the button is locked, a timeout is
     * armed for time_wait_progress_new_rw ms (default 60000), the progress bar runs over the same
     * span, and a rewarded ad is requested if enable_FairBid_reward allows it.
     */
    private void onRewardOkClick(View view) {
        this.rewardOkButton.setEnabled(false);
        this.rewardOkButton.setAlpha(0.5F);
        if (this.rewardAd != null) {
            Toast.makeText(getApplicationContext(), this.settings.translate("Wait until Ads Finished"), Toast.LENGTH_LONG).show();
            showRewardAd();
            return;
        }
        this.rewardHandler.postDelayed(() -> checkRewardAdTimeout(), this.settings.prefs.getInt("time_wait_progress_new_rw", 60000));
        this.rewardDialog.findViewById(R.id.custom_progressbar).setVisibility(View.VISIBLE);
        startProgress(this.settings.prefs.getInt("time_wait_progress_new_rw", 60000),
                this.rewardDialog.findViewById(R.id.custom_progressbar), this.rewardDialog, true);
        this.rewardTitle.setText(this.settings.translate("Loading"));
        if (this.settings.prefs.getBoolean("enable_FairBid_reward", true)) {
            Log.e("------>", "FairBid REQUEST Reward");
            AdRequest adRequest = new AdRequest.Builder().build();
            // The loaded ad goes to RewardAdListener, which receives this activity.
            RewardedAd.load(this, this.settings.prefs.getString("FairBidUnitId_reward", "null"), adRequest, new RewardAdListener(this));
        }
    }

    /**
     * Any HTTP answer counts as reachable; the body is not read.
     */
    private void onHttpPingResponse(JSONObject currentServer, String response) {
        pingAttempts = 0;
        Log.e("===========>", "Success Ping [http]");
        runOnUiThread(() -> onHttpPingSuccess(currentServer));
    }

    /**
     * Opens the reward offer only when a reward unit id is configured (neither "empty" nor "null")
     * and a VPN is connected or active. Ads are initialized first if they were not already.
     */
    private void showRewardDialog() {
        try {
            if (!this.settings.prefs.getString("FairBidUnitId_reward", "empty").equals("empty")
                    && !this.settings.prefs.getString("FairBidUnitId_reward", "null").equals("null")) {
                if (!isConnected() && !isVpnActive()) {
                    return;
                }
                if (!this.fairBidReady) {
                    initFairBid(success -> noOpAdCallback(success));
                }
                this.rewardDialog = new BottomSheetDialog(this, R.style.SheetDialog);
                this.rewardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.rewardDialog.setContentView(R.layout.dialog_reward);
                this.rewardDialog.setCancelable(false);
                this.rewardTitle = this.rewardDialog.findViewById(R.id.del_title_txt);
                this.rewardIcon = this.rewardDialog.findViewById(R.id.status_alert);
                this.rewardOkButton = this.rewardDialog.findViewById(R.id.bt_ok);
                this.rewardNoButton = this.rewardDialog.findViewById(R.id.bt_no);
                this.rewardNoButton.setOnClickListener(view -> dismissRewardDialog(view));
                this.rewardOkButton.setOnClickListener(view -> onRewardOkClick(view));
                this.settings.translateViews(this.rewardDialog.findViewById(R.id.parent));
                // The sheet is shown only if it is not already on screen.
                if (this.rewardDialog != null && !this.rewardDialog.isShowing()) {
                    this.rewardDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * HTTP ping failed or timed out. Same counting and redraw as onPingFailed.
     */
    private void onHttpPingFailed() {
        Log.e("===========>", "Error Ping - Getting new Config 2");
        if (!activityState.equals("resume")) {
            findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
            findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception e) {
            }
            try {
                connectionCheckDialog.dismiss();
            } catch (Exception e) {
            }
            Log.e("===========>", "Disconnected Because Closed APP");
            return;
        }
        this.pingAttempts++;
        getNewConfig();
    }

    /**
     * Status-bar style for the main layout: the view is drawn under a transparent bar and gets
     * dark status icons.
     */
    private void applyLightStatusBar() {
        // Old flags are cleared first so that the full-screen flag from the splash does not
        // remain.
        clearFullscreenFlags();
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Requests a new interstitial for the given type, using the unit id mapped by
     * getFairBidUnitId. With ShowAds_WhenVpnDisabled off, no request is made while no VPN is
     * running or connected. The loaded ad is delivered to InterstitialAdListener together with the
     * type, and the backend is told the request started.
     */
    private void showInterstitialAd(String type) {
        if (!this.activityVisible) {
            Log.e("========>", "returned");
            return;
        }
        if (!this.settings.prefs.getBoolean("ShowAds_WhenVpnDisabled", true) && !isVpnRunning() && !isConnected()) {
            Log.e("---->", "ads return");
            return;
        }
        Log.e("---->", "ads continue");
        if (type.equals("Full_Dc") && !this.settings.prefs.getBoolean("ShowIn_DisConnecting_AdmobInterstitial", false)) {
            Log.e("------>", "don't allow");
            return;
        }
        if (type.equals("Full_Ac") && !this.settings.prefs.getBoolean("ShowIn_Connecting_AdmobInterstitial", false)) {
            Log.e("------>", "don't allow");
            return;
        }
        String unitId = getFairBidUnitId(type);
        if (this.debugMode) {
            Toast.makeText(getApplicationContext(), "+++> FairBid REQUEST INTERSTITIAL : " + type, Toast.LENGTH_SHORT).show();
            Toast.makeText(getApplicationContext(), "+++> FairBid REQUEST INTERSTITIAL : " + unitId, Toast.LENGTH_SHORT).show();
        }
        Log.e("------>", "FairBid REQUEST Interstitial");
        InterstitialAd.load(this, unitId, new AdRequest.Builder().build(), new InterstitialAdListener(this, type));
        sendAdCondition("onRequestStart");
    }

    /**
     * Logs the Volley error and, on the UI thread, counts it as a failed ping.
     */
    private void onHttpPingError(VolleyError error) {
        Log.e("000000000000000000>", error + ":");
        runOnUiThread(() -> onHttpPingFailed());
    }

    /**
     * Shows the ad 2 s after initialization; the init result is ignored.
     */
    private static void postDelayedRunnable(Runnable r, boolean success) {
        new Handler().postDelayed(r, 2000L);
    }

    /**
     * Shows the attempt counter: with pingAttempts 2 and maxPingAttempts 10 the text ends "( 3 /
     * 10 )". It also moves the UI to connecting if it is not there already.
     */
    private void updateFindingServer() {
        pingDetailsText.setText(this.settings.translate("finding server") + " ( " + (pingAttempts + 1) + " / " + maxPingAttempts + " )");
        if (!this.connectionState.equals("connecting")) {
            setConnectingState();
        }
    }

    /**
     * Fire-and-forget report of an ad event to the backend. Errors are ignored, and a response
     * frees the getDomain slots.
     */
    final void sendAdCondition(String condition) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("222222>", "req ...");
                    // getDomain consumes one of the six domain slots and advances the host
                    // rotation on every report; the backend's answer frees the slots again.
                    AndroidNetworking.post(getDomain(false)).addBodyParameter("auth", getAuthToken()).addBodyParameter("command", "ads_condition")
                            .addBodyParameter("condition", condition).addBodyParameter("package", getPackageName())
                            .addBodyParameter("version", String.valueOf(appVersionCode)).addBodyParameter("username", getAndroidId())
                            .addBodyParameter("ip", settings.prefs.getString("real_ip", "::")).setPriority(Priority.HIGH).build()
                            .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.e("222222>", response);
                            domainRetries = 0;
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Makes sure the ads SDK is initialized before showInterstitialAd runs: 500 ms later if it is
     * ready, otherwise 2 s after initialization. While FairBidUnitId is still "empty", initFairBid
     * returns without calling back, so no ad is requested.
     */
    private void showAdAfterInit(String type) {
        if (!this.activityVisible) {
            Log.e("========>", "returned");
            return;
        }
        Runnable showRunnable = () -> showInterstitialAd(type);
        if (!this.fairBidReady) {
            initFairBid(success -> postDelayedRunnable(showRunnable, success));
        } else {
            new Handler().postDelayed(showRunnable, 500L);
        }
    }

    private void pingHostHttp(boolean needPing, JSONObject currentServer, JSONObject plainResponse) {
        try {
            if (!needPing) {
                pingAttempts = 0;
                Log.e("===========>", "Success Ping (Don't Need Ping)");
                runOnUiThread(() -> onHttpPingSkipped(currentServer));
                return;
            }
            String url;
            try {
                String host = plainResponse.getJSONObject(getPingServerType()).getString("host_ping");
                url = settings.prefs.getString("ping_pattern", "http://HOST_PING/ping.jpg").replace("HOST_PING", host);
            } catch (JSONException e) {
                restartApp();
                e.printStackTrace();
                return;
            }
            Request<String> stringRequest = new StringRequest(Request.Method.GET, url, response -> onHttpPingResponse(currentServer, response),
                    error -> onHttpPingError(error));
            // Timeout wait_ping ms (default 2500) with one retry and backoff 1.0, so Volley's
            // retry doubles the timeout: at most about 2.5 s plus 5 s before onHttpPingError.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(settings.prefs.getInt("wait_ping", 2500), 1, 1.0F));
            runOnUiThread(() -> updateFindingServer());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the engine for vpnType. With its global flag on, xd_sh starts XD_TUNNEL as xd_sh
     * over openvpn, xd_tunnel starts it as xd_tunnel over openvpn, and xd_ray starts it as
     * xd_tunnel over rayvpn. With the flag off, the bare engine starts through startVpn, and any
     * other type gets plain openvpn. Each call then clears lastConnectTime and starts the timeout
     * poll.
     */
    public void startVpnService() {
        if (this.vpnType.equals("xd_sh")) {
            if (!this.settings.prefs.getBoolean("global_enable_xd_sh", true)) {
                startVpn("openvpn");
            } else {
                Intent intent = new Intent(this, XD_TUNNEL.class);
                intent.putExtra("action", "start");
                intent.putExtra("type", "xd_sh");
                intent.putExtra("which_vpn", "openvpn");
                this.startService(intent);
            }
        } else {
            if (!this.vpnType.equals("xd_tunnel")) {
                if (this.vpnType.equals("xd_ray")) {
                    if (!this.settings.prefs.getBoolean("global_enable_xd_ray", true)) {
                        startVpn("rayvpn");
                    } else {
                        Intent intent = new Intent(this, XD_TUNNEL.class);
                        intent.putExtra("action", "start");
                        intent.putExtra("type", "xd_tunnel");
                        intent.putExtra("which_vpn", "rayvpn");
                        this.startService(intent);
                    }
                } else {
                    startVpn("openvpn");
                }
            } else {
                if (!this.settings.prefs.getBoolean("global_enable_xd_tunnel", true)) {
                    startVpn("openvpn");
                } else {
                    Intent intent = new Intent(this, XD_TUNNEL.class);
                    intent.putExtra("action", "start");
                    intent.putExtra("type", "xd_tunnel");
                    intent.putExtra("which_vpn", "openvpn");
                    this.startService(intent);
                }
            }
        }
        // Cleared so that the poll's first tick stamps a fresh start time for this attempt.
        lastConnectTime = null;
        scheduleConnectTimeoutCheck();
    }

    /**
     * Last step of the splash text chain.
     */
    private void showInitSuccess() {
        typewriter.animateText(settings.translate("Success"));
    }

    /**
     * While connected, a country tap behaves like a connect-button tap instead of selecting.
     * Otherwise the row is selected and the list rebuilt so that the highlight moves.
     */
    private void onCountryClick(int position, ScrollView scrollView, JSONArray results, boolean localImages, View view) {
        if (isConnected()) {
            findViewById(R.id.Connection_VPN_Manager).callOnClick();
            return;
        }
        selectedCountry = position;
        populateCountries(scrollView, results, localImages);
    }

    /**
     * Shown only until accept_rules is saved, which either button does.
     */
    private void showRulesDialog() {
        if (settings.prefs.getBoolean("accept_rules", false)) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rules);
        dialog.setCancelable(true);
        dialog.findViewById(R.id.close_dialog).setOnClickListener(view -> onRulesClose(dialog, view));
        dialog.findViewById(R.id.BTN_submit).setOnClickListener(view -> onRulesSubmit(dialog, view));
        try {
            ((TextView) dialog.findViewById(R.id.accept_rules)).setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
        }
        BottomSheetBehavior.from(dialog.findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }

    /**
     * Second step of the splash text; after the same delay the chain shows Success.
     */
    private void showInitializing(int delay) {
        typewriter.animateText(settings.translate("Initializing") + " . . .");
        splashHandler.postDelayed(() -> showInitSuccess(), delay);
    }

    /**
     * Posted 10 s after the checker opens, so a stuck check can be closed.
     */
    private void showConnectionCloseButton() {
        this.connectionCheckDialog.findViewById(R.id.close_dialog).setVisibility(View.VISIBLE);
    }

    private void showRewardDialogOnUi() {
        runOnUiThread(() -> showRewardDialog());
    }

    /**
     * Splash style: content drawn under a transparent status bar with light icons.
     */
    private void applyFullscreenFlags() {
        clearFullscreenFlags();
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * First step of the splash text chain. For example, with a splash delay of 10000 ms each step
     * is 3333 ms long.
     */
    private void showGettingServers(int delay) {
        typewriter.animateText(settings.translate("Getting Servers") + " . . .");
        splashHandler.postDelayed(() -> showInitializing(delay), delay);
    }

    /**
     * The pending step that showConnectionChecker sets. Dismissing the checker fires
     * onCheckDialogDismiss, and the pending slot is cleared because this step has now run.
     */
    private void onConnected() {
        this.connectionCheckDialog.dismiss();
        if (isConnected()) {
            showStatusToast("success", 5000, this.settings.translate("CONNECTED"), this.settings.translate("Connected WorldWide"));
        }
        this.pendingRunnable = null;
        this.pendingHandlers = new ArrayList<>();
        this.pendingAdType = null;
    }

    /**
     * Initializes Mobile Ads once a FairBidUnitId has been received. The ready flag is set before
     * initialization completes, the callback always receives true, and loadAdMetadata also starts
     * the consent request.
     */
    private void initFairBid(InitCallback callback) {
        if (this.settings.prefs.getString("FairBidUnitId", "empty").equals("empty")) {
            return;
        }
        if (debugMode) {
            Toast.makeText(getApplicationContext(), "+++> FairBid initialize ...", Toast.LENGTH_SHORT).show();
        }
        this.fairBidReady = true;
        loadAdMetadata();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                callback.onInit(true);
            }
        });
    }

    /**
     * Retry after a failed splash restarts the whole process.
     */
    private void onRetryClick(View view) {
        restartApp();
    }

    /**
     * User abort while checking: stops every engine, removes the handler's pending posts
     * (close-button reveal and the delayed onConnected) and closes the sheet.
     */
    private void onCheckDialogClose(Handler handler, View view) {
        stopVpn();
        try {
            XD_TUNNEL.getInstance().stopTunnel();
        } catch (Exception e) {
        }
        handler.removeCallbacksAndMessages(null);
        this.connectionCheckDialog.dismiss();
    }

    /**
     * Reads the custom native ad settings saved by initialize; any failure leaves the view
     * unchanged.
     */
    private void loadNativeAd() {
        try {
            showCustomNativeAd(this.settings.prefs.getBoolean("show_custom_ads_native", false), this.settings.prefs.getString("CustomAds_native_url", ""), this.settings.prefs.getString("CustomAds_native_img", ""), this.settings.prefs.getString("NativeUnitId", "null"));
        } catch (Exception e) {
        }
    }

    /**
     * Leaves the splash only when server_list parses to a non-empty array; an empty or bad list
     * shows Error with a retry button. The native ad is chosen by VPN state, for example connected
     * with ShowIn_OpenApp_AdmobNative_VpnEnabled on. The splash connection is handed over unless
     * an ad is on screen, and the UI is redrawn from the engine state.
     */
    private void setupMainUi(boolean success) {
        serverCheck: {
            if (!this.settings.prefs.getString("server_list", "").equals("")) {
                try {
                    if (new JSONArray(this.settings.prefs.getString("server_list", "")).length() <= 0) {
                        break serverCheck;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break serverCheck;
                }
                animateSplashOut(this.splashLayout);
                if ((isConnected() || success) && this.settings.prefs.getBoolean("ShowIn_OpenApp_AdmobNative_VpnEnabled", false)
                        || (!isConnected() || !success) && this.settings.prefs.getBoolean("ShowIn_OpenApp_AdmobNative_VpnDisabled", false)) {
                    loadNativeAd();
                }
                // The flags are switched before stopVpn, so stopVpn sees connectingFromSplash and
                // only redraws as disconnected while the splash engine keeps running until the
                // user taps connect.
                if (this.splashVpn && !this.adShowing) {
                    this.splashVpn = false;
                    this.connectingFromSplash = true;
                    stopVpn();
                }
                fadeInLayout(this.mainLayout);
                setupVpnTypeButtons();
                if (isConnected()) {
                    setConnectedState();
                } else if (isVpnRunning()) {
                    setConnectingState();
                } else {
                    setDisconnectedState();
                }
                return;
            }
        }
        findViewById(R.id.BTN_TryAgain).setVisibility(View.VISIBLE);
        this.typewriter.setText(this.settings.translate("Error"));
        findViewById(R.id.BTN_TryAgain).setOnClickListener(view -> onRetryClick(view));
    }

    /**
     * Counts good checks in open_app. Every fifth one (5, 10, 15 and so on) asks for a rating
     * while the user has not rated and show_rate_dialog allows it; every other one offers the
     * reward sheet.
     */
    private void onCheckDialogDismiss(DialogInterface dialogInterface) {
        if (isConnected() && isVpnActive()) {
            settings.editor.putInt("open_app", settings.prefs.getInt("open_app", 0) + 1).apply();
            if (settings.prefs.getInt("open_app", 0) % 5 == 0 && !settings.prefs.getBoolean("rate", false) && settings.prefs.getBoolean("show_rate_dialog", true)) {
                showRateDialog();
            } else {
                showRewardDialogOnUi();
            }
        }
    }

    /**
     * Lets worker threads and listeners start an ad on the UI thread.
     */
    private void showAdOnUi(String type) {
        runOnUiThread(() -> showAdAfterInit(type));
    }

    /**
     * Any failure to reach the update service is only logged.
     */
    private void requestInAppUpdate() {
        this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> onAppUpdateInfo(info)).addOnFailureListener(err -> logUpdateError(err));
    }

    /**
     * progressRunning false makes the splash bar jump to 100% on its next tick; the main screen
     * appears one second later.
     */
    private void onSplashFinished(boolean success) {
        progressRunning = false;
        new Handler().postDelayed(() -> setupMainUi(success), 1000L);
    }

    /**
     * Holds onConnected for time_wait_progress_new_ac ms (default 60000) and asks for a second
     * Full_Ac ad 500 ms before that. Registering r as pending lets an ad impression run
     * onConnected early through retryConnectionAfterDelay.
     */
    private void onConnectionSuccess(Handler handler, Runnable r) {
        if (debugMode) {
            Toast.makeText(getApplicationContext(), "+++> connection success", Toast.LENGTH_SHORT).show();
        }
        showAdOnUi("Full_Ac");
        handler.postDelayed(r, settings.prefs.getInt("time_wait_progress_new_ac", 60000));
        showAdDelayed(settings.prefs.getInt("time_wait_progress_new_ac", 60000) - 500, "Full_Ac", false);
        pendingRunnable = r;
        pendingHandlers.add(handler);
        pendingAdType = "Full_Ac";
    }

    /**
     * Splash request for remote settings. Each retry takes the next host from getDomain, and when
     * the budget is used up the null domain stops the chain. The splash lasts time_wait_splash_new
     * ms, or time_wait_progress_new_bc when a splash connection or open-app ad is due. Its end is
     * registered as the pending step for Full_Bc, so that ad's impression ends the splash early.
     */
    private void initialize(String domain, boolean success) {
        if (domain == null) {
            return;
        }
        int delay = settings.prefs.getInt("time_wait_splash_new", 10000);
        // Splash-connect mode: nothing is connected, success is false, the backend allows it, and
        // VPN consent already exists.
        if (!isConnected() && !success && settings.prefs.getBoolean("splash_vpn", false) && isVpnPrepared()) {
            splashVpn = true;
            connectingFromSplash = true;
            delay = settings.prefs.getInt("time_wait_progress_new_bc", 10000);
        }
        if (isVpnActive() && settings.prefs.getInt("open_app", 0) > 1 && settings.prefs.getBoolean("ShowIn_OpenApp_AdmobInterstitial", false)) {
            delay = settings.prefs.getInt("time_wait_progress_new_bc", 10000);
        }
        startProgress(settings.prefs.getInt("time_wait_progress_new_bc", 10000), progressView, null, false);
        splashHandler.removeCallbacksAndMessages(null);
        splashTimeoutHandler.removeCallbacksAndMessages(null);
        // Three equal text steps; for example, a delay of 10000 gives 3333 ms per step.
        int stepDelay = delay / 3;
        splashHandler.postDelayed(() -> showGettingServers(stepDelay), 1000L);
        try {
            // A list that parses empty adds 2 s. An empty preference string throws instead, so the
            // first launch keeps the plain delay.
            if (new JSONArray(settings.prefs.getString("server_list", "")).length() <= 0) {
                delay += 2000;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Runnable runnable = () -> onSplashFinished(success);
        splashTimeoutHandler.postDelayed(runnable, delay);
        // Registers the splash end as the pending step, so an ad impression can bring it forward.
        pendingRunnable = runnable;
        pendingHandlers.add(splashTimeoutHandler);
        pendingAdType = "Full_Bc";
        String network = getNetworkName();
        Log.e("======>", domain);
        AndroidNetworking.post(domain).addBodyParameter("auth", getAuthToken()).addBodyParameter("command", "initialize").addBodyParameter("lang", settings.prefs.getString("lang", "en"))
                .addBodyParameter("package", getPackageName()).addBodyParameter("version", String.valueOf(appVersionCode)).addBodyParameter("network", network).addBodyParameter("username", getAndroidId())
                .setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
            private void retryAfterError(ANError anError, boolean retrySuccess) {
                Log.e("#####->", "Error AnError: " + anError.getErrorCode() + " | " + anError.getErrorDetail());
                MainActivity.this.initialize(MainActivity.this.getDomain(false), retrySuccess);
            }

            private void showBeforeConnectAd() {
                MainActivity.this.showAdOnUi("Full_Bc");
            }

            private void onAdsInitialized(boolean initialized) {
                new Handler().postDelayed(() -> showBeforeConnectAd(), 2000L);
            }

            private void showServerMessage(JSONObject object, boolean retrySuccess) {
                try {
                    Toast.makeText(MainActivity.this.getApplicationContext(), object.getString("body"), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MainActivity.this.initialize(MainActivity.this.getDomain(false), retrySuccess);
            }

            private void retryAfterException(boolean retrySuccess, Exception e) {
                MainActivity.this.initialize(MainActivity.this.getDomain(false), retrySuccess);
                Log.e("#####->", "Error Domain: " + e);
            }

            @Override
            public void onResponse(String response) {
                Log.e("====>", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // On success the response replaces almost all remote settings in preferences.
                    // A missing key throws, and the catch below schedules another initialize with
                    // the next host.
                    if (object.getString("result").equals("success")) {
                        settings.editor.putString("last_network", network).apply();
                        Log.e("#####->", "SUCCESS INITIALIZE");
                        // A backend answer frees the getDomain budget.
                        domainRetries = 0;
                        settings.editor.putString("server_list", object.getJSONArray("server_list").toString()).apply();
                        JSONObject jsonObject = object.getJSONArray("admob_list").getJSONObject(0);
                        settings.editor.putString("AppUnitId", jsonObject.getString("AppUnitId")).apply();
                        settings.editor.putString("InterstitialUnitId", jsonObject.getString("InterstitialUnitId")).apply();
                        settings.editor.putString("NativeUnitId", jsonObject.getString("NativeUnitId")).apply();
                        settings.editor.putString("AppodealUnitId", jsonObject.getString("AppodealUnitId")).apply();
                        settings.editor.putString("FairBidUnitId", jsonObject.getString("FairBidUnitId")).apply();
                        settings.editor.putString("FairBidUnitId_bc", jsonObject.getString("FairBidUnitId_bc")).apply();
                        settings.editor.putString("FairBidUnitId_ac", jsonObject.getString("FairBidUnitId_ac")).apply();
                        settings.editor.putString("FairBidUnitId_dc", jsonObject.getString("FairBidUnitId_dc")).apply();
                        settings.editor.putString("FairBidUnitId_spl", jsonObject.getString("FairBidUnitId_spl")).apply();
                        settings.editor.putString("FairBidUnitId_reward", jsonObject.getString("FairBidUnitId_reward")).apply();
                        settings.editor.putString("FairBidUnitId_banner", jsonObject.getString("FairBidUnitId_banner")).apply();
                        settings.editor.putBoolean("global_enable_xd_tunnel", object.getBoolean("global_enable_xd_tunnel")).apply();
                        settings.editor.putBoolean("global_enable_xd_sh", object.getBoolean("global_enable_xd_sh")).apply();
                        settings.editor.putBoolean("global_enable_xd_ray", object.getBoolean("global_enable_xd_ray")).apply();
                        settings.editor.putBoolean("show_rate_dialog", object.getBoolean("show_rate_dialog")).apply();
                        settings.editor.putString("default_protocol", object.getString("default_protocol")).apply();
                        settings.editor.putString("country_check_url", object.getString("country_check_url")).apply();
                        settings.editor.putInt("time_delay_splash_start", object.getInt("time_delay_splash_start")).apply();
                        settings.editor.putString("country_check_condition", object.getString("country_check_condition")).apply();
                        settings.editor.putBoolean("check_connection_after_connect", object.getBoolean("check_connection_after_connect")).apply();
                        settings.editor.putString("url_connection_after_connect", object.getString("url_connection_after_connect")).apply();
                        settings.editor.putBoolean("SnowViewEnable", object.getBoolean("SnowViewEnable")).apply();
                        if (object.getBoolean("SnowViewEnable")) {
                            snowView.setVisibility(View.VISIBLE);
                        } else {
                            snowView.setVisibility(View.GONE);
                        }
                        settings.editor.putBoolean("Show_Ads_OnResume", object.getBoolean("Show_Ads_OnResume")).apply();
                        settings.editor.putBoolean("Max_Show_Ads", object.getBoolean("Max_Show_Ads")).apply();
                        settings.editor.putBoolean("enable_FairBid_reward", object.getBoolean("enable_FairBid_reward")).apply();
                        settings.editor.putString("ping_type", object.getString("ping_type")).apply();
                        settings.editor.putString("ping_pattern", object.getString("ping_pattern")).apply();
                        settings.editor.putInt("wait_ping", object.getInt("wait_ping")).apply();
                        // An empty VpnType takes the server default, and force_default_protocol,
                        // unless it is "null", overrides any saved choice.
                        if (settings.prefs.getString("VpnType", "").equals("")) {
                            settings.editor.putString("VpnType", object.getString("default_protocol")).apply();
                        }
                        if (!object.getString("force_default_protocol").equals("null")) {
                            settings.editor.putString("VpnType", object.getString("force_default_protocol")).apply();
                        }
                        if (settings.prefs.getString("VpnType", "xd_sh").equals("xd_sh")) {
                            vpnTypeGroup.check(R.id.XD_SH_RadioBtn);
                        } else if (settings.prefs.getString("VpnType", "xd_sh").equals("xd_ray")) {
                            vpnTypeGroup.check(R.id.XD_RAY_RadioBtn);
                        } else {
                            vpnTypeGroup.check(R.id.XD_TUNNEL_RadioBtn);
                        }
                        // Runs after VpnType is settled, so a protocol that is no longer enabled
                        // is replaced by default_protocol.
                        setupVpnTypeButtons();
                        settings.editor.putBoolean("mXDBlockIPV4", object.getBoolean("mXDBlockIPV4")).apply();
                        settings.editor.putBoolean("mXDBlockIPV6", object.getBoolean("mXDBlockIPV6")).apply();
                        settings.editor.putString("lang_content", object.getJSONObject("lang_content").toString()).apply();
                        settings.editor.putString("lang_list", String.valueOf(object.getJSONArray("lang_list"))).apply();
                        settings.editor.putInt("wait_switch_ads", object.getInt("wait_switch_ads")).apply();
                        try {
                            settings.setLanguageContent(new JSONObject(settings.prefs.getString("lang_content", "")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The language list can only open on the first successful start, because
                        // Language_chosen is saved before the check.
                        if (!settings.prefs.getBoolean("Language_chosen", false)) {
                            settings.editor.putBoolean("Language_chosen", true).apply();
                            if (object.getBoolean("ShowLangList_WhenOpenAppFirstTime")) {
                                settings.showLanguageDialog();
                            }
                        }
                        settings.editor.putBoolean("ShowIn_OpenApp_AdmobInterstitial", jsonObject.getBoolean("ShowIn_OpenApp_AdmobInterstitial")).apply();
                        settings.editor.putBoolean("ShowIn_OpenApp_AdmobInterstitial_VpnDisabled", jsonObject.getBoolean("ShowIn_OpenApp_AdmobInterstitial_VpnDisabled")).apply();
                        settings.editor.putBoolean("ShowIn_OpenApp_AdmobInterstitial_VpnEnabled", jsonObject.getBoolean("ShowIn_OpenApp_AdmobInterstitial_VpnEnabled")).apply();
                        settings.editor.putBoolean("ShowIn_OpenApp_AdmobNative_VpnDisabled", jsonObject.getBoolean("ShowIn_OpenApp_AdmobNative_VpnDisabled")).apply();
                        settings.editor.putBoolean("ShowIn_OpenApp_AdmobNative_VpnEnabled", jsonObject.getBoolean("ShowIn_OpenApp_AdmobNative_VpnEnabled")).apply();
                        settings.editor.putBoolean("ShowIn_ClickConnect_AdmobInterstitial", jsonObject.getBoolean("ShowIn_ClickConnect_AdmobInterstitial")).apply();
                        settings.editor.putBoolean("ShowIn_ClickDisConnect_AdmobInterstitial", jsonObject.getBoolean("ShowIn_ClickDisConnect_AdmobInterstitial")).apply();
                        settings.editor.putBoolean("ShowIn_Connecting_AdmobInterstitial", jsonObject.getBoolean("ShowIn_Connecting_AdmobInterstitial")).apply();
                        settings.editor.putBoolean("ShowIn_DisConnecting_AdmobInterstitial", jsonObject.getBoolean("ShowIn_DisConnecting_AdmobInterstitial")).apply();
                        settings.editor.putInt("max_count_run_onresume", object.getInt("max_count_run_onresume")).apply();
                        settings.editor.putBoolean("force_stop_other_vpn", object.getBoolean("force_stop_other_vpn")).apply();
                        settings.editor.putInt("time_wait_splash_new", object.getInt("time_wait_splash_new")).apply();
                        settings.editor.putInt("time_wait_progress_new_bc", object.getInt("time_wait_progress_new_bc")).apply();
                        settings.editor.putInt("time_wait_progress_new_ac", object.getInt("time_wait_progress_new_ac")).apply();
                        settings.editor.putInt("time_wait_progress_new_dc", object.getInt("time_wait_progress_new_dc")).apply();
                        settings.editor.putInt("time_wait_progress_new_rw", object.getInt("time_wait_progress_new_rw")).apply();
                        settings.editor.putBoolean("splash_vpn", object.getBoolean("splash_vpn")).apply();
                        settings.editor.putBoolean("premium", object.getBoolean("premium")).apply();
                        settings.editor.putBoolean("premium", true).apply();
                        settings.editor.putString("referral_code", object.getString("referral_code")).apply();
                        settings.editor.putString("referral_count", object.getString("referral_count")).apply();
                        settings.editor.putString("referral_need", object.getString("referral_need")).apply();
                        settings.editor.putBoolean("is_referral", object.getBoolean("is_referral")).apply();
                        settings.editor.putString("is_referral_by", object.getString("is_referral_by")).apply();
                        settings.editor.putBoolean("loop_check_show", object.getBoolean("loop_check_show")).apply();
                        settings.editor.putBoolean("Enable_AdmobOpenApp", jsonObject.getBoolean("Enable_AdmobOpenApp")).apply();
                        settings.editor.putString("AppOpenUnitId", jsonObject.getString("AppOpenUnitId")).apply();
                        settings.editor.putBoolean("show_custom_ads", object.getBoolean("show_custom_ads")).apply();
                        settings.editor.putString("CustomAds_full_url", object.getString("CustomAds_full_url")).apply();
                        settings.editor.putString("CustomAds_full_img", object.getString("CustomAds_full_img")).apply();
                        settings.editor.putString("CustomAds_full_id", object.getString("CustomAds_full_id")).apply();
                        settings.editor.putString("notification", object.getString("notification")).apply();
                        settings.editor.putBoolean("ShowAds_WhenVpnDisabled", object.getBoolean("ShowAds_WhenVpnDisabled")).apply();
                        // Runs before the remaining keys are stored, so an update prompt can
                        // appear while the splash is still up.
                        checkForUpdate(object.getInt("last_version"), object.getBoolean("update_force"), object.getString("update_url"));
                        settings.editor.putBoolean("show_custom_ads_native", object.getBoolean("show_custom_ads_native")).apply();
                        settings.editor.putString("CustomAds_native_img", object.getString("CustomAds_native_img")).apply();
                        settings.editor.putString("CustomAds_native_url", object.getString("CustomAds_native_url")).apply();
                        settings.editor.putString("share_content", object.getString("share_content")).apply();
                        settings.editor.putString("share_url", object.getString("share_url")).apply();
                        settings.editor.putString("support_url", object.getString("support_url")).apply();
                        settings.editor.putBoolean("enable_ads_open_iran_ip", object.getBoolean("enable_ads_open_iran_ip")).commit();
                        if (settings.prefs.getBoolean("enable_ads_open_iran_ip", false)) {
                            initFairBid(initialized -> onAdsInitialized(initialized));
                        }
                        settings.editor.putString("privacy_url", object.getString("privacy_url")).apply();
                        // An open message is shown once per distinct text, and only on launches
                        // whose open_main_app count is divisible by 3 (3, 6, 9 and so on).
                        if (!object.getString("open_message").equals("empty")
                                && settings.prefs.getInt("open_main_app", 1) % 3 == 0
                                && !settings.prefs.getString("last_open_message", "").equals(object.getString("open_message"))) {
                            showMessageDialog(object.getString("open_message"));
                            settings.editor.putString("last_open_message", object.getString("open_message")).apply();
                        }
                        settings.translateViews(findViewById(R.id.parent));
                        Picasso.get().load(getLangImage()).resize(100, 100).into((ImageView) findViewById(R.id.IMG_Language));
                        // Same condition as the splash-connect decision above: any running engine
                        // is cleared and a splash-only server is drawn.
                        if (!isConnected() && !success && settings.prefs.getBoolean("splash_vpn", false) && isVpnPrepared()) {
                            stopVpn();
                            startConnectFlow();
                        }
                    } else {
                        // The backend refused: its body is shown as a toast, then the next host is
                        // tried after 1 s.
                        progressView.setVisibility(View.GONE);
                        new Handler().postDelayed(() -> showServerMessage(object, success), 1000L);
                        Log.e("#####->", "Error Domain");
                    }
                } catch (Exception e) {
                    progressView.setVisibility(View.GONE);
                    new Handler().postDelayed(() -> retryAfterException(success, e), 1000L);
                }
                // Runs after every response, success or not, so the consent request repeats with
                // each answer.
                loadAdMetadata();
            }

            @Override
            public void onError(ANError anError) {
                // Network failure: the next host is tried after 1 s; getDomain ends the chain
                // after six tries.
                progressView.setVisibility(View.GONE);
                new Handler().postDelayed(() -> retryAfterError(anError, success), 1000L);
            }
        });
    }

    /**
     * Runs when the activity stops being in front (from onDestroy and the pause timer task). A
     * connect left in progress is stopped once open_app exceeds 2, an open checker is torn down
     * unless an ad covers it, and a splash connection ends the process unless an ad or permission
     * screen explains the absence.
     */
    final void handleAppClosed() {
        if (this.activityState.equals("resume")) {
            return;
        }
        if (this.connectionState.equals("connecting") && this.settings.prefs.getInt("open_app", 0) > 2) {
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception exception) {
            }
        }
        if (this.connectionCheckDialog != null && this.connectionCheckDialog.isShowing()) {
            Log.e("------>", this.adShowing + "::::");
            if (!this.adShowing) {
                stopVpn();
                try {
                    XD_TUNNEL.getInstance().stopTunnel();
                } catch (Exception exception) {
                }
                try {
                    this.connectionCheckDialog.dismiss();
                } catch (Exception exception) {
                }
                hideToastLayout();
            }
        }
        if ((this.splashVpn || this.connectingFromSplash) && !this.adShowing && !this.awaitingPermission) {
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception exception) {
            }
            Runtime.getRuntime().exit(0);
        }
        if (this.adShowing) {
            this.adShowing = false;
        }
    }

    /**
     * Copies the referral code shown in the premium sheet to the clipboard.
     */
    private void copyReferralCode(TextView codeText, View view) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", codeText.getText().toString()));
        this.settings.showToast(this.settings.translate("Copied"));
    }

    /**
     * Any response counts as a working connection; the body is not read.
     */
    private void onRealConnectionResponse(Runnable r, String response) {
        mainHandler.post(r);
    }

    /**
     * Shows the referral code, the progress as referral_count / referral_need, and the entry
     * field. Once the user has been referred, the field shows the referrer and is locked with its
     * send button.
     */
    private void showPremiumDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_premium);
        dialog.setCancelable(true);
        TextView btnCopy = dialog.findViewById(R.id.TXT_referral_code);
        btnCopy.setText(this.settings.prefs.getString("referral_code", "try again later"));
        ((TextView) dialog.findViewById(R.id.txt_referral_count)).setText(this.settings.prefs.getString("referral_count", "0") + " / " + this.settings.prefs.getString("referral_need", "0"));
        btnCopy.setOnClickListener(view -> copyReferralCode(btnCopy, view));
        ImageView btnSend = dialog.findViewById(R.id.btn_send);
        EditText editText = dialog.findViewById(R.id.edt_referral);
        if (this.settings.prefs.getBoolean("is_referral", false)) {
            editText.setText(this.settings.prefs.getString("is_referral_by", ""));
            editText.setEnabled(false);
            editText.setAlpha(0.7F);
            btnSend.setEnabled(false);
            btnSend.setAlpha(0.7F);
        }
        dialog.findViewById(R.id.BTN_share).setOnClickListener(this::shareReferral);
        dialog.findViewById(R.id.BTN_privacy).setOnClickListener(this::openPrivacy);
        btnSend.setOnClickListener(view -> submitReferral(editText, btnSend, view));
        this.settings.translateViews(dialog.findViewById(R.id.parent));
        dialog.show();
    }

    /**
     * Delays the pending step by 2 s so the ad can take the screen first.
     */
    final void retryConnectionAfterDelay() {
        new Handler().postDelayed(() -> retryPendingRunnables(), 2000L);
    }

    /**
     * Shares the referral code with the store link through the system chooser.
     */
    private void shareReferral(View view) {
        Intent i = new Intent(Intent.ACTION_SEND);
        String shareBodyText = "Please Enter My Ref Code: " + settings.prefs.getString("referral_code", "")
                + "\n===\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        startActivity(Intent.createChooser(i, getString(R.string.app_name)));
    }

    /**
     * Failure and timeout both run the fail task on the main handler.
     */
    private void onRealConnectionFail(Runnable failRunnable, VolleyError error) {
        mainHandler.post(failRunnable);
        Log.e("000000000000000000>", error + ":");
    }

    /**
     * Decrypts a server's V2Ray link in two layers, first CryptoUtils.decrypt with strings from
     * Secrets, then decodeConfig, and stores it as last_ray_config. A link that fails to decode
     * restarts the app.
     */
    private void saveRayConfig(String config) {
        Secrets s = new Secrets();
        String key = CryptoUtils.decrypt(s.getc5c3b6f1606c45e7462a4fb4babec5f1(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + "." + s.getfc96fdf7c6c6fa130dfdbc406b26e68a(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + "." + s.get294ef20e05970de0c3cecab7e7456f65(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")), config, s.getfb39e04e45558c0481b428be4277f04c(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + "." + s.getf592b0b72720d22def62f7f174831e74(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + "." + s.get0907a9e8d3d05cafbb0ed6e92b26a932(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")));
        String rayConfig;
        try {
            rayConfig = decodeConfig(key);
        } catch (Exception ex) {
            getInstance().restartApp();
            return;
        }
        settings.editor.putString("last_ray_config", rayConfig).apply();
    }

    /**
     * Lifts the banner slightly, then drops it off screen and hides it; it mirrors the entry
     * animation in showStatusToast.
     */
    private void animateToastOut() {
        this.toastLayout.animate().translationY(-100.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animationUp) {
                MainActivity.this.toastLayout.animate().translationY(500.0F).setDuration(200L)
                        .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animationDown) {
                        MainActivity.this.toastLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Opens privacy_url in a browser, falling back to a default link.
     */
    private void openPrivacy(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.settings.prefs.getString("privacy_url", "https://google.com"))));
    }

    /**
     * Optional check after connect: a GET to url_connection_after_connect with a 5 s timeout and
     * one retry. Any response runs r, while an error or a failure to build the request runs
     * failRunnable.
     */
    private void checkRealConnection(Runnable r, Runnable failRunnable) {
        try {
            String url = settings.prefs.getString("url_connection_after_connect", "https://google.com");
            if (this.debugMode) {
                Toast.makeText(getApplicationContext(), "+++> check real connection ...", Toast.LENGTH_SHORT).show();
            }
            Request<String> stringRequest = new StringRequest(Request.Method.GET, url, response -> onRealConnectionResponse(r, response),
                    error -> onRealConnectionFail(failRunnable, error));
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            mainHandler.post(failRunnable);
        }
    }

    /**
     * Sends the entered code with the submit_referral command. RequestCallback receives the result
     * with the field and button and handles the loading state.
     */
    private void submitReferral(EditText editText, ImageView imageView, View view) {
        try {
            this.settings.showLoading(true);
            AndroidNetworking.post(getDomain(false)).addBodyParameter("auth", getAuthToken()).addBodyParameter("command", "submit_referral").addBodyParameter("package", getPackageName()).addBodyParameter("version", String.valueOf(appVersionCode)).addBodyParameter("username", getAndroidId()).addBodyParameter("referral", editText.getText().toString()).setPriority(Priority.LOW).build().getAsJSONObject(new RequestCallback(this, editText, imageView));
        } catch (Exception e) {
        }
    }

    /**
     * Opens after every connect (outside splash). It saves the server ip as real_ip, reveals a
     * close button after 10 s, and registers onConnected as the pending step. After 1 s, or after
     * the real-connection check when check_connection_after_connect is on, onConnectionSuccess
     * starts the ad-timed wait; a failed check runs ConnectionErrorTask.
     */
    private void showConnectionChecker() {
        if (isFinishing()) {
            return;
        }
        try {
            if (this.connectionCheckDialog != null && this.connectionCheckDialog.isShowing()) {
                this.connectionCheckDialog.dismiss();
            }
        } catch (Exception e) {
        }
        this.connectionCheckDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        this.connectionCheckDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.connectionCheckDialog.setContentView(R.layout.connection_checker_dialog_bottom);
        this.connectionCheckDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.connectionCheckDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        Handler handler = new Handler();
        handler.postDelayed(() -> showConnectionCloseButton(), 10000L);
        // Every pending step posted to this handler is removed by the close button.
        Runnable r = this.pendingRunnable = () -> onConnected();
        this.pendingHandlers.add(handler);
        this.pendingAdType = "Full_Ac";
        this.settings.editor.putString("real_ip", this.currentIp).apply();
        this.connectionCheckDialog.findViewById(R.id.close_dialog).setOnClickListener(view -> onCheckDialogClose(handler, view));
        this.connectionCheckDialog.setOnDismissListener(dialogInterface -> onCheckDialogDismiss(dialogInterface));
        this.settings.translateViews(this.connectionCheckDialog.findViewById(R.id.parent));
        this.connectionCheckDialog.show();
        // Full-screen size is applied only after show, because the window attributes are copied
        // before the dialog is visible.
        this.connectionCheckDialog.getWindow().setAttributes(layoutParams);
        startProgress(this.settings.prefs.getInt("time_wait_progress_new_ac", 60000),
                this.connectionCheckDialog.findViewById(R.id.custom_progressbar), this.connectionCheckDialog, true);
        Runnable success = () -> onConnectionSuccess(handler, r);
        Runnable fail = new ConnectionErrorTask(this);
        if (settings.prefs.getBoolean("check_connection_after_connect", false)) {
            new Handler().postDelayed(() -> checkRealConnection(success, fail), 2000L);
        } else {
            mainHandler.postDelayed(success, 1000L);
        }
    }

    /**
     * Polls every 2.5 s while connectionState is "connecting" and stops by itself once it changes.
     * The first tick stamps the start; a timeout occurs after 20 s, or 10 s in splash mode.
     * Started at t=0, stamped at 2.5 s, it times out at 22.5 s (12.5 s in splash). A timeout stops
     * everything, warns, reports the ip and releases a pending ad step.
     */
    private void scheduleConnectTimeoutCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.connectionState.equals("connecting")) {
                    Date startTime = MainActivity.lastConnectTime;
                    if (startTime == null) {
                        MainActivity.lastConnectTime = new Date();
                    } else if (MainActivity.secondsBetween(startTime, new Date()) >= 20
                            || MainActivity.secondsBetween(MainActivity.lastConnectTime, new Date()) >= 10 && MainActivity.this.splashVpn) {
                        if (MainActivity.this.debugMode) {
                            Toast.makeText(MainActivity.this.getApplicationContext(), "Timeout Connect to server", Toast.LENGTH_LONG).show();
                        }
                        MainActivity.this.connectingFromSplash = false;
                        MainActivity.this.stopVpn();
                        try {
                            XD_TUNNEL.getInstance().stopTunnel();
                        } catch (Exception e) {
                        }
                        MainActivity.this.setDisconnectedState();
                        MainActivity.lastConnectTime = null;
                        // The host rotation starts again from the first entry on the next backend
                        // call.
                        MainActivity.this.ipHostIndex = 0;
                        MainActivity.this.showStatusToast("warning", 5000, MainActivity.this.settings.translate("ERROR"),
                                MainActivity.this.settings.translate("Try Again Click Connect"));
                        try {
                            // Reports the failing server ip to the backend. The call uses a
                            // getDomain slot, which the backend's answer frees again.
                            AndroidNetworking.post(MainActivity.this.getDomain(false)).addBodyParameter("auth", MainActivity.this.getAuthToken())
                                    .addBodyParameter("command", "err_ip").addBodyParameter("package", MainActivity.this.getPackageName())
                                    .addBodyParameter("version", String.valueOf(MainActivity.appVersionCode)).addBodyParameter("username", MainActivity.this.getAndroidId())
                                    .addBodyParameter("ip", MainActivity.this.currentIp).setPriority(Priority.LOW).build().getAsString(new StringRequestListener() {
                                @Override
                                public void onError(ANError anError) {
                                }

                                @Override
                                public void onResponse(String response) {
                                    MainActivity.this.domainRetries = 0;
                                }
                            });
                        } catch (Exception e) {
                        }
                        if (MainActivity.this.pendingRunnable != null && MainActivity.this.pendingHandlers.size() > 0
                                && MainActivity.this.pendingAdType != null) {
                            MainActivity.this.progressRunning = false;
                            MainActivity.this.retryConnectionAfterDelay();
                        }
                    }
                    // Rescheduled on every tick; after a timeout the state is "disconnected", so
                    // the next tick ends the poll.
                    MainActivity.this.scheduleConnectTimeoutCheck();
                }
            }
        }, 2500L);
    }

    /**
     * Shows an already loaded ad without extra delay; adLoaded is not used.
     */
    private void requestAd(String type, boolean adLoaded) {
        showInterstitialOnUi(0, type, adLoaded);
    }

    private void dismissDisconnect(View view) {
        this.disconnectDialog.dismiss();
    }

    /**
     * Asks the User Messaging Platform for the current consent state; on success loadConsentForm
     * shows the form if one is required.
     */
    private void requestConsentInfo() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        this.consentInfo = UserMessagingPlatform.getConsentInformation(this);
        this.consentInfo.requestConsentInfoUpdate(this, params, () -> loadConsentForm(), error -> logConsentError(error));
    }

    /**
     * The delay runs on a new main-thread handler.
     */
    private void postRequestAd(String type, boolean adLoaded, int delay) {
        new Handler().postDelayed(() -> requestAd(type, adLoaded), delay);
    }

    /**
     * End of the disconnect countdown. In the foreground it stops everything and closes the sheet;
     * in the background it only queues the work for onResume. The pending slot is cleared in both
     * cases.
     */
    private void onDisconnectTimeout() {
        if (this.activityState.equals("resume")) {
            this.disconnectQueued = false;
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception e) {
            }
            setDisconnectedState();
            this.disconnectDialog.dismiss();
        } else {
            this.disconnectQueued = true;
        }
        this.pendingRunnable = null;
        this.pendingHandlers = new ArrayList<>();
        this.pendingAdType = null;
    }

    /**
     * Requires interstitialAd to be set. Dismissal frees the ad and hands over a splash connection
     * or a pending connect. Impression and showed may both schedule a retry of the pending step;
     * the second run finds an empty list and does nothing. Each show and show failure is reported
     * to the backend.
     */
    final void setupInterstitialCallbacks() {
        this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                Log.d("===>", "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("===>", "Ad dismissed fullscreen content.");
                MainActivity.this.interstitialAd = null;
                MainActivity.this.adShowing = false;
                if (MainActivity.this.splashVpn) {
                    MainActivity.this.splashVpn = false;
                    MainActivity.this.connectingFromSplash = true;
                    MainActivity.this.stopVpn();
                }
                if (MainActivity.this.adPending) {
                    MainActivity.this.adPending = false;
                    MainActivity.this.stopVpn();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.e("===>", "Ad failed to show fullscreen content.");
                MainActivity.this.interstitialAd = null;
                MainActivity.this.sendAdCondition("onShowFailure");
            }

            @Override
            public void onAdImpression() {
                Log.d("===>", "Ad recorded an impression.");
                MainActivity.this.adShowing = true;
                Log.e("==============>", String.valueOf(MainActivity.this.pendingRunnable) + " | " + String.valueOf(MainActivity.this.pendingHandlers) + " | " + MainActivity.this.pendingAdType);
                if (MainActivity.this.pendingRunnable != null && MainActivity.this.pendingHandlers.size() > 0 && MainActivity.this.pendingAdType != null) {
                    MainActivity.this.progressRunning = false;
                    MainActivity.this.retryConnectionAfterDelay();
                }
                MainActivity.this.sendAdCondition("onShow");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("===>", "Ad showed fullscreen content.");
                MainActivity.this.adShowing = true;
                Log.e("==============>", String.valueOf(MainActivity.this.pendingRunnable) + " | " + String.valueOf(MainActivity.this.pendingHandlers) + " | " + MainActivity.this.pendingAdType);
                if (MainActivity.this.pendingRunnable != null && MainActivity.this.pendingHandlers.size() > 0 && MainActivity.this.pendingAdType != null) {
                    MainActivity.this.progressRunning = false;
                    MainActivity.this.retryConnectionAfterDelay();
                }
                MainActivity.this.sendAdCondition("onShow");
            }
        });
    }

    /**
     * An available update (if a flexible update is allowed) and an update already in progress
     * both start the flow.
     */
    private void onAppUpdateInfo(AppUpdateInfo updateInfo) {
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                || updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startInAppUpdate(updateInfo);
        }
    }

    /**
     * Only acts while connected. It turns the sheet into a non-cancelable countdown of
     * time_wait_progress_new_dc ms (default 60000), requests a Full_Dc ad now and again 500 ms
     * before the end, and registers onDisconnectTimeout as the pending step so an ad impression
     * can end it early.
     */
    private void confirmDisconnect(View view) {
        if (isConnected()) {
            showAdOnUi("Full_Dc");
            Handler handler = new Handler();
            Runnable r = () -> onDisconnectTimeout();
            handler.postDelayed(r, this.settings.prefs.getInt("time_wait_progress_new_dc", 60000));
            showAdDelayed(this.settings.prefs.getInt("time_wait_progress_new_dc", 60000) - 500, "Full_Dc", false);
            this.pendingRunnable = r;
            this.pendingHandlers.add(handler);
            this.pendingAdType = "Full_Dc";
            this.disconnectDialog.setCancelable(false);
            this.disconnectDialog.findViewById(R.id.bt_ok).setVisibility(View.GONE);
            this.disconnectDialog.findViewById(R.id.bt_no).setVisibility(View.GONE);
            ((TextView) this.disconnectDialog.findViewById(R.id.del_title_txt)).setText(this.settings.translate("Disconnecting"));
            this.disconnectDialog.findViewById(R.id.custom_progressbar).setVisibility(View.VISIBLE);
            startProgress(this.settings.prefs.getInt("time_wait_progress_new_dc", 60000),
                    this.disconnectDialog.findViewById(R.id.custom_progressbar), this.disconnectDialog, true);
            this.disconnectDialog.findViewById(R.id.disconnect_alert).setVisibility(View.GONE);
        }
    }

    /**
     * Same behaviour as setupInterstitialCallbacks, attached to splashAd.
     */
    final void setupSplashCallbacks() {
        this.splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                Log.d("===>", "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("===>", "Ad dismissed fullscreen content.");
                MainActivity.this.splashAd = null;
                MainActivity.this.adShowing = false;
                if (MainActivity.this.splashVpn) {
                    MainActivity.this.splashVpn = false;
                    MainActivity.this.connectingFromSplash = true;
                    MainActivity.this.stopVpn();
                }
                if (MainActivity.this.adPending) {
                    MainActivity.this.adPending = false;
                    MainActivity.this.stopVpn();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.e("===>", "Ad failed to show fullscreen content.");
                MainActivity.this.splashAd = null;
                MainActivity.this.sendAdCondition("onShowFailure");
            }

            @Override
            public void onAdImpression() {
                Log.d("===>", "Ad recorded an impression.");
                MainActivity.this.adShowing = true;
                Log.e("==============>", String.valueOf(MainActivity.this.pendingRunnable) + " | " + String.valueOf(MainActivity.this.pendingHandlers) + " | " + MainActivity.this.pendingAdType);
                if (MainActivity.this.pendingRunnable != null && MainActivity.this.pendingHandlers.size() > 0 && MainActivity.this.pendingAdType != null) {
                    MainActivity.this.progressRunning = false;
                    MainActivity.this.retryConnectionAfterDelay();
                }
                MainActivity.this.sendAdCondition("onShow");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("===>", "Ad showed fullscreen content.");
                MainActivity.this.adShowing = true;
                Log.e("==============>", String.valueOf(MainActivity.this.pendingRunnable) + " | " + String.valueOf(MainActivity.this.pendingHandlers) + " | " + MainActivity.this.pendingAdType);
                if (MainActivity.this.pendingRunnable != null && MainActivity.this.pendingHandlers.size() > 0 && MainActivity.this.pendingAdType != null) {
                    MainActivity.this.progressRunning = false;
                    MainActivity.this.retryConnectionAfterDelay();
                }
                MainActivity.this.sendAdCondition("onShow");
            }
        });
    }

    private static void logUpdateError(Exception err) {
        Log.e("===========>", err.toString());
    }

    private void dismissDisconnectDialog(View view) {
        this.disconnectDialog.dismiss();
    }

    /**
     * Requires rewardAd to be set. Dismissal without the success text counts as an unfinished view
     * and asks the user to try again; a show failure frees the ad and, if the sheet is open,
     * allows a retry.
     */
    final void setupRewardCallbacks() {
        this.rewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                Log.d("===>", "Ad was clicked.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("===>", "Ad dismissed fullscreen content.");
                // The title holds the success text only after onUserEarnedReward in showRewardAd,
                // so it tells a finished view from an early close.
                if (!MainActivity.this.rewardTitle.getText().toString().equals(MainActivity.this.settings.translate("SUCCESS - Your Speed Increased"))) {
                    MainActivity.this.rewardOkButton.setEnabled(true);
                    MainActivity.this.rewardOkButton.setAlpha(1.0F);
                    MainActivity.this.rewardOkButton.setText(MainActivity.this.settings.translate("Try Again"));
                    MainActivity.this.rewardTitle.setText(MainActivity.this.settings.translate("Error - You must wait until end ADS"));
                    MainActivity.this.rewardIcon.setImageResource(R.drawable.disconnect_icon_alert);
                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.settings.translate("Error - You must wait until end ADS"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.e("===>", "Ad failed to show fullscreen content.");
                MainActivity.this.rewardAd = null;
                if (!MainActivity.this.activityVisible) {
                    return;
                }
                if (MainActivity.this.rewardDialog != null && MainActivity.this.rewardDialog.isShowing()) {
                    MainActivity.this.rewardOkButton.setEnabled(true);
                    MainActivity.this.rewardOkButton.setAlpha(1.0F);
                    MainActivity.this.rewardOkButton.setText(MainActivity.this.settings.translate("Try Again"));
                    MainActivity.this.rewardTitle.setText(MainActivity.this.settings.translate("Ads Not Found - Try Again"));
                }
            }

            @Override
            public void onAdImpression() {
                Log.d("===>", "Ad recorded an impression.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("===>", "Ad showed fullscreen content.");
            }
        });
    }

    /**
     * Removes every post on each registered handler, including unrelated ones such as the
     * checker's 10 s close-button reveal, and posts the pending step once per handler with no
     * delay. The slot is then cleared.
     */
    final void retryPendingRunnables() {
        for (int i = 0; i < this.pendingHandlers.size(); i++) {
            this.pendingHandlers.get(i).removeCallbacksAndMessages(null);
            this.pendingHandlers.get(i).postDelayed(this.pendingRunnable, 0L);
        }
        this.pendingRunnable = null;
        this.pendingHandlers = new ArrayList<>();
        this.pendingAdType = null;
    }

    /**
     * Confirm starts confirmDisconnect's countdown; close and no simply dismiss.
     */
    private void showDisconnectDialog() {
        this.disconnectDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        this.disconnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.disconnectDialog.setContentView(R.layout.dialog_disconnec_ask);
        this.disconnectDialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.disconnectDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.disconnectDialog.findViewById(R.id.close_dialog).setOnClickListener(view -> dismissDisconnect(view));
        this.disconnectDialog.findViewById(R.id.bt_ok).setOnClickListener(view -> confirmDisconnect(view));
        this.disconnectDialog.findViewById(R.id.bt_no).setOnClickListener(view -> dismissDisconnectDialog(view));
        this.settings.translateViews(this.disconnectDialog.findViewById(R.id.parent));
        this.disconnectDialog.show();
        this.disconnectDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * With show set, the native ad view opens url on tap and loads imageUrl with Picasso;
     * otherwise it is hidden. unitId is not read.
     */
    private void showCustomNativeAd(boolean show, String url, String imageUrl, String unitId) {
        View adView = findViewById(R.id.custom_native_ads);
        if (show) {
            adView.setVisibility(View.VISIBLE);
            adView.setOnClickListener(view -> openUrlFromAd(url, view));
            ImageView adImage = findViewById(R.id.custom_native_ads_image);
            Picasso.get().load(imageUrl).into(adImage);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 71 marks V2Ray ("rayvpn" or "ray_vpn") and 70 marks OpenVPN; onActivityResult
     * starts the matching engine. awaitingPermission keeps handleAppClosed from exiting while the
     * consent screen is up.
     */
    private void startVpnPermission(String vpnType) {
        int requestCode;
        if (!vpnType.equals("rayvpn") && !vpnType.equals("ray_vpn")) {
            requestCode = 70;
        } else {
            requestCode = 71;
        }
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            this.awaitingPermission = true;
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // Permission already granted, so the result is delivered directly as RESULT_OK.
            onActivityResult(requestCode, RESULT_OK, null);
        }
    }

    /**
     * Dismisses whichever sheet it is given.
     */
    private static void dismissDialog(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Disables taps during the exit animation; the 1 s post hides the banner whether or not the
     * animation chain has finished.
     */
    private void hideToastLayout() {
        this.toastLayout.setEnabled(false);
        animateToastOut();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.toastLayout.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    /**
     * A form error is only logged.
     */
    private void onConsentFormResult(FormError requestConsentError) {
        if (requestConsentError != null) {
            Log.w("=====>", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
        }
    }

    /**
     * A rating above 4 is stored as rated and opens the store page, so the every-fifth-check
     * prompt stops. Zero asks for a choice and keeps the sheet open. One to four only thanks the
     * user and closes it.
     */
    private void rateApp(ScaleRatingBar ratingBar, BottomSheetDialog dialog, View view) {
        if (ratingBar.getRating() > 4.0F) {
            this.settings.editor.putBoolean("rate", true).apply();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } else if (ratingBar.getRating() == 0.0F) {
            Toast.makeText(this, "Choose Rate On Stars Between 1 to 5", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Thanks :(", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    /**
     * Applies the status-bar style for the splash or the main layout. The tag stores the last seen
     * visibility so that the layout listener reacts only to changes; the first call adds it.
     */
    private void updateSystemUi() {
        View splashView = findViewById(R.id.linear_splash);
        if (splashView.getVisibility() == View.VISIBLE) {
            applyFullscreenFlags();
        } else {
            applyLightStatusBar();
        }
        boolean firstCall = splashView.getTag() == null;
        splashView.setTag(splashView.getVisibility());
        if (firstCall) {
            splashView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onSplashLayoutChanged(splashView));
        }
    }

    /**
     * Shows the consent form only when the SDK reports that one is required.
     */
    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, requestConsentError -> onConsentFormResult(requestConsentError));
    }

    /**
     * Falls back to the store page when no installed app can open the update url.
     */
    private void openUpdateUrl(String url, View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Applied when the splash becomes visible again: a full-screen window with a white bar and
     * dark icons.
     */
    private void hideSystemBars() {
        try {
            clearFullscreenFlags();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
        }
    }

    /**
     * Consent info failure is only logged.
     */
    private static void logConsentError(FormError requestConsentError) {
        Log.w("=======>", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
    }

    /**
     * The update button opens url; with cancelable false the sheet cannot be dismissed, which
     * forces the update.
     */
    private void showUpdateDialog(boolean cancelable, String url) {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_dialog_mini);
        dialog.setCancelable(cancelable);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.findViewById(R.id.BTN_update).setOnClickListener(view -> openUpdateUrl(url, view));
        this.settings.translateViews(dialog.findViewById(R.id.parent));
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Opens the custom ad's link in a browser or another app that handles it.
     */
    private void openUrlFromAd(String url, View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Restores the connect button after a short block in connectWithConfig.
     */
    private void enableConnectButton() {
        findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
        findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Reacts only when the stored visibility differs from the current one. Becoming visible
     * applies hideSystemBars, and anything else applies the main-layout style.
     */
    private void onSplashLayoutChanged(View view) {
        int curr = view.getVisibility();
        if ((Integer) view.getTag() != curr) {
            view.setTag(view.getVisibility());
            if (view.getVisibility() == View.VISIBLE) {
                hideSystemBars();
            } else {
                applyLightStatusBar();
            }
        }
    }

    /**
     * Ends a splash connection that nobody took over within 120 s: stops every engine, then
     * ExitAppTask runs 2 s later.
     */
    private void onSplashTimeout() {
        this.splashVpn = false;
        this.connectingFromSplash = false;
        stopVpn();
        try {
            XD_TUNNEL.getInstance().stopTunnel();
        } catch (Exception e) {
        }
        new Handler().postDelayed(new ExitAppTask(this), 2000L);
    }

    /**
     * Runs after the start delay. When a VPN network is up that this app did not connect and
     * force_stop_other_vpn is set, it stores the built-in V2Ray link and starts, then stops, the
     * V2Ray engine. The country check then runs after 2 s in that case and at once otherwise.
     */
    private void onSplashDelayDone(CountryCheckCallback callback) {
        try {
            if (isVpnActive() && !isConnected() && forceStopOtherVpn) {
                // Until the country check, this instance ignores connect and disconnect callbacks.
                rayConfigApplied = true;
                saveRayConfig("vmess://ew0KICAidiI6ICIyIiwNCiAgInBzIjogInRlc3QiLA0KICAiYWRkIjogIjEyNy4wLjAuMSIsDQogICJwb3J0IjogIjg3NjUiLA0KICAiaWQiOiAiOTBlOTA0YWEtZmNkMi00MDc1LWI3MTktOGU4ZWNiZjE5NzQ0IiwNCiAgImFpZCI6ICIxMiIsDQogICJzY3kiOiAibm9uZSIsDQogICJuZXQiOiAidGNwIiwNCiAgInR5cGUiOiAibm9uZSIsDQogICJob3N0IjogIiIsDQogICJwYXRoIjogIiIsDQogICJ0bHMiOiAiIiwNCiAgInNuaSI6ICIiLA0KICAiYWxwbiI6ICIiLA0KICAiZnAiOiAiIg0KfQ==");
                startVpn("rayvpn");
                stopVpn();
            }
        } catch (Exception e) {
        }
        int delay = rayConfigApplied ? 2000 : 0;
        new Handler().postDelayed(new CountryCheckTask(this, callback), delay);
    }

    /**
     * A 50 ms buzz; the API with an amplitude is used from Android 8.0 on. It is silent in splash
     * mode.
     */
    private void vibrate() {
        if (this.splashVpn) {
            return;
        }
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(50L);
        }
    }

    /**
     * On Android 13 and later, with fewer than two denials, the runtime request is made with code
     * 112. From the second denial on, or on older versions, the app's notification settings open
     * instead.
     */
    private void onNotificationPermissionClick(View view) {
        this.notificationDialog.dismiss();
        try {
            this.awaitingPermission = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 && this.settings.prefs.getInt("deny_POST_NOTIFICATIONS", 0) < 2) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
            } else {
                startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
            }
        } catch (Exception e) {
        }
    }

    /**
     * xd_ray servers are pinged through their xd_tunnel entry; for example, vpnType "xd_ray" reads
     * tunnelData["xd_tunnel"].
     */
    private String getPingServerType() {
        return this.vpnType.equals("xd_ray") ? "xd_tunnel" : this.vpnType;
    }

    /**
     * The connecting spinner is stopped here, so the redraw does not keep it running under the
     * connected icon.
     */
    private void setConnectedUi() {
        this.disconnectIcon.setVisibility(View.INVISIBLE);
        this.connectIcon.setVisibility(View.VISIBLE);
        this.spinAnimation.cancel();
        this.connectingIcon.setVisibility(View.INVISIBLE);
        this.pingDetailsText.setText(this.settings.translate(this.connectionState));
    }

    /**
     * Returns the next backend host. When no VPN is connected or active (or forceNormal is set),
     * it uses ipHosts, otherwise ipHostsVpn. Both share one limit of six calls with no backend
     * answer between them, after which it returns null. The api_url preference, when set, stands
     * in for the host.
     */
    final String getDomain(boolean forceNormal) {
        if (!isConnected() && !isVpnActive() || forceNormal) {
            Log.e("#####->", "Used NORMAL DOMAIN");
            Log.e("--->", "DOMAIN");
            if (this.domainRetries >= this.maxDomainRetries) {
                return null;
            }
            this.domainRetries++;
            // getString's default argument is evaluated on every call, so the decrypt runs and the
            // index advances even when api_url is set.
            String domain = this.settings.prefs.getString("api_url", CryptoUtils.decrypt(this.settings.secrets.get6bc7738a0c8132416105ddef25ae2a62(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")), this.ipHosts[this.ipHostIndex], this.settings.secrets.get16498eb79686a2dc2c552b15c2c1f7a0(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0="))));
            // rotate through the host list
            if (this.ipHostIndex < this.ipHosts.length - 1) {
                this.ipHostIndex++;
            } else {
                this.ipHostIndex = 0;
            }
            return domain;
        }
        Log.e("#####->", "Used VPN DOMAIN");
        Log.e("--->", "DOMAIN VPN ENABLED");
        if (this.domainRetries >= this.maxDomainRetries) {
            return null;
        }
        this.domainRetries++;
        String domain = this.settings.prefs.getString("api_url", CryptoUtils.decrypt(this.settings.secrets.get6bc7738a0c8132416105ddef25ae2a62(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")), this.ipHostsVpn[this.ipHostVpnIndex], this.settings.secrets.get16498eb79686a2dc2c552b15c2c1f7a0(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0="))));
        if (this.ipHostVpnIndex < this.ipHostsVpn.length - 1) {
            this.ipHostVpnIndex++;
        } else {
            this.ipHostVpnIndex = 0;
        }
        return domain;
    }

    /**
     * Shows the spinning icon on top of the disconnect icon, with the state text.
     */
    private void setConnectingUi() {
        this.disconnectIcon.setVisibility(View.VISIBLE);
        this.connectIcon.setVisibility(View.INVISIBLE);
        this.connectingIcon.setVisibility(View.VISIBLE);
        this.connectingIcon.startAnimation(this.spinAnimation);
        this.pingDetailsText.setText(this.settings.translate(this.connectionState));
    }

    /**
     * Returns the flag image url for the saved language from lang_list, or the string "null" when
     * it is missing or unreadable.
     */
    private String getLangImage() {
        try {
            JSONArray array = new JSONArray(settings.prefs.getString("lang_list", ""));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                if (json.getString("symbol").equals(settings.prefs.getString("lang", "en"))) {
                    return json.getString("img");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "null";
    }

    private void setDisconnectedUi() {
        this.disconnectIcon.setVisibility(View.VISIBLE);
        this.connectIcon.setVisibility(View.INVISIBLE);
        this.spinAnimation.cancel();
        this.connectingIcon.setVisibility(View.INVISIBLE);
        this.pingDetailsText.setText(this.settings.translate(this.connectionState));
    }

    /**
     * Gives "type:extraInfo" of the active network, or "null" when there is none or the query
     * fails. initialize stores it as last_network, and tryConnect compares against it to detect a
     * network change.
     */
    private String getNetworkName() {
        String name = "null";
        try {
            NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            name = info.getType() + ":" + info.getExtraInfo();
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * Static entry point used by the delayed post after the V2Ray start.
     */
    private static void notifyConnectedStatic() {
        getInstance().onConnectedCallback();
    }

    /**
     * Draws a random server and prepares it. For the xd types, the decrypted tunnel data is pinged
     * (HTTP or ICMP, depending on ping_type) unless CheckPing is false; other types connect
     * directly. Missing fields and ping failures count attempts and redraw, and once pingAttempts
     * reaches maxPingAttempts, connectWithConfig(null) restarts the app.
     */
    private void getNewConfig() {
        Log.e("=====>", "Getting Config ...");
        findViewById(R.id.Connection_VPN_Manager).setAlpha(0.5F);
        findViewById(R.id.Connection_VPN_Manager).setEnabled(false);
        JSONObject result = new JSONObject();
        configLookup: {
            JSONObject currentServer;
            JSONObject tunnelData;
            try {
                JSONArray servers = new JSONArray(settings.prefs.getString("server_list", ""));
                JSONArray filteredServers = new JSONArray();
                // Normal connects use servers without only_splash, splash connects only those with
                // it.
                if (!this.splashVpn && !this.connectingFromSplash) {
                    for (int i = 0; i < servers.length(); i++) {
                        if (!servers.getJSONObject(i).getBoolean("only_splash")) {
                            filteredServers.put(servers.getJSONObject(i));
                        }
                    }
                } else {
                    for (int i = 0; i < servers.length(); i++) {
                        if (servers.getJSONObject(i).getBoolean("only_splash")) {
                            filteredServers.put(servers.getJSONObject(i));
                        }
                    }
                }
                // The filtered set is used only if it has more than three servers; otherwise the
                // draw is over the full list. For example, 10 servers with 2 normal ones gives a
                // draw over all 10.
                if (filteredServers.length() > 3) {
                    servers = filteredServers;
                }
                currentServer = servers.getJSONObject(new Random().nextInt(servers.length()));
                result.put("config", currentServer.getString("config"));
                result.put("ray_config", currentServer.getString("ray_config"));
                result.put("ray_config_options", currentServer.getJSONObject("ray_config_options"));
                result.put("ip", currentServer.getString("ip"));
                // Connects without decrypting or pinging when vpnType is neither xd_tunnel nor
                // xd_ray, unless it is xd_sh with at least one global flag on.
                if ((!this.settings.prefs.getBoolean("global_enable_xd_tunnel", true) && !this.settings.prefs.getBoolean("global_enable_xd_sh", true)
                        && !this.settings.prefs.getBoolean("global_enable_xd_ray", true) || !this.vpnType.equals("xd_sh"))
                        && !this.vpnType.equals("xd_tunnel") && !this.vpnType.equals("xd_ray")) {
                    break configLookup;
                }
                tunnelData = new JSONObject(decodeConfig(CryptoUtils.decrypt(settings.secrets.get4c0a51c7cda8932593d21e274efd1dff(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + "." + settings.secrets.get0cd0ec5955f325c7587f7bda4554bcd6(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + "." + settings.secrets.get16498eb79686a2dc2c552b15c2c1f7a0(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")), currentServer.getString("data_tunnel"), settings.secrets.get5c61c34891ec5879f6d658a16cf14e99(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + "." + settings.secrets.get92a03cf1fe62000e7ec664610003135c(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + "." + settings.secrets.getfe85113606297a309881305f512359e7(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")))));
                // A server whose tunnel data has no entry for the current ping type cannot be
                // checked, so another one is drawn; each such draw counts as an attempt.
                if (!tunnelData.has(getPingServerType()) && ++pingAttempts < maxPingAttempts) {
                    getNewConfig();
                    return;
                }
                Log.e("----->", "FIND CONFIG");
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable list or server ends the attempt; outside splash mode this restarts
                // the app.
                connectWithConfig(null);
                return;
            }
            try {
                if (this.vpnType.equals("xd_tunnel") || this.vpnType.equals("xd_sh") || this.vpnType.equals("xd_ray")) {
                    Log.e("====>", "ping");
                    Log.e("====>", currentServer.getString("ip"));
                    // The limit is set after the has() test above, so that test uses the value
                    // from the previous call.
                    if (this.splashVpn) {
                        this.maxPingAttempts = 5;
                    } else {
                        this.maxPingAttempts = 10;
                    }
                    if (pingAttempts >= maxPingAttempts) {
                        pingAttempts = 0;
                        pingDetailsText.setText(settings.translate("Try Again"));
                        connectWithConfig(null);
                        return;
                    }
                    // Saved for the tunnel service to read the selected server's tunnel data.
                    settings.editor.putString("data_tunnel", currentServer.getString("data_tunnel")).apply();
                    if (settings.prefs.getString("ping_type", "http").equals("http")) {
                        pingHttp(result, tunnelData, tunnelData.getJSONObject(getPingServerType()).getBoolean("CheckPing"));
                    } else {
                        pingViaPing(result, tunnelData, tunnelData.getJSONObject(getPingServerType()).getBoolean("CheckPing"));
                    }
                    return;
                }
            } catch (Exception e) {
                // Any failure while setting up the ping, such as a missing entry or CheckPing,
                // counts one attempt and draws again.
                Log.e("===========>", "ERROR::::::::::::::" + e);
                this.pingAttempts++;
                getNewConfig();
                return;
            }
        }
        connectWithConfig(result);
    }

    private void resetBackPressed() {
        this.backPressedOnce = false;
    }

    /**
     * Maps an ad type to its unit-id preference, with "null" when the preference is unset; any
     * other type string is returned unchanged.
     */
    private String getFairBidUnitId(String type) {
        if (type.equals("Full_Bc")) return this.settings.prefs.getString("FairBidUnitId_bc", "null");
        if (type.equals("Full_Ac")) return this.settings.prefs.getString("FairBidUnitId_ac", "null");
        if (type.equals("Full_Dc")) return this.settings.prefs.getString("FairBidUnitId_dc", "null");
        if (type.equals("Full_Spl"))
            return this.settings.prefs.getString("FairBidUnitId_spl", "null");
        return type;
    }

    /**
     * Connected event on the UI thread. In splash mode it shows the splash ads and arms the 120 s
     * timeout. Otherwise the connection checker opens once the splash layout is not visible.
     */
    private void onConnectedUi() {
        vibrateOnUi();
        if (this.splashVpn) {
            showAdOnUi("Full_Spl");
            showAdOnUi("Full_Bc");
            scheduleSplashTimeout();
        } else if (this.splashLayout.getVisibility() != View.VISIBLE) {
            // The checker is not opened while the splash layout is still visible.
            getInstance().showConnectionCheckerOnUi();
        }
        findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
        findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
        getInstance().setConnectedState();
    }

    /**
     * Any checked button other than SH or RAY maps to "xd_tunnel".
     */
    private String getVpnTypeFromGroup(RadioGroup group) {
        View checkedRadioButton = findViewById(group.getCheckedRadioButtonId());
        if (checkedRadioButton.getId() == R.id.XD_SH_RadioBtn) {
            return "xd_sh";
        }
        if (checkedRadioButton.getId() == R.id.XD_RAY_RadioBtn) {
            return "xd_ray";
        }
        return "xd_tunnel";
    }

    /**
     * A tap on the title shows the server ip saved by the last connection check.
     */
    private void showRealIp(View view) {
        Toast.makeText(getApplicationContext(), this.settings.prefs.getString("real_ip", "::"), Toast.LENGTH_LONG).show();
    }

    /**
     * Fakes progress over duration ms in 500 ms ticks, and the first tick runs at once. With 10000
     * the bar shows 5%, 10% and so on and stops at 100% when the tick reaches 10000. It also stops
     * when the bar is GONE, when its dialog is gone, or, after progressRunning is cleared, jumps
     * to 100%. progressValue and progressRunning are fields, so every running bar reads and
     * advances the same counter.
     */
    private void startProgress(int duration, ProgressView progressBar, BottomSheetDialog dialog, boolean needsDialog) {
        // The step dots restart with a quarter of the duration, for example 2500 ms of 10000.
        stepsView.restart(duration / 4);
        progressValue = 0;
        this.progressRunning = true;
        try {
            progressBar.setProgress(0.0F);
            progressBar.setLabelText("%0");
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                // With needsDialog the bar ticks only while its dialog is showing. A GONE bar also
                // stops it.
                if (!needsDialog || dialog != null) {
                    if (progressBar != null && progressBar.getVisibility() != View.GONE && (!needsDialog || dialog.isShowing())) {
                        if (!MainActivity.this.progressRunning) {
                            progressBar.setLabelText("%100");
                            progressBar.setProgress(100.0F);
                            return;
                        }
                        MainActivity.this.progressValue += 500;
                        progressBar.setLabelText("%" + MainActivity.this.progressValue * 100 / duration);
                        progressBar.setProgress(MainActivity.this.progressValue * 100 / duration);
                        if (MainActivity.this.progressValue > duration) {
                            return;
                        }
                        if (progressBar.getProgress() >= 99.0F) {
                            return;
                        }
                        MainActivity.this.progressHandler.postDelayed(this, 500L);
                    }
                }
            }
        };
        progressHandler.post(progressTask);
    }

    /**
     * Whole seconds from d1 to d2, truncated: 20999 ms gives 20. A null start returns 900, far
     * beyond any timeout, so a missing stamp counts as long past.
     */
    public static int secondsBetween(Date d1, Date d2) {
        if (d1 == null) {
            return 900;
        }
        long millis = d2.getTime() - d1.getTime();
        return (int) TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /**
     * Restarts the activity so that onCreate checks for internet again.
     */
    private void onRetryWifiClick(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * True when a WIFI or MOBILE network is connected; VPN and other types do not count. A failed
     * query returns true, so the check never blocks the start on its own error.
     */
    private boolean hasInternet() {
        boolean wifiConnected;
        boolean mobileConnected;
        try {
            NetworkInfo[] networkInfos = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
            wifiConnected = false;
            mobileConnected = false;
            for (NetworkInfo ni : networkInfos) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected()) {
                    wifiConnected = true;
                }
                if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected()) {
                    mobileConnected = true;
                }
            }
        } catch (Exception e) {
            Log.e("--->", "internet check");
            return true;
        }
        return wifiConnected || mobileConnected;
    }

    private void onToastClick(View view) {
        hideToastLayout();
    }

    /**
     * Resets the UI flags and full-screen flag before each style is applied, so styles do not pile
     * up.
     */
    private void clearFullscreenFlags() {
        getWindow().getDecorView().setSystemUiVisibility(0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Fades the splash out over 500 ms, then makes it GONE. updateSystemUi still sees it as
     * visible at this point; the layout listener switches the bars when the visibility changes.
     */
    private void animateSplashOut(LinearLayout layout) {
        layout.animate().alpha(0.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layout.setVisibility(View.GONE);
            }
        });
        updateSystemUi();
    }

    /**
     * Restarts the activity after the network changed, so that initialize runs on the new network.
     */
    private void onInternetRetry(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Rebuilds the country list from scratch on each call. localImages takes the text after the
     * last '.' of img as a drawable name and loads it with Glide; otherwise img is a url loaded
     * with Picasso. Each row's click captures its own index.
     */
    private void populateCountries(ScrollView scrollView, JSONArray countries, boolean localImages) {
        LinearLayout layout = new LinearLayout(getInstance());
        scrollView.removeAllViews();
        layout.setOrientation(LinearLayout.VERTICAL);
        try {
            for (int i = 0; i < countries.length(); i++) {
                View item = getLayoutInflater().inflate(R.layout.item_country, null);
                View card = item.findViewById(R.id.cardView_country);
                TextView nameText = item.findViewById(R.id.TXT_body);
                ImageView iconView = item.findViewById(R.id.IMG_icon);
                ((TextView) item.findViewById(R.id.TXT_ping_country))
                        .setText(countries.getJSONObject(i).getInt("ping") + " MS");
                nameText.setText(getInstance().settings.translate(countries.getJSONObject(i).getString("name")));
                if (localImages) {
                    String img = countries.getJSONObject(i).getString("img");
                    String resourceName = img.substring(img.lastIndexOf('.') + 1);
                    int identifier = getResources().getIdentifier(resourceName, "drawable", getPackageName());
                    Glide.with(getApplicationContext()).load(identifier).into(iconView);
                } else {
                    Picasso.get().load(countries.getJSONObject(i).getString("img")).resize(100, 100).centerCrop()
                            .into((ImageView) item.findViewById(R.id.IMG_icon));
                }
                if (i == selectedCountry) {
                    item.findViewById(R.id.select_country).setVisibility(View.VISIBLE);
                } else {
                    item.findViewById(R.id.select_country).setVisibility(View.INVISIBLE);
                }
                int position = i;
                card.setOnClickListener(view -> onCountryClick(position, scrollView, countries, localImages, view));
                layout.addView(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        scrollView.addView(layout);
    }

    /**
     * Handles the connect-button tap. Missing notification consent on Android 13+ shows the
     * notification sheet. A network change since initialize asks for a restart. A connect in
     * progress is cancelled, a connection opens the disconnect sheet, and otherwise a connect
     * starts, after an ad or VPN consent when needed.
     */
    private void tryConnect() {
        findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
        findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
        if (findViewById(R.id.Connection_VPN_Manager).getAlpha() < 1.0F) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            showNotificationDialog();
            return;
        }
        try {
            // With no last_network saved, the current name is the default, so the check passes.
            if (!this.settings.prefs.getString("last_network", getNetworkName()).equals(getNetworkName())) {
                BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_internet_change);
                dialog.setCancelable(false);
                dialog.findViewById(R.id.BTN_RetryVpn).setOnClickListener(view -> onInternetRetry(dialog, view));
                this.settings.translateViews(dialog.findViewById(R.id.parent));
                dialog.show();
                return;
            }
        } catch (Exception e) {
        }
        findViewById(R.id.Connection_VPN_Manager).setAlpha(0.5F);
        findViewById(R.id.Connection_VPN_Manager).setEnabled(false);
        if (this.connectionState.equals("connecting")) {
            // Cancels a connect still in progress; the button comes back after 3 s.
            new Handler().postDelayed(new EnableConnectButtonTask(this), 3000L);
            this.connectionState = "disconnected";
            vibrateOnUi();
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception e) {
            }
            setDisconnectedState();
            return;
        }
        if (isConnected()) {
            new Handler().postDelayed(new ResetConnectButtonTask(this), 3000L);
            if (this.settings.prefs.getBoolean("ShowIn_ClickDisConnect_AdmobInterstitial", false)) {
                showAdDelayed(0, "Full_Dc", false);
            }
            postShowDisconnectDialog();
        } else {
            if (this.settings.prefs.getBoolean("ShowIn_ClickConnect_AdmobInterstitial", false)) {
                // With an ad already loaded, the tap only shows it and releases the pending step;
                // the connect does not start in this call.
                if (hasAd()) {
                    findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
                    findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
                    showAdDelayed(0, "Full_Bc", false);
                    retryConnectionAfterDelay();
                    return;
                }
                showAdDelayed(0, "Full_Bc", false);
            }
            // Without VPN consent the system dialog opens with code 85, and this call ends there.
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
                findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
                try {
                    startActivityForResult(intent, 85);
                } catch (ActivityNotFoundException e) {
                    VpnStatus.logError(R.string.no_vpn_support_image);
                }
                return;
            }
            startConnectFlow();
        }
    }

    /**
     * Writes the AppUnitId preference into the APPLICATION_ID entry of the metaData bundle just
     * fetched, logging before and after; a missing bundle is caught as a NullPointerException. The
     * consent request follows in every case.
     */
    private void loadAdMetadata() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle metaData = applicationInfo.metaData;
            Log.e("****>", "Name Found: " + metaData.getString("com.google.android.gms.ads.APPLICATION_ID"));
            applicationInfo.metaData.putString("com.google.android.gms.ads.APPLICATION_ID",
                    settings.prefs.getString("AppUnitId", "null"));
            Log.e("****>", "ReNamed Found: " + metaData.getString("com.google.android.gms.ads.APPLICATION_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("****>", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("****>", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        requestConsentInfo();
    }

    /**
     * Cancels the splash timeout first. If a splash connection is still running, a loaded ad is
     * shown and adPending lets its dismissal stop that connection; without one, the connection
     * stops now and the tap goes on after 2 s. Any other tap goes straight to tryConnect.
     */
    private void onConnectButtonClick(View view) {
        try {
            this.disconnectHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
        findViewById(R.id.Connection_VPN_Manager).setAlpha(0.5F);
        View button = findViewById(R.id.Connection_VPN_Manager);
        int delay = 0;
        button.setEnabled(false);
        if (this.connectingFromSplash) {
            this.connectingFromSplash = false;
            boolean showing = hasAd();
            Log.e("------>", this.interstitialAd + "::" + this.splashAd + ":");
            Log.e("------>", showing + ":");
            showAdDelayed(0, "All", false);
            pingDetailsText.setText(settings.translate("Authing ..."));
            if (showing) {
                this.adPending = true;
                findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0F);
                findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
                return;
            }
            // connectingFromSplash was cleared above, so this stopVpn really stops the engines.
            stopVpn();
            delay = 2000;
        }
        new Handler().postDelayed(() -> tryConnect(), delay);
    }

    /**
     * Shows a backend message, translated, in a small sheet.
     */
    private void showMessageDialog(String msg) {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_text_mini);
        ((TextView) dialog.findViewById(R.id.TXT_content)).setText(settings.translate(msg));
        settings.translateViews(dialog.findViewById(R.id.parent));
        dialog.show();
    }

    private void hideCustomNative(View view) {
        findViewById(R.id.custom_native_ads).setVisibility(View.GONE);
    }

    /**
     * Shows the main layout and fades it in over 500 ms.
     */
    public void fadeInLayout(LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);
        layout.animate().alpha(1.0F).setDuration(500L).setListener(null);
        updateSystemUi();
    }

    /**
     * VpnService.prepare returns null only when the user has already granted VPN consent.
     */
    public boolean isVpnPrepared() {
        return VpnService.prepare(this) == null;
    }

    /**
     * Starts a connect only when server_list parses to a non-empty array. The attempt counter is
     * reset 1 s later, after the finding-server text is up, and then the first draw runs.
     */
    public void startConnectFlow() {
        if (!settings.prefs.getString("server_list", "").equals("")) {
            try {
                if (new JSONArray(settings.prefs.getString("server_list", "")).length() <= 0) {
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            findViewById(R.id.Connection_VPN_Manager).setAlpha(0.5F);
            findViewById(R.id.Connection_VPN_Manager).setEnabled(false);
            setConnectingState();
            pingDetailsText.setText(settings.translate("finding server"));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.pingAttempts = 0;
                    MainActivity.this.getNewConfig();
                }
            }, 1000L);
        }
    }

    /**
     * Redraws as disconnected first. In splash hand-over mode it stops there and leaves the
     * engines running. Otherwise it stops V2Ray, the tunnel manager and any OpenVPN management
     * link; XD_TUNNEL is not stopped here, which is why callers follow with stopTunnel inside a
     * try block.
     */
    public void stopVpn() {
        Log.e("================>", "111111");
        try {
            getInstance().setDisconnectedState();
        } catch (Exception e) {
        }
        if (this.connectingFromSplash) {
            return;
        }
        try {
            V2rayController.stopV2ray(this);
        } catch (Exception e) {
            Log.e("=========>", e + ":::");
        }
        TunnelManager.stop(this);
        if (BaseVpnActivity.vpnService != null && BaseVpnActivity.vpnService.getManagement() != null) {
            BaseVpnActivity.vpnService.getManagement().stopVPN(false);
        }
    }

    public void vibrateOnUi() {
        runOnUiThread(() -> vibrate());
    }

    /**
     * adLoaded is not used.
     */
    public void showInterstitialOnUi(int delay, String type, boolean adLoaded) {
        if (!this.activityVisible) {
            Log.e("========>", "returned");
            return;
        }
        runOnUiThread(() -> showInterstitialDelayed(type, delay));
    }

    /**
     * Sent to the backend as "username".
     */
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Shows the custom banner unless in splash mode: it slides in from below, overshoots to -100,
     * settles at 0, and leaves after duration ms. A type other than success or warning keeps the
     * previous background.
     */
    public void showStatusToast(String type, int duration, String title, String body) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.splashVpn) {
                    return;
                }
                MainActivity.this.toastLayout.setEnabled(true);
                MainActivity.this.toastLayout.setVisibility(View.VISIBLE);
                ImageView background = MainActivity.this.toastLayout.findViewById(R.id.IMG_bg);
                int resId;
                if (type.equals("success")) {
                    resId = R.drawable.toast_success;
                    background.setImageResource(resId);
                } else if (type.equals("warning")) {
                    resId = R.drawable.toast_warning;
                    background.setImageResource(resId);
                }
                ((TextView) MainActivity.this.toastLayout.findViewById(R.id.TXT_title))
                        .setText(MainActivity.this.settings.translate(title));
                ((TextView) MainActivity.this.toastLayout.findViewById(R.id.TXT_body))
                        .setText(MainActivity.this.settings.translate(body));
                MainActivity.this.toastLayout.setTranslationY(500.0F);
                MainActivity.this.toastLayout.animate().translationY(-100.0F).setDuration(300L)
                        .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animationUp) {
                        MainActivity.this.toastLayout.animate().translationY(0.0F).setDuration(200L)
                                .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animationSettle) {
                            }
                        });
                    }
                });
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.animateToastOut();
                    }
                }, duration);
            }
        });
    }

    /**
     * Runs "which su" from the xbin path; any output line means an su binary is on the path, and
     * any failure counts as none.
     */
    public boolean hasSuOnPath() {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            try {
                if (new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null) {
                    return true;
                }
            } finally {
                process.destroy();
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Checks three fixed APK paths under /system/app.
     */
    public boolean hasSuperuserApk() {
        for (String path : new String[]{"/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/app/Magisk.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts to the UI thread, which then delays by delay ms on a new handler.
     */
    public void showAdDelayed(int delay, String type, boolean adLoaded) {
        runOnUiThread(() -> postRequestAd(type, adLoaded, delay));
    }

    /**
     * Ensures VPN consent is checked on the UI thread before the engine is launched in
     * onActivityResult.
     */
    public void startVpn(String vpnType) {
        runOnUiThread(() -> startVpnPermission(vpnType));
    }

    /**
     * Shows the loaded rewarded ad. Without one, the null call fails inside the try block and
     * nothing happens. A finished view turns the sheet into a success state with a close button.
     */
    public void showRewardAd() {
        try {
            if (debugMode) {
                Toast.makeText(getApplicationContext(), "+++> FairBid Reward SHOW", Toast.LENGTH_SHORT).show();
            }
            this.rewardAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (!MainActivity.this.activityVisible) {
                        return;
                    }
                    Log.e("------>", "FairBid onCompletion [RW]");
                    Toast.makeText(MainActivity.this.getApplicationContext(),
                            MainActivity.this.settings.translate("SUCCESS - Your Speed Increased"), Toast.LENGTH_LONG).show();
                    if (MainActivity.this.rewardDialog != null && MainActivity.this.rewardDialog.isShowing()) {
                        MainActivity.this.rewardOkButton.setVisibility(View.GONE);
                        MainActivity.this.rewardDialog.setCancelable(true);
                        ((Button) MainActivity.this.rewardDialog.findViewById(R.id.bt_no))
                                .setText(MainActivity.this.settings.translate("Close"));
                        MainActivity.this.rewardTitle.setText(MainActivity.this.settings.translate("SUCCESS - Your Speed Increased"));
                        MainActivity.this.rewardIcon.setImageResource(R.drawable.tick);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Decrypts text with CryptoUtils.decrypt, using two strings assembled from secrets getters and
     * fixed text. It is the second decryption layer in saveRayConfig and in getNewConfig's tunnel
     * data.
     */
    @Override
    public String decodeConfig(String text) {
        return CryptoUtils.decrypt(settings.secrets.get6cf9409a3d91e55057d28a9114b6747a(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + "openvpnMainActivity", text, "thisToast" + settings.secrets.getb65b9f0ca59ce4652474c1aa7e0f15ba(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")));
    }

    /**
     * True when any VPN network is connected, including one that another app runs; failures count
     * as false.
     */
    public boolean isVpnActive() {
        try {
            for (NetworkInfo info : ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
                if ("VPN".equalsIgnoreCase(info.getTypeName()) && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("--->", "vpn check");
            return false;
        }
    }

    /**
     * SINGLE_TOP makes a launch reuse this activity when it is already on top.
     */
    @Override
    public Intent getMainIntent() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), MainActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Hex SHA-256 of secret + current UTC hour + secret, so the token changes every hour and
     * matches only within the same UTC hour. Each byte is masked to 0..255 and padded to two
     * digits, so 0x0a gives "0a" and the result has 64 characters. If hashing fails, the activity
     * finishes and "xxxx" is returned.
     */
    public String getAuthToken() {
        Date now = new Date();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = formatter.format(now);
        String combinedString = this.settings.secrets.getc5c3b6f1606c45e7462a4fb4babec5f1(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0=")) + utcTime + this.settings.secrets.get4b01a51dee9e3a205824aea188bb4a02(CryptoUtils.decodeKey("5SnbDQJz4cFnt4m1HnsYwk1c35kBXYAwfZidZvwiER0="));
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(combinedString.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            finish();
            return "xxxx";
        }
    }

    /**
     * Waits time_delay_splash_start ms (default 2000) before the start sequence; the callback
     * later receives the country check result.
     */
    public void startSplash(Context context, CountryCheckCallback callback) {
        new Handler().postDelayed(() -> onSplashDelayDone(callback), settings.prefs.getInt("time_delay_splash_start", 2000));
    }

    /**
     * Only one notification sheet at a time; a second call while it is showing does nothing.
     */
    public void showNotificationDialog() {
        if (this.notificationDialog != null && this.notificationDialog.isShowing()) {
            return;
        }
        this.notificationDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        this.notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.notificationDialog.setCancelable(true);
        this.notificationDialog.setContentView(R.layout.dialog_access_notification);
        this.notificationDialog.findViewById(R.id.bt_continue).setOnClickListener(view -> onNotificationPermissionClick(view));
        this.settings.translateViews(this.notificationDialog.findViewById(R.id.parent));
        this.notificationDialog.show();
    }

    /**
     * The state changes even in splash hand-over mode; only the redraw is skipped.
     */
    public void setConnectedState() {
        this.connectionState = "connected";
        if (this.connectingFromSplash) {
            return;
        }
        runOnUiThread(() -> setConnectedUi());
    }

    public void setConnectingState() {
        this.connectionState = "connecting";
        runOnUiThread(() -> setConnectingUi());
    }

    public void setDisconnectedState() {
        this.connectionState = "disconnected";
        runOnUiThread(() -> setDisconnectedUi());
    }

    /**
     * Ignored while rayConfigApplied is set. The timer starts and the stamp clears even in the
     * background; the UI steps run only while the activity is visible.
     */
    public void onConnectedCallback() {
        if (this.rayConfigApplied) {
            return;
        }
        this.connectionTimer.start();
        lastConnectTime = null;
        Log.e("========>", "CONNECTED");
        if (!this.activityVisible) {
            Log.e("========>", "returned");
            return;
        }
        runOnUiThread(() -> onConnectedUi());
    }

    /**
     * Ignored while rayConfigApplied is set. Stops the timer and every engine, so a drop from one
     * engine also stops the others.
     */
    public void onDisconnected() {
        if (this.rayConfigApplied) {
            return;
        }
        this.connectionTimer.stop();
        Log.e("----->", "onConnectClose");
        stopVpn();
        try {
            XD_TUNNEL.getInstance().stopTunnel();
        } catch (Exception e) {
        }
    }

    /**
     * Moves the blocking ping process off the UI thread.
     */
    public void pingViaPing(JSONObject currentServer, JSONObject plainResponse, boolean needPing) {
        new Thread(() -> pingHost(needPing, currentServer, plainResponse)).start();
    }

    /**
     * Moves the request setup off the UI thread; results come back through runOnUiThread.
     */
    public void pingHttp(JSONObject currentServer, JSONObject plainResponse, boolean needPing) {
        new Thread(() -> pingHostHttp(needPing, currentServer, plainResponse)).start();
    }

    /**
     * Schedules a relaunch 100 ms ahead and kills the process, so all in-memory state starts over.
     */
    public void restartApp() {
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 123456, new Intent(this, MainActivity.class),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100L, pendingIntent);
            System.exit(0);
        } catch (Exception ex) {
            Log.e("==========>", ex + "::");
        }
    }

    /**
     * Evaluated as OpenVPN connected, or V2Ray connected while connectionState is not "running",
     * or the V2Ray service running, because && binds tighter than ||.
     */
    public boolean isConnected() {
        Log.e("=========>", this.connectionState + ":::");
        return VpnStatus.isConnected() || V2rayController.getConnectionState()
                == V2rayConstants.CONNECTION_STATES.CONNECTED && !this.connectionState.equals("running") || isVpnServiceRunning(this);
    }

    /**
     * Checks eight fixed su paths.
     */
    public boolean isRootedSu() {
        for (String path : new String[]{"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any engine is running, connecting or connected; only when none is does it fall
     * back to OpenVPN's process check.
     */
    public boolean isVpnRunning() {
        if (!VpnStatus.isRunning()
                && V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.CONNECTED
                && V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.CONNECTING && !isVpnServiceRunning(this)) {
            return VpnStatus.isProcessRunning();
        }
        return true;
    }

    /**
     * Skipped while finishing, since a dialog cannot be shown then.
     */
    public void showConnectionCheckerOnUi() {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> showConnectionChecker());
    }

    /**
     * The handlers are created here, on the main thread that constructs the activity, so their
     * posts run on the UI thread.
     */
    public MainActivity() {
        dialogDelay = 500;
        backPressedOnce = false;
        disconnectHandler = new Handler();
        rewardHandler = new Handler();
        progressValue = 0;
        progressHandler = new Handler();
        progressRunning = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result of the flexible update started in startInAppUpdate. A cancel restarts the flow
        // only when updateRequested is set; any other failure restarts it always.
        if (requestCode == 124) {
            Context applicationContext = getApplicationContext();
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(applicationContext, "Please Update to latest version", Toast.LENGTH_LONG).show();
                if (updateRequested) {
                    requestInAppUpdate();
                }
            } else if (resultCode == RESULT_OK) {
                Toast.makeText(applicationContext, "Update success! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(applicationContext, "Update Failed! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                requestInAppUpdate();
            }
        }
        // 71 starts V2Ray with last_ray_config and reports connected after 1.5 s. 70 starts the
        // OpenVPN profile.
        if (resultCode == RESULT_OK) {
            if (requestCode != 70) {
                if (requestCode == 71) {
                    V2rayController.startV2ray(this, connectingFromSplash ? "splash_vpn" : "World",
                            settings.prefs.getString("xd_v2ray_routing", ""), settings.prefs.getString("last_ray_config", ""), null);
                    new Handler().postDelayed(() -> notifyConnectedStatic(), 1500L);
                }
            } else {
                // Starts OpenVPN with the profile that connectWithConfig filled.
                VPNLaunchHelper.startOpenVpn(getProfile(), this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2 s of the first closes the activity.
        if (backPressedOnce) {
            finish();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "click back again to exit", Toast.LENGTH_SHORT).show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> resetBackPressed(), 2000L);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // settings is created before anything reads a preference, and instance is set before any
        // callback can reach getInstance.
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityVisible = true;
        instance = this;
        settings = new AppSettings(this);
        ActivityRegistry.register(this);
        // First launch only: the system language selects "fa" when it is fa, ir, iran, persian or
        // either of the two escaped non-Latin names, and "en" for anything else.
        if (!settings.prefs.getBoolean("first_open_language_setup", false)) {
            settings.editor.putBoolean("first_open_language_setup", true).apply();
            String language = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Resources.getSystem().getConfiguration().getLocales().get(0)
                    : Resources.getSystem().getConfiguration().locale).getLanguage();
            (!language.toLowerCase(Locale.ROOT).equals("fa") && !language.toLowerCase(Locale.ROOT).equals("ir")
                    && !language.toLowerCase(Locale.ROOT).equals("iran") && !language.toLowerCase(Locale.ROOT).equals("persian")
                    && !language.equals("\u0641\u0627\u0631\u0633\u06cc")
                    && !language.equals("\u0627\u06cc\u0631\u0627\u0646") ? settings.editor.putString("lang", "en")
                    : settings.editor.putString("lang", "fa")).apply();
        }
        forceStopOtherVpn = settings.prefs.getBoolean("force_stop_other_vpn", false);
        // V2Ray is initialized only on a fresh start, not when the activity is recreated from
        // saved state.
        if (bundle == null) {
            V2rayController.init(this, R.drawable.icon, getString(R.string.app_name));
        }
        findViewById(R.id.linearLayout_title).setOnClickListener(view -> showRealIp(view));
        // Receives V2Ray service broadcasts; only DISCONNECTED is acted on, on the UI thread, and
        // other states are ignored.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            private void handleState(Intent intent) {
                Serializable serializable = intent.getExtras().getSerializable("CONNECTION_STATE_EXTRA");
                Objects.requireNonNull(serializable);
                switch ((V2rayConstants.CONNECTION_STATES) serializable) {
                    case DISCONNECTED:
                        MainActivity.getInstance().onDisconnected();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                MainActivity.this.runOnUiThread(() -> handleState(intent));
            }
        };
        statsReceiver = receiver;
        // Only the app's own V2Ray service reaches the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"));
        }
        appVersionCode = 26;
        appPackage = "pepe.vpn.free";
        requestQueue = Volley.newRequestQueue(this);
        snowView = findViewById(R.id.SnowView_);
        // Stops an engine left running from a previous session before the new splash starts.
        if (VpnStatus.isStillRunning()) {
            stopVpn();
            try {
                XD_TUNNEL.getInstance().stopTunnel();
            } catch (Exception e) {
            }
        }
        disconnectQueued = false;
        // Counts launches; initialize shows an open message only when this count is divisible by
        // 3.
        settings.editor.putInt("open_main_app", settings.prefs.getInt("open_main_app", 0) + 1).apply();
        // Encrypted host entries that getDomain decrypts; the list is rotated on each backend
        // call.
        ipHosts = new String[]{"YLVC5udggnxSy14hMppv5Zk0PXKmQA+cLuW0vNma9YDFJ+LrQUUreZlLm0mG7qBZ",
                "bp+2RwsPOYb8imueN0bG89BBlmGD/dgws/Z3AGMezKnledAT0eQz+IMApkUKXSKD",
                "YLVC5udggnxSy14hMppv5Zk0PXKmQA+cLuW0vNma9YDFJ+LrQUUreZlLm0mG7qBZ",
                "bp+2RwsPOYb8imueN0bG89BBlmGD/dgws/Z3AGMezKnledAT0eQz+IMApkUKXSKD"};
        ipHostsVpn = new String[]{"bp+2RwsPOYb8imueN0bG89BBlmGD/dgws/Z3AGMezKnledAT0eQz+IMApkUKXSKD",
                "YLVC5udggnxSy14hMppv5Zk0PXKmQA+cLuW0vNma9YDFJ+LrQUUreZlLm0mG7qBZ",
                "bp+2RwsPOYb8imueN0bG89BBlmGD/dgws/Z3AGMezKnledAT0eQz+IMApkUKXSKD",
                "YLVC5udggnxSy14hMppv5Zk0PXKmQA+cLuW0vNma9YDFJ+LrQUUreZlLm0mG7qBZ"};
        // Translations saved by the last successful initialize are applied before the network
        // answers.
        if (!settings.prefs.getString("lang_content", "").equals("")) {
            try {
                settings.setLanguageContent(new JSONObject(settings.prefs.getString("lang_content", "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            settings.translateViews(findViewById(R.id.parent));
        }
        splashLayout = findViewById(R.id.linear_splash);
        mainLayout = findViewById(R.id.linear_main);
        timerText = findViewById(R.id.timer_connection);
        pingDetailsText = findViewById(R.id.TXT_ping_details);
        progressView = findViewById(R.id.custom_progressbar);
        stepsView = findViewById(R.id.progressDots);
        (typewriter = findViewById(R.id.TXT_circleView)).setCharacterDelay(300L);
        // The character delay above makes the splash text type out at 300 ms per character.
        disconnectIcon = findViewById(R.id.IMG_BT_N_disconnect_vpn);
        connectIcon = findViewById(R.id.IMG_BT_N_connect_vpn);
        connectingIcon = findViewById(R.id.IMG_BT_N_connecting_vpn);
        spinAnimation.setDuration(1000L);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        // Without WIFI or MOBILE internet, only the retry sheet is shown and the rest of setup is
        // skipped.
        if (!hasInternet()) {
            BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_wifi_not_found);
            dialog.setCancelable(false);
            dialog.findViewById(R.id.BTN_RetryVpn).setOnClickListener(view -> onRetryWifiClick(dialog, view));
            settings.translateViews(dialog.findViewById(R.id.parent));
            dialog.show();
            return;
        }
        vpnTypeGroup = findViewById(R.id.Choose_VpnType);
        int checkedId;
        if (settings.prefs.getString("VpnType", "xd_sh").equals("xd_sh")) {
            checkedId = R.id.XD_SH_RadioBtn;
        } else if (settings.prefs.getString("VpnType", "xd_sh").equals("xd_ray")) {
            checkedId = R.id.XD_RAY_RadioBtn;
        } else {
            checkedId = R.id.XD_TUNNEL_RadioBtn;
        }
        vpnTypeGroup.check(checkedId);
        vpnType = settings.prefs.getString("VpnType", "xd_sh");
        // Protocol changes are stored only while no engine is running, connected or connecting;
        // otherwise the saved choice is checked again and the user is told to disconnect first.
        vpnTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (!MainActivity.this.isVpnRunning() && !MainActivity.this.isConnected() && !VpnStatus.isConnecting()) {
                    MainActivity.this.settings.editor.putString("VpnType", MainActivity.this.getVpnTypeFromGroup(radioGroup).toLowerCase()).apply();
                    MainActivity.this.vpnType = MainActivity.this.settings.prefs.getString("VpnType", "xd_sh");
                    return;
                }
                Toast.makeText(MainActivity.this.getApplicationContext(),
                        MainActivity.this.settings.translate("Disconnect VPN and Try Again"), Toast.LENGTH_LONG).show();
                int savedId;
                if (MainActivity.this.settings.prefs.getString("VpnType", "xd_sh").equals("xd_sh")) {
                    savedId = R.id.XD_SH_RadioBtn;
                } else if (MainActivity.this.settings.prefs.getString("VpnType", "xd_sh").equals("xd_ray")) {
                    savedId = R.id.XD_RAY_RadioBtn;
                } else {
                    savedId = R.id.XD_TUNNEL_RadioBtn;
                }
                MainActivity.this.vpnTypeGroup.check(savedId);
            }
        });
        (toastLayout = findViewById(R.id.xd_toast)).setOnClickListener(view -> onToastClick(view));
        findViewById(R.id.Connection_VPN_Manager).setOnClickListener(view -> onConnectButtonClick(view));
        // Engine state mapping: unknown, auth failure and close all end in onDisconnected,
        // connected goes to onConnectedCallback, and connecting redraws only if not already
        // connecting.
        setVpnStateListener(new BaseVpnActivity.VpnStateListener() {
            @Override
            public void onUnknown() {
                Log.e("----->", "onUnknown");
                MainActivity.this.onDisconnected();
            }

            @Override
            public void onConnected() {
                MainActivity.this.onConnectedCallback();
            }

            @Override
            public void onWaitingForInput() {
            }

            @Override
            public void onReconnecting() {
            }

            @Override
            public void onAuthFailed() {
                Log.e("----->", "onAuthFailed");
                MainActivity.this.onDisconnected();
            }

            @Override
            public void onConnecting() {
                if (!MainActivity.this.connectionState.equals("connecting")) {
                    MainActivity.this.setConnectingState();
                }
            }

            @Override
            public void onConnectionClosed() {
                Log.e("----->", "onConnectClose");
                MainActivity.this.onDisconnected();
            }
        });
        findViewById(R.id.linearLayout_close_ads_custom).setOnClickListener(view -> hideCustomNative(view));
        findViewById(R.id.linearLayoutLanguage).setOnClickListener(view -> showLanguageDialog(view));
        findViewById(R.id.linearMenu).setOnClickListener(view -> onMenuClick(view));
        // Timeouts of 5 s for connect, read and write apply to every backend call; this runs
        // before startSplash so the first request uses them.
        AndroidNetworking.initialize(this, new OkHttpClient().newBuilder().connectTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS).writeTimeout(5L, TimeUnit.SECONDS).build());
        startSplash(this, success -> startInitialize(success));
        this.appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        requestInAppUpdate();
        showRulesDialog();
        // Fixed country rows with random ping values between 50 and 300, drawn from local
        // drawables.
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("name", "United States").put("img", R.drawable.us)
                    .put("ping", settings.randomInt(50, 300)));
            array.put(new JSONObject().put("name", "Germany").put("img", R.drawable.de)
                    .put("ping", settings.randomInt(50, 300)));
            array.put(new JSONObject().put("name", "Canada").put("img", R.drawable.ca)
                    .put("ping", settings.randomInt(50, 300)));
            array.put(new JSONObject().put("name", "China").put("img", R.drawable.cn)
                    .put("ping", settings.randomInt(50, 300)));
            array.put(new JSONObject().put("name", "United Kingdom").put("img", R.drawable.gb)
                    .put("ping", settings.randomInt(50, 300)));
            array.put(new JSONObject().put("name", "Saudi Arabia").put("img", R.drawable.sa)
                    .put("ping", settings.randomInt(50, 300)));
            array.put(new JSONObject().put("name", "Netherlands").put("img", R.drawable.netherlands)
                    .put("ping", settings.randomInt(50, 300)));
            array.put(new JSONObject().put("name", "Switzerland").put("img", R.drawable.sw)
                    .put("ping", settings.randomInt(50, 300)));
            array.put(new JSONObject().put("name", "New Zealand").put("img", R.drawable.nz)
                    .put("ping", settings.randomInt(50, 300)));
            populateCountries(findViewById(R.id.horizontal_scrollview_country), array, true);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        (connectionTimer = new ConnectionTimer(this, timerText)).init();
    }

    /**
     * activityState becomes "pause" before handleAppClosed, because that method returns at once
     * while the state is "resume".
     */
    @Override
    protected void onDestroy() {
        activityVisible = false;
        activityState = "pause";
        handleAppClosed();
        if (statsReceiver != null) {
            unregisterReceiver(statsReceiver);
        }
        Log.e("========>", "onDestroy");
        ActivityRegistry.unregister(this);
        releaseService();
        try {
            if (this.connectionCheckDialog != null && this.connectionCheckDialog.isShowing()) {
                this.connectionCheckDialog.dismiss();
            }
        } catch (Exception e) {
        }
        try {
            if (this.disconnectDialog != null && this.disconnectDialog.isShowing()) {
                this.disconnectDialog.dismiss();
            }
        } catch (Exception e) {
        }
        try {
            pendingRunnable = null;
            pendingHandlers = new ArrayList<>();
            pendingAdType = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * If the activity is not resumed within 15 s, onPauseTimeout runs the close handling.
     */
    @Override
    protected void onPause() {
        super.onPause();
        activityState = "pause";
        pauseHandler.postDelayed(() -> onPauseTimeout(), 15000L);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 112) {
            // A grant resets the deny counter; each denial raises it by one.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                settings.editor.putInt("deny_POST_NOTIFICATIONS", 0).apply();
            } else {
                settings.editor.putInt("deny_POST_NOTIFICATIONS", settings.prefs.getInt("deny_POST_NOTIFICATIONS", 0) + 1).apply();
            }
        }
    }

    /**
     * Redraws the state from the engines on every return. It completes a queued disconnect after 2
     * s and restarts the app once resumeCount reaches max_count_run_onresume. A device where an su
     * binary or one of the listed APKs is found ends the process.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateSystemUi();
        activityVisible = true;
        pauseHandler.removeCallbacksAndMessages(null);
        try {
            if (isRootedSu() || hasSuOnPath() || hasSuperuserApk()) {
                Runtime.getRuntime().exit(0);
                finish();
            }
        } catch (Exception e) {
        }
        Log.e("========>", "onResume");
        activityState = "resume";
        if (disconnectQueued) {
            new Handler().postDelayed(() -> finishQueuedDisconnect(), 2000L);
        }
        if (isConnected()) {
            setConnectedState();
        } else if (isVpnRunning()) {
            setConnectingState();
        } else {
            setDisconnectedState();
        }
        // The limit is reread on every resume, so a new backend value applies at once.
        int limit = maxResumeCount = settings.prefs.getInt("max_count_run_onresume", 8);
        if (++resumeCount >= limit) {
            restartApp();
        }
        // A fresh AppSettings reads the same preferences.
        if (new AppSettings(this).prefs.getBoolean("Show_Ads_OnResume", false)) {
            showAdDelayed(0, "All", false);
        }
    }

    /**
     * Callback for ad SDK initialization; initFairBid always passes true.
     */
    public interface InitCallback {
        void onInit(boolean success);
    }

    /**
     * Receives the splash country check result, which startInitialize passes to initialize as
     * success.
     */
    public interface CountryCheckCallback {
        void onCheck(boolean success);
    }
}
