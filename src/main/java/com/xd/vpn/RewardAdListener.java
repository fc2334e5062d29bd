package com.xd.vpn;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import c5.m_2;

import pepe.vpn.free.R;

import x5.c_2;
import x5.d_2;

class RewardAdListener extends d_2 {
    final MainActivity mainActivity;

    RewardAdListener(MainActivity mainActivity2) {
        this.mainActivity = mainActivity2;
    }

    @Override
    public void b(Object ad) {
        handleRewardAvailable((c_2) ad);
    }

    /**
     * The ad is always cached, but it is shown only when rewardRequested is set.
     */
    public void handleRewardAvailable(c_2 ad) {
        this.mainActivity.rewardedAd = ad;
        this.mainActivity.onRewardedLoaded();
        if (this.mainActivity.rewardRequested) {
            Log.e("------>", "FairBid onAvailable [RW]");
            if (this.mainActivity.debugMode) {
                Toast.makeText(this.mainActivity.getApplicationContext(), "+++> FairBid reward onAvailable", Toast.LENGTH_SHORT).show();
            }
            if (this.mainActivity.utils.prefs.getBoolean("Max_Show_Ads", true)) {
                this.mainActivity.showRewardedAd();
            }
            this.mainActivity.showRewardedAd();
            Toast.makeText(this.mainActivity.getApplicationContext(), this.mainActivity.utils.localize("Wait until Ads are finished"), Toast.LENGTH_LONG).show();
            // Cancels the pending reward timeout so it cannot fire after the ad arrived.
            this.mainActivity.rewardTimeoutHandler.removeCallbacksAndMessages(null);
            // Hides the dialog spinner only if the dialog is still open.
            if (this.mainActivity.rewardDialog != null && this.mainActivity.rewardDialog.isShowing()) {
                this.mainActivity.rewardDialog.findViewById(R.id.custom_progressbar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears rewardedAd; the UI changes only when the user asked for a reward and the dialog is
     * open.
     */
    @Override
    public void a(m_2 error) {
        Log.d("===>", error.toString());
        this.mainActivity.rewardedAd = null;
        if (this.mainActivity.rewardRequested) {
            if (this.mainActivity.debugMode) {
                Toast.makeText(this.mainActivity.getApplicationContext(), "+++> FairBid reward onUnavailable", Toast.LENGTH_SHORT).show();
            }
            // Stops the timeout so it cannot overwrite the retry state set below.
            this.mainActivity.rewardTimeoutHandler.removeCallbacksAndMessages(null);
            Log.e("------>", "FairBid onUnavailable [RW]");
            if (this.mainActivity.rewardDialog != null && this.mainActivity.rewardDialog.isShowing()) {
                // Re-enables the button, now labelled "Try Again", so the user can request another
                // ad.
                this.mainActivity.rewardButton.setEnabled(true);
                this.mainActivity.rewardButton.setAlpha(1.0f);
                this.mainActivity.rewardButton.setText(this.mainActivity.utils.localize("Try Again"));
                this.mainActivity.rewardMessage.setText(this.mainActivity.utils.localize("Ads Not Found - Try Again"));
                this.mainActivity.rewardDialog.findViewById(R.id.custom_progressbar).setVisibility(View.GONE);
            }
        }
    }
}
