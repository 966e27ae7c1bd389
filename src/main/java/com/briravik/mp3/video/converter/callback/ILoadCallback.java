package com.briravik.mp3.video.converter.callback;

/**
 * Outcome of VideoConverter.load(): whether the ffmpeg binary can be used.
 */
public interface ILoadCallback {

    void onSuccess();

    void onFailure(Exception error);
}
