// Stand-in for Google Mobile Ads (AdMob) AdSize: the banner size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full screen width, height chosen by the screen size; -1 and -2 mark those. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
