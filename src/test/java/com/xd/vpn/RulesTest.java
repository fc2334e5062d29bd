/*
 * Robolectric tests of rules in MainActivity and its helper classes: the hourly auth token, the ad
 * unit lookup, which server group is drawn, ping retries, decryption, country checks and two timed
 * views. Most tests build a Host from Host.data with one edit to its backend data, launch
 * MainActivity through it, move it on with host.run and close it in finally, so no backend stays
 * up for the next test. Private members are read or called through reflection with field and
 * getDeclaredMethod. The views that post their own steps are driven by idle on the main looper.
 */
package com.xd.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pepe.vpn.free.R;

import utils.CryptoUtils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void authTokenIsTheHourHashTheBackendAccepts() throws Exception {
        // Host.data with an empty edit leaves the default backend data as it is.
        Host host = new Host(Host.data(d -> { }));
        try {
            MainActivity activity = host.launch();
            // The UTC hour is read both before and after getAuthToken, so the check still passes
            // if the hour rolls over in between: a token taken just before the hour changes may
            // hash either hour string.
            String before = sha256Hex(hour());
            String token = activity.getAuthToken();
            // A SHA-256 digest in lowercase hex is always 64 characters, since sha256Hex pads with
            // leading zeros.
            assertTrue(token.matches("[0-9a-f]{64}"));
            assertTrue(token.equals(before) || token.equals(sha256Hex(hour())));
            // 17 s gives startup time to finish, and the visible main layout confirms it before
            // the backend is queried directly.
            host.run(17000);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_main).getVisibility());
            // An initialize request posted straight to the backend, with an auth that is not the
            // hour hash, must be answered with result error, so the backend really checks the
            // token.
            String answer = new OkHttpClient().newCall(new Request.Builder().url(host.backend.apiUrl())
                    .post(new FormBody.Builder().add("auth", sha256Hex("wrong")).add("command", "initialize")
                            .add("package", "pepe.vpn.free").add("version", "26").build()).build()).execute().body().string();
            assertEquals("error", new JSONObject(answer).getString("result"));
        } finally {
            host.close();
        }
    }

    @Test
    public void secondsBetweenTruncates() {
        // secondsBetween truncates toward zero: 2900 ms gives 2, and -2900 ms gives -2 rather than
        // -3.
        assertEquals(2, MainActivity.secondsBetween(new Date(1000), new Date(3900)));
        assertEquals(-2, MainActivity.secondsBetween(new Date(3900), new Date(1000)));
        // A null start date gives 900, whatever the end date.
        assertEquals(900, MainActivity.secondsBetween(null, new Date()));
    }

    @Test
    public void adTypesMapToTheirUnits() throws Exception {
        Host host = new Host(Host.data(d -> { }));
        try {
            MainActivity activity = host.launch();
            // The lookup is private, so it is reached by reflection and made accessible first.
            Method unit = MainActivity.class.getDeclaredMethod("getFairBidUnitId", String.class);
            unit.setAccessible(true);
            for (String type : new String[]{"Bc", "Ac", "Dc", "Spl"}) {
                // Each type is stored under its lower-cased key, e.g. Full_Spl is looked up under
                // the key ending _spl; Locale.US keeps the lowercasing the same in any device
                // locale.
                activity.settings.editor.putString("FairBidUnitId_" + type.toLowerCase(Locale.US), "unit-" + type).commit();
                assertEquals("unit-" + type, unit.invoke(activity, "Full_" + type));
            }
            // A type without the Full_ prefix comes back unchanged.
            assertEquals("All", unit.invoke(activity, "All"));
        } finally {
            host.close();
        }
    }

    @Test
    public void serverFilterPicksTheGroup() throws Exception {
        // More than three plain servers: only those are drawn.
        assertEquals("127.0.0.2", drawnIp(4, 20, false, false));
        // Three plain servers, which cannot be checked: all servers are used, so a splash one is.
        assertEquals("127.0.0.3", drawnIp(3, 20, true, false));
        // Splash mode with more than three only_splash servers: only those.
        assertEquals("127.0.0.3", drawnIp(20, 4, false, true));
    }

    @Test
    public void pingGivesUpAfterTenAttempts() throws Exception {
        // The ping address points at port 9 on the loopback, so each attempt fails and the retry
        // path runs to its end.
        Host host = new Host(Host.data(d -> d.getJSONObject("initialize").put("ping_pattern", "http://127.0.0.1:9/HOST_PING")));
        try {
            MainActivity activity = host.launch();
            host.run(17000);
            List<String> labels = new ArrayList<>();
            ((TextView) activity.findViewById(R.id.TXT_ping_details)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().contains("/") && !labels.contains(s.toString())) {
                        labels.add(s.toString());
                    }
                }
            });
            // Host.exits counts give-ups, and the value before the click lets the loop wait for
            // exactly one more.
            int exits = Host.exits.get();
            activity.findViewById(R.id.Connection_VPN_Manager).performClick();
            // Waits up to 300 steps of 100 ms, 30 s in all, for the give-up, then 3 s more, so a
            // late retry would show up as a second exit or an extra label.
            for (int t = 0; t < 300 && Host.exits.get() == exits; t++) {
                host.run(100);
            }
            host.run(3000);
            assertEquals(exits + 1, Host.exits.get());
            // After the give-up the private attempt counter is back at 0.
            assertEquals(0, field(activity, "pingAttempts"));
            List<String> expected = new ArrayList<>();
            // Expected labels run from finding server ( 1 / 10 ) to ( 10 / 10 ), with no eleventh
            // try.
            for (int n = 1; n <= 10; n++) {
                expected.add("finding server ( " + n + " / 10 )");
            }
            assertEquals(expected, labels);
        } finally {
            host.close();
        }
    }

    @Test
    public void serversWithoutTunnelDataForThePingTypeGiveUp() {
        // An empty data_tunnel leaves no server with tunnel data for the ping type, so the connect
        // must give up within 5 s and show Try Again.
        Host host = new Host(Host.data(d -> d.put("data_tunnel", new JSONObject())));
        try {
            MainActivity activity = host.launch();
            host.run(17000);
            int exits = Host.exits.get();
            activity.findViewById(R.id.Connection_VPN_Manager).performClick();
            for (int t = 0; t < 50 && Host.exits.get() == exits; t++) {
                host.run(100);
            }
            assertEquals(exits + 1, Host.exits.get());
            assertEquals("Try Again", ((TextView) activity.findViewById(R.id.TXT_ping_details)).getText().toString());
        } finally {
            host.close();
        }
    }

    @Test
    public void decryptOpensOnlyGoodData() throws Exception {
        // Encrypts the way decrypt is expected to undo it: the key is the SHA-256 of the key
        // string (32 bytes, so AES-256) and the IV is the first 16 bytes of the SHA-256 of the IV
        // string.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256("k"), "AES"), new IvParameterSpec(Arrays.copyOf(sha256("v"), 16)));
        String data = Base64.getEncoder().encodeToString(cipher.doFinal("plain text".getBytes("UTF-8")));
        assertEquals("plain text", CryptoUtils.decrypt("k", data, "v"));
        // A wrong key, or data that is not Base64, is returned as given instead of throwing; null
        // data is the only input here that throws, with NullPointerException.
        assertEquals(data, CryptoUtils.decrypt("other", data, "v"));
        assertEquals("not base64 !", CryptoUtils.decrypt("k", "not base64 !", "v"));
        try {
            CryptoUtils.decrypt("k", null, "v");
            throw new AssertionError("null data decrypted");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void countryCheckModes() throws Exception {
        Host host = new Host(Host.data(d -> { }));
        // Three extra backends answer the country endpoint with IR, with ir and with IR plus a
        // newline; each is started here and stopped in finally.
        Backend ir = new Backend(Host.data(d -> d.put("country", "IR")));
        Backend lower = new Backend(Host.data(d -> d.put("country", "ir")));
        Backend line = new Backend(Host.data(d -> d.put("country", "IR\n")));
        ir.start(0);
        lower.start(0);
        line.start(0);
        try {
            MainActivity activity = host.launch();
            // The default backend's country endpoint, whose answer passes the check.
            String us = country(host.backend);
            // A request would answer true here, through the user part of the address.
            assertEquals("[false]", check(host, activity, "http://1.1.1.1@" + us.substring(7), "web", false));
            // In web mode a reachable address answers true and port 9 answers false; wait makes
            // check step the host until an answer arrives.
            assertEquals("[true]", check(host, activity, us, "web", true));
            assertEquals("[false]", check(host, activity, "http://127.0.0.1:9/", "web", true));
            // In country mode only the default backend passes; IR is refused, and so are its
            // lower-case form and the form ending in a newline.
            assertEquals("[true]", check(host, activity, us, "country", true));
            assertEquals("[false]", check(host, activity, country(ir), "country", true));
            assertEquals("[false]", check(host, activity, country(lower), "country", true));
            assertEquals("[false]", check(host, activity, country(line), "country", true));
        } finally {
            ir.stop();
            lower.stop();
            line.stop();
            host.close();
        }
    }

    @Test
    public void typewriterAddsACharacterPerTick() {
        Typewriter typewriter = new Typewriter(RuntimeEnvironment.getApplication(), null);
        typewriter.setCharacterDelay(100);
        // A delay of 100 ms is set; as the samples below show, the first character appears 200 ms
        // after animateText, so at 250 ms only x is visible.
        typewriter.animateText("xyz");
        idle(250);
        assertEquals("x", typewriter.getText().toString());
        // A new animateText drops the rest of xyz and starts from empty; samples 100 ms apart read
        // "", "", a, ab, abc, abc, so the text stops growing once it is complete.
        typewriter.animateText("abc");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            shown.add(typewriter.getText().toString());
            idle(100);
        }
        assertEquals(Arrays.asList("", "", "a", "ab", "abc", "abc"), shown);
    }

    @Test
    public void stepsAdvanceAfterEachDelay() throws Exception {
        // Attached, so that the view's own posts run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingStepsView steps = new LoadingStepsView(activity, null);
        activity.setContentView(steps);
        // The state string reads current step, completed steps, spinning: after 900 ms it is still
        // step 0, by 1300 ms step 1 with 0 done, and by 2550 ms step 2.
        steps.restart(1000);
        idle(900);
        assertEquals("0 [] true", state(steps));
        idle(400);
        assertEquals("1 [0] true", state(steps));
        idle(1250);
        assertEquals("2 [0, 1] true", state(steps));
        // restart resets the step, the completed list and the spinner at once, with no idle in
        // between.
        steps.restart(1000);
        assertEquals("0 [] true", state(steps));
    }

    /**
     * Joins three private fields into one string such as 1 [0] true, so one assert checks all
     * three.
     */
    private static String state(LoadingStepsView steps) throws Exception {
        return field(steps, "currentStep") + " " + field(steps, "completedSteps") + " " + field(steps, "spinning");
    }

    /**
     * The ip a connect draws from a backend with plain servers at 127.0.0.2 and only_splash ones
     * at 127.0.0.3; plain ones can be left without tunnel data for any ping type.
     */
    private static String drawnIp(int plain, int onlySplash, boolean plainUnchecked, boolean splash) throws Exception {
        Host host = new Host(Host.data(d -> {
            JSONArray servers = new JSONArray();
            for (int i = 0; i < plain + onlySplash; i++) {
                JSONObject server = new JSONObject(d.getJSONArray("servers").getJSONObject(0).toString())
                        .put("name", "s" + i).put("ip", i < plain ? "127.0.0.2" : "127.0.0.3").put("only_splash", i >= plain);
                servers.put(plainUnchecked && i < plain ? server.put("data_tunnel", new JSONObject()) : server);
            }
            d.put("servers", servers).getJSONObject("initialize").put("splash_vpn", splash);
        }));
        try {
            // The splash flag is put both in initialize and in the default preferences, and the
            // country check url is set to port 9, before launch.
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("splash_vpn", splash)
                    .putString("country_check_url", "http://127.0.0.1:9/").commit();
            MainActivity activity = host.launch();
            host.run(12000);
            // In splash mode no tap is made and the ip drawn during startup is read; otherwise
            // connect is tapped and given 5 s.
            if (!splash) {
                activity.findViewById(R.id.Connection_VPN_Manager).performClick();
                host.run(5000);
            }
            return activity.currentIp;
        } finally {
            host.close();
        }
    }

    /**
     * Stores url and mode, runs one CountryCheckTask in the calling thread and collects what its
     * callback gives; with wait false only answers given before run returns are seen, and no
     * answer prints as [].
     */
    private static String check(Host host, MainActivity activity, String url, String mode, boolean wait) {
        activity.settings.editor.putString("country_check_url", url).putString("country_check_condition", mode).commit();
        List<Boolean> answers = new ArrayList<>();
        new CountryCheckTask(activity, answers::add).run();
        // Steps the host 100 ms at a time, at most 10 s, until the first answer.
        for (int t = 0; wait && answers.isEmpty() && t < 100; t++) {
            host.run(100);
        }
        return answers.toString();
    }

    private static String country(Backend backend) {
        // replace swaps every /api in the address for /country.
        return backend.apiUrl().replace("/api", "/country");
    }

    /**
     * Looks only at fields declared on the object's own class; an inherited field is not found and
     * throws NoSuchFieldException.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Moves the main looper's clock on by ms and runs each task that falls due in that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Formats the current UTC time to the hour, with a literal T and Z, so the hashed string
     * changes once an hour whatever the device's time zone.
     */
    private static String hour() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
    }

    private static String sha256Hex(String text) throws Exception {
        // BigInteger(1, ...) reads the digest as unsigned, and %064x puts back the leading zeros
        // the number drops.
        return String.format("%064x", new BigInteger(1, sha256(text)));
    }
}
