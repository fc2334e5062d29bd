/*
 * Sets up the application at startup. It keeps a static reference to itself, asks Google Play
 * services to update the security provider, records whether the app version changed since the last
 * launch, and initializes MMKV storage.
 */
package com.xd.vpn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tencent.mmkv.MMKV;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

public class MyApplication extends Application {

    String prefVersionKey = "pref_last_version";
    boolean versionChanged = false;
    private static MyApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // Failures are only printed, so startup continues with the existing provider.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) { e.printStackTrace(); }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int prefSavedAppVersion = prefs.getInt(prefVersionKey, 0);
        int currentAppVersion = 26;
        // On first launch the stored value defaults to 0; since 0 != 26, versionChanged is true
        // and 26 is stored. Later launches read 26 and get false.
        versionChanged = prefSavedAppVersion != currentAppVersion;
        if (versionChanged) {
            prefs.edit().putInt(prefVersionKey, currentAppVersion).apply();
        }

        MMKV.initialize(this);
    }
}
