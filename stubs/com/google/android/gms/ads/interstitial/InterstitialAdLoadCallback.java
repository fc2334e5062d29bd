// Stand-in for Google Mobile Ads' interstitial load callback (an ad service, not rebuilt here): b is the loaded ad, a the failure.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void b(Object ad) {
    }

    public void a(LoadAdError error) {
    }
}
