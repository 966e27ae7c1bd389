// Stand-in for FFmpegAndroid's (com.github.hiteshsondhi88.libffmpeg) FFmpegLoadBinaryResponseHandler:
// the callbacks of FFmpeg.loadBinary(), all delivered on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {

    void onStart();

    /** ffmpeg can be run. */
    void onSuccess();

    /** ffmpeg cannot be run. */
    void onFailure();

    void onFinish();
}
