// Part of the Google Mobile Ads stand-in (an ad service, not rebuilt here): which unit ids load.
package com.google.android.gms.ads;

public class AdUnits {

    /**
     * An ad loads for any unit id but "null", "empty" and a blank one.
     */
    public static LoadAdError check(String unitId) {
        if (unitId == null || unitId.trim().isEmpty() || unitId.equals("null") || unitId.equals("empty")) {
            return new LoadAdError(1, "No ad unit: " + unitId);
        }
        return null;
    }
}
