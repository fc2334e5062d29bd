// Stand-in for Google Mobile Ads' rewarded load callback (an ad service, not rebuilt here): b is the loaded ad, a the failure.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void b(Object ad) {
    }

    public void a(LoadAdError error) {
    }
}
