// Stand-in for Google Mobile Ads (AdMob) MobileAds: no ad service here, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /** Nothing to set up: the stand-in never contacts an ad server. */
    public static void initialize(Context context, String applicationId) {
    }
}
