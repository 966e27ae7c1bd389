package com.briravik.mp3.video.converter.events;

/**
 * Posted when a job fails, or (without params) when one is refused before it is queued.
 */
public class VideoConversionEventException {
    private final VideoConverterParams mParams;
    private final String mMessage;

    public VideoConversionEventException(VideoConverterParams params, String message) {
        mParams = params;
        mMessage = message;
    }

    public VideoConversionEventException(String message) {
        this(null, message);
    }

    /** The failed job, or null when nothing was queued. */
    public VideoConverterParams getParams() {
        return mParams;
    }
}
