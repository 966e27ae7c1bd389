package com.briravik.mp3.video.converter.callback;

import java.io.File;

/**
 * Outcome of one VideoConverter operation: progress lines while ffmpeg runs, then either the
 * written file or the error.
 */
public interface IConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);

    void onProgress(String message);
}
