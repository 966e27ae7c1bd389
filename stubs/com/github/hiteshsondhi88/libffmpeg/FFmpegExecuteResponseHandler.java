// Stand-in for FFmpegAndroid's (com.github.hiteshsondhi88.libffmpeg) FFmpegExecuteResponseHandler:
// the callbacks of one FFmpeg.execute() run, all delivered on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {

    /** First, before ffmpeg starts. */
    void onStart();

    /** Each line ffmpeg prints (standard output and standard error). */
    void onProgress(String message);

    /** ffmpeg exited with 0; the message is its whole output. */
    void onSuccess(String message);

    /** ffmpeg exited otherwise or could not be started; the message is its whole output. */
    void onFailure(String message);

    /** Last, after onSuccess or onFailure. */
    void onFinish();
}
