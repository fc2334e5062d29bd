/*
 * Receives interstitial load results either for the splash slot (adType Full_Spl) or for the
 * regular slot, and stores the loaded ad in the matching MainActivity field with its callbacks
 * wired. When Max_Show_Ads allows, a loaded ad is shown at once under a label chosen by which
 * dialog is open: Full_Ac over the connection check dialog, Full_Dc over the disconnect dialog,
 * and Full_Spl otherwise. With a dialog open, its progress bar is frozen at 99 and a pending
 * connection resumes through retryConnectionAfterDelay. A failed load clears the slot, resets
 * adShowing and also resumes any pending connection, so connecting does not wait on an ad.
 */
package com.xd.vpn;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.skydoves.progressview.ProgressView;

import pepe.vpn.free.R;

class InterstitialAdListener extends InterstitialAdLoadCallback {
    final MainActivity mainActivity;
    final String adType;

    InterstitialAdListener(MainActivity mainActivity, String adType) {
        this.mainActivity = mainActivity;
        this.adType = adType;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        handleAvailable(ad);
    }

    public void handleAvailable(InterstitialAd ad) {
        // Full_Spl ads go to splashAd and get splash callbacks; every other type shares
        // interstitialAd.
        if (this.adType.equals("Full_Spl")) {
            this.mainActivity.splashAd = ad;
        } else {
            this.mainActivity.interstitialAd = ad;
        }
        if (this.adType.equals("Full_Spl")) {
            this.mainActivity.setupSplashCallbacks();
        } else {
            this.mainActivity.setupInterstitialCallbacks();
        }
        if (this.mainActivity.debugMode) {
            Toast.makeText(this.mainActivity.getApplicationContext(), "+++> FairBid interstitial onAvailable", Toast.LENGTH_SHORT).show();
        }
        if (this.mainActivity.settings.prefs.getBoolean("Max_Show_Ads", true)) {
            if (this.mainActivity.connectionCheckDialog != null && this.mainActivity.connectionCheckDialog.isShowing()) {
                // Queued progress ticks are removed so none can move the bar away from the forced
                // 99.
                this.mainActivity.progressHandler.removeCallbacksAndMessages(null);
                ((ProgressView) this.mainActivity.connectionCheckDialog.findViewById(R.id.custom_progressbar)).setLabelText("%99");
                ((ProgressView) this.mainActivity.connectionCheckDialog.findViewById(R.id.custom_progressbar)).setProgress(99.0f);
                this.mainActivity.progressHandler.removeCallbacksAndMessages(null);
                // Connecting resumes only when pendingRunnable, a non-empty pendingHandlers and
                // pendingAdType all exist; otherwise only the ad shows.
                if (this.mainActivity.pendingRunnable != null && this.mainActivity.pendingHandlers.size() > 0 && this.mainActivity.pendingAdType != null) {
                    // The progress animation is marked as stopped before the pending connection is
                    // retried.
                    this.mainActivity.progressRunning = false;
                    this.mainActivity.retryConnectionAfterDelay();
                }
                this.mainActivity.showInterstitialOnUi(0, "Full_Ac", true);
            } else if (this.mainActivity.disconnectDialog == null || !this.mainActivity.disconnectDialog.isShowing()) {
                this.mainActivity.showInterstitialOnUi(0, "Full_Spl", true);
            } else {
                this.mainActivity.progressHandler.removeCallbacksAndMessages(null);
                ((ProgressView) this.mainActivity.disconnectDialog.findViewById(R.id.custom_progressbar)).setLabelText("%99");
                ((ProgressView) this.mainActivity.disconnectDialog.findViewById(R.id.custom_progressbar)).setProgress(99.0f);
                this.mainActivity.progressHandler.removeCallbacksAndMessages(null);
                if (this.mainActivity.pendingRunnable != null && this.mainActivity.pendingHandlers.size() > 0 && this.mainActivity.pendingAdType != null) {
                    this.mainActivity.progressRunning = false;
                    this.mainActivity.retryConnectionAfterDelay();
                }
                this.mainActivity.showInterstitialOnUi(0, "Full_Dc", true);
            }
        }
        Log.e("==============>", String.valueOf(this.mainActivity.pendingRunnable) + " | " + String.valueOf(this.mainActivity.pendingHandlers) + " | " + this.mainActivity.pendingAdType);
        // sendAdCondition reports onAvailable on every load, whether or not the ad was shown.
        this.mainActivity.sendAdCondition("onAvailable");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("====>", error.toString());
        if (this.adType.equals("Full_Spl")) {
            this.mainActivity.splashAd = null;
        } else {
            this.mainActivity.interstitialAd = null;
        }
        this.mainActivity.adShowing = false;
        if (this.mainActivity.debugMode) {
            Toast.makeText(this.mainActivity.getApplicationContext(), "+++> FairBid interstitial onUnavailable", Toast.LENGTH_SHORT).show();
        }
        this.mainActivity.sendAdCondition("onUnavailable");
        // This uses the same three-part guard as a successful load, so a pending connection
        // continues even without an ad.
        if (this.mainActivity.pendingRunnable != null && this.mainActivity.pendingHandlers.size() > 0 && this.mainActivity.pendingAdType != null) {
            this.mainActivity.progressRunning = false;
            this.mainActivity.retryConnectionAfterDelay();
        }
    }
}
