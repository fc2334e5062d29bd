package com.xd.vpn;

import android.util.Log;
import android.widget.Toast;

import c5.m_2;

import com.skydoves.progressview.ProgressView;

import p5.a_2;
import p5.b_2;

import pepe.vpn.free.R;

/**
 * Stores the loaded ad in the splash slot for "Full_Spl", otherwise in interstitialAd.
 */
class InterstitialAdListener extends b_2 {
    final MainActivity mainActivity;
    final String adType;

    InterstitialAdListener(MainActivity mainActivity2, String adType2) {
        this.mainActivity = mainActivity2;
        this.adType = adType2;
    }

    @Override
    public void b(Object ad) {
        handleAvailable((a_2) ad);
    }

    /**
     * Stores the ad first, so the slot is set before any show call below.
     */
    public void handleAvailable(a_2 ad) {
        if (this.adType.equals("Full_Spl")) {
            this.mainActivity.splashInterstitialAd = ad;
        } else {
            this.mainActivity.interstitialAd = ad;
        }
        if (this.adType.equals("Full_Spl")) {
            this.mainActivity.onSplashInterstitialLoaded();
        } else {
            this.mainActivity.onInterstitialLoaded();
        }
        if (this.mainActivity.debugMode) {
            Toast.makeText(this.mainActivity.getApplicationContext(), "+++> FairBid interstitial onAvailable", Toast.LENGTH_SHORT).show();
        }
        // With Max_Show_Ads off, the ad is only cached and nothing is shown.
        if (this.mainActivity.utils.prefs.getBoolean("Max_Show_Ads", true)) {
            // The ad is shown in the connect dialog, the disconnect dialog, or as a splash when
            // neither is open.
            if (this.mainActivity.connectDialog != null && this.mainActivity.connectDialog.isShowing()) {
                // Progress is pinned at 99 and pending progress ticks are cancelled so they cannot
                // overwrite it.
                this.mainActivity.progressHandler.removeCallbacksAndMessages(null);
                ((ProgressView) this.mainActivity.connectDialog.findViewById(R.id.custom_progressbar)).setLabelText("%99");
                ((ProgressView) this.mainActivity.connectDialog.findViewById(R.id.custom_progressbar)).setProgress(99.0f);
                this.mainActivity.progressHandler.removeCallbacksAndMessages(null);
                // Connecting resumes only when serverConfig, a non-empty serverList and
                // selectedServer all exist; otherwise only the ad shows.
                if (this.mainActivity.serverConfig != null && this.mainActivity.serverList.size() > 0 && this.mainActivity.selectedServer != null) {
                    this.mainActivity.waitingForAd = false;
                    this.mainActivity.continueConnection();
                }
                this.mainActivity.showInterstitial(0, "Full_Ac", true);
            } else if (this.mainActivity.disconnectDialog == null || !this.mainActivity.disconnectDialog.isShowing()) {
                this.mainActivity.showInterstitial(0, "Full_Spl", true);
            } else {
                this.mainActivity.progressHandler.removeCallbacksAndMessages(null);
                ((ProgressView) this.mainActivity.disconnectDialog.findViewById(R.id.custom_progressbar)).setLabelText("%99");
                ((ProgressView) this.mainActivity.disconnectDialog.findViewById(R.id.custom_progressbar)).setProgress(99.0f);
                this.mainActivity.progressHandler.removeCallbacksAndMessages(null);
                if (this.mainActivity.serverConfig != null && this.mainActivity.serverList.size() > 0 && this.mainActivity.selectedServer != null) {
                    this.mainActivity.waitingForAd = false;
                    this.mainActivity.continueConnection();
                }
                this.mainActivity.showInterstitial(0, "Full_Dc", true);
            }
        }
        Log.e("==============>", String.valueOf(this.mainActivity.serverConfig) + " | " + String.valueOf(this.mainActivity.serverList) + " | " + this.mainActivity.selectedServer);
        this.mainActivity.logAdEvent("onAvailable");
    }

    /**
     * A missing ad must not block connecting, so the connection continues under the same
     * conditions as on success.
     */
    @Override
    public void a(m_2 error) {
        Log.d("====>", error.toString());
        if (this.adType.equals("Full_Spl")) {
            this.mainActivity.splashInterstitialAd = null;
        } else {
            this.mainActivity.interstitialAd = null;
        }
        // Cleared so a later load can be started again.
        this.mainActivity.adLoading = false;
        if (this.mainActivity.debugMode) {
            Toast.makeText(this.mainActivity.getApplicationContext(), "+++> FairBid interstitial onUnavailable", Toast.LENGTH_SHORT).show();
        }
        this.mainActivity.logAdEvent("onUnavailable");
        if (this.mainActivity.serverConfig != null && this.mainActivity.serverList.size() > 0 && this.mainActivity.selectedServer != null) {
            this.mainActivity.waitingForAd = false;
            this.mainActivity.continueConnection();
        }
    }
}
