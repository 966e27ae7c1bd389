package com.briravik.mp3.video.converter.events;

/**
 * One line of ffmpeg output from a running job.
 */
public class VideoConversionEventProgress {
    private final String mMessage;

    public VideoConversionEventProgress(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
