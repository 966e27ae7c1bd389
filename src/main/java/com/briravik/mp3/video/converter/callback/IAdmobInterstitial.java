package com.briravik.mp3.video.converter.callback;

/**
 * Implemented by the host activity: a fragment calls it when its view is shown, so the host may
 * show an interstitial ad.
 */
public interface IAdmobInterstitial {

    void onFragmentView();
}
