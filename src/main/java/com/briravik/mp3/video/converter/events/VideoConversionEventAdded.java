package com.briravik.mp3.video.converter.events;

/**
 * Posted when a CompressWorker picks up a job.
 */
public class VideoConversionEventAdded {
    private final VideoConverterParams mParams;

    public VideoConversionEventAdded(VideoConverterParams params) {
        mParams = params;
    }
}
