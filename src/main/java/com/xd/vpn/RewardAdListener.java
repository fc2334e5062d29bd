/*
 * Handles the load result of a rewarded ad. A loaded ad is stored in rewardAd with its callbacks
 * set up. If the activity is visible, the ad is shown right away, a translated wait toast appears,
 * queued rewardHandler callbacks are cancelled and the reward dialog's progress bar is hidden. A
 * failed load clears rewardAd; while the activity is visible, it also cancels those callbacks and
 * turns an open reward dialog into a Try Again prompt.
 */
package com.xd.vpn;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import pepe.vpn.free.R;

class RewardAdListener extends RewardedAdLoadCallback {
    final MainActivity mainActivity;

    RewardAdListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        handleRewardAvailable(ad);
    }

    /**
     * The ad is always cached, but it is shown only when activityVisible is set.
     */
    public void handleRewardAvailable(RewardedAd ad) {
        this.mainActivity.rewardAd = ad;
        this.mainActivity.setupRewardCallbacks();
        if (this.mainActivity.activityVisible) {
            Log.e("------>", "FairBid onAvailable [RW]");
            if (this.mainActivity.debugMode) {
                Toast.makeText(this.mainActivity.getApplicationContext(), "+++> FairBid reward onAvailable", Toast.LENGTH_SHORT).show();
            }
            // The user asked for this ad, so it is shown once, whatever Max_Show_Ads says.
            this.mainActivity.showRewardAd();
            Toast.makeText(this.mainActivity.getApplicationContext(), this.mainActivity.settings.translate("Wait until Ads are finished"), Toast.LENGTH_LONG).show();
            // Clearing rewardHandler drops its queued callbacks, so none of them runs after the ad
            // is shown.
            this.mainActivity.rewardHandler.removeCallbacksAndMessages(null);
            if (this.mainActivity.rewardDialog != null && this.mainActivity.rewardDialog.isShowing()) {
                this.mainActivity.rewardDialog.findViewById(R.id.custom_progressbar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears rewardAd; the UI changes only when the user asked for a reward and the dialog is
     * open.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("===>", error.toString());
        this.mainActivity.rewardAd = null;
        if (this.mainActivity.activityVisible) {
            if (this.mainActivity.debugMode) {
                Toast.makeText(this.mainActivity.getApplicationContext(), "+++> FairBid reward onUnavailable", Toast.LENGTH_SHORT).show();
            }
            this.mainActivity.rewardHandler.removeCallbacksAndMessages(null);
            Log.e("------>", "FairBid onUnavailable [RW]");
            if (this.mainActivity.rewardDialog != null && this.mainActivity.rewardDialog.isShowing()) {
                // The OK button is re-enabled at full opacity and relabeled Try Again, so the user
                // can press it again from the same dialog.
                this.mainActivity.rewardOkButton.setEnabled(true);
                this.mainActivity.rewardOkButton.setAlpha(1.0f);
                this.mainActivity.rewardOkButton.setText(this.mainActivity.settings.translate("Try Again"));
                this.mainActivity.rewardTitle.setText(this.mainActivity.settings.translate("Ads Not Found - Try Again"));
                // The progress bar is hidden on this path too, so the dialog does not keep showing
                // progress after a failed result.
                this.mainActivity.rewardDialog.findViewById(R.id.custom_progressbar).setVisibility(View.GONE);
            }
        }
    }
}
