package com.briravik.mp3.video.converter.events;

/**
 * Posted when a job starts converting.
 */
public class VideoConversionEventStarted {
    private final VideoConverterParams mParams;

    public VideoConversionEventStarted(VideoConverterParams params) {
        mParams = params;
    }
}
