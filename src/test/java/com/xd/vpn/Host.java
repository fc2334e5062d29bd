package com.xd.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import backend.Backend;

import com.squareup.picasso.PicassoProvider;

import de.blinkt.openvpn.core.OpenVPNService;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, as a device would do it: the backend replacement on loopback, Picasso's
 * provider, the services the app starts and binds, the launch through the manifest, and time.
 */
class Host {
    final Backend backend;
    final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    ActivityController<MainActivity> controller;

    interface Edit {
        void apply(JSONObject data) throws JSONException;
    }
    /**
     * How often the app tried to end the process; the test JVM goes on. One count for the JVM: each
     * Robolectric sandbox (a graphics mode) loads its own Host and installs its own manager.
     */
    static final AtomicInteger exits = (AtomicInteger) System.getProperties().computeIfAbsent("host.exits", key -> new AtomicInteger());

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Surefire ends its own JVM at the end.
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().startsWith("org.apache.maven.surefire")) {
                        return;
                    }
                }
                exits.incrementAndGet();
                new Throwable("exit " + status).printStackTrace();
                throw new SecurityException("exit " + status);
            }
        });
    }

    Host(File data) {
        backend = new Backend(data);
        backend.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_url", backend.apiUrl()).commit();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // What a user grants: notifications and the VPN.
        shadowApp.grantPermissions("android.permission.POST_NOTIFICATIONS");
        ShadowVpnService.setPrepareResult(null);
        // The OpenVPN service the screen binds is the one that VPNLaunchHelper.startOpenVpn starts.
        ServiceController<OpenVPNService> openVpn = Robolectric.buildService(OpenVPNService.class).create();
        services.put(OpenVPNService.class, openVpn);
        // A fresh device: no VPN is up from an earlier test in this JVM.
        openVpn.get().getManagement().stopVPN(false);
        V2rayController.setConnectionState(V2rayConstants.CONNECTION_STATES.DISCONNECTED);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                openVpn.get().onBind(new Intent()));
    }

    Host() {
        this(new File("stubs/backend/backend-data.json"));
    }

    /**
     * A copy of the backend's data file with edit applied.
     */
    static File data(Edit edit) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/backend-data.json")), StandardCharsets.UTF_8));
            edit.apply(data);
            File file = File.createTempFile("backend", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Robolectric records the screen's bind of the OpenVPN service as a start; a device only
        // creates it.
        Intent bind = shadowApp.peekNextStartedService();
        if (bind != null && bind.getComponent().getClassName().equals(OpenVPNService.class.getName())) {
            shadowApp.getNextStartedService();
        }
        return controller.get();
    }

    /**
     * Gives the device a network of type, named as a device names it (the shadow leaves the name
     * out).
     */
    void network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
    }

    /**
     * Lets ms of device time pass in small steps, with real time for the network between them.
     */
    void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pumpServices();
        }
    }

    /**
     * Starts what the app asked the system to start, and ends what it stopped.
     */
    @SuppressWarnings("unchecked")
    void pumpServices() {
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    services.put(type, service = Robolectric.buildService(type, intent).create());
                }
                service.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            stop(intent.getComponent().getClassName());
        }
        for (Iterator<Map.Entry<Class<?>, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Class<?>, ServiceController<? extends Service>> entry = it.next();
            if (entry.getKey() != OpenVPNService.class && shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                entry.getValue().destroy();
                it.remove();
            }
        }
    }

    private void stop(String className) {
        for (Iterator<Map.Entry<Class<?>, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Class<?>, ServiceController<? extends Service>> entry = it.next();
            // A bound service lives on while the screen holds it.
            if (entry.getKey().getName().equals(className) && entry.getKey() != OpenVPNService.class) {
                entry.getValue().destroy();
                it.remove();
            }
        }
    }

    void close() {
        try {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        } catch (SecurityException e) {
            // The app ended its process on the way out (a splash connection does); counted in exits.
        }
        backend.stop();
    }
}
