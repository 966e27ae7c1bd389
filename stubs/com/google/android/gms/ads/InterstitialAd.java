// Stand-in for Google Mobile Ads (AdMob) InterstitialAd: a full-screen ad that never loads, so
// isLoaded stays false and show has nothing to show; every load fails on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports onAdFailedToLoad to the listener set now, later on the main thread. */
    public void loadAd(AdRequest request) {
        request.answerNoFill(adListener);
    }

    /** No ad ever loads. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: there is never a loaded ad. */
    public void show() {
    }
}
