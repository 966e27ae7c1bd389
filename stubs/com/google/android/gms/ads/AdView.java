// Stand-in for Google Mobile Ads (AdMob) AdView: a banner view that never gets an ad; every load
// fails on the main thread, as a request that no ad server fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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
}
