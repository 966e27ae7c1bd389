package com.briravik.mp3.video.converter.events;

/**
 * Posted when a job has written its output file.
 */
public class VideoConversionEventFinished {
    private final VideoConverterParams mParams;

    public VideoConversionEventFinished(VideoConverterParams params) {
        mParams = params;
    }
}
