// Stand-in for com.afollestad.easyvideoplayer.EasyVideoCallback (EasyVideoPlayer library, not served here):
// the player's events, with the methods the app's fragments override.
package com.afollestad.easyvideoplayer;

import android.net.Uri;

public interface EasyVideoCallback {

    void onStarted(EasyVideoPlayer player);

    void onPaused(EasyVideoPlayer player);

    void onPreparing(EasyVideoPlayer player);

    void onPrepared(EasyVideoPlayer player);

    /** Buffered share of the source, 0..100. */
    void onBuffering(int percent);

    void onError(EasyVideoPlayer player, Exception e);

    void onCompletion(EasyVideoPlayer player);

    /** The library's retry button; this stand-in has none, so it never calls it. */
    void onRetry(EasyVideoPlayer player, Uri source);

    /** The library's submit button; this stand-in has none, so it never calls it. */
    void onSubmit(EasyVideoPlayer player, Uri source);

    void onClickVideoFrame(EasyVideoPlayer player);
}
