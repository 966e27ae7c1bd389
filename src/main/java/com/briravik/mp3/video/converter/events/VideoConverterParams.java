package com.briravik.mp3.video.converter.events;

import java.io.File;

/**
 * Everything one conversion job needs: source, destination folder, output type and quality, the
 * range, the output file and the session id that names its database row. Built once by
 * VideoParamsBuilder; only the job id is set afterwards, from the work request.
 */
public class VideoConverterParams {
    private final String mSourceUri;
    private final String mDestUri;
    private final String mExtension;
    private final String mMetadata;
    private final String mStartTime;
    private final String mEndTime;
    private final int mQuality;
    private final int mTypeOfConversion;
    private final File mFileName;
    private final String mSession;
    private final String mDuration;
    private String mJobId;

    private VideoConverterParams(VideoParamsBuilder builder) {
        mSourceUri = builder.sourcePath;
        mDestUri = builder.destinationPath;
        mExtension = builder.extension;
        mMetadata = builder.metadata;
        mStartTime = builder.startTime;
        mEndTime = builder.endTime;
        mQuality = builder.quality;
        mTypeOfConversion = builder.type;
        mFileName = builder.fileName;
        mSession = builder.session;
        mDuration = builder.duration;
    }

    /** Path of the source video. */
    public String getmSourceUri() {
        return mSourceUri;
    }

    /** Destination folder. */
    public String getmDestUri() {
        return mDestUri;
    }

    /** Output type, e.g. "aac" or "mp3" for audio, the video's own extension for a cut. */
    public String getmExtension() {
        return mExtension;
    }

    public String getmMetadata() {
        return mMetadata;
    }

    public String getmStartTime() {
        return mStartTime;
    }

    /** The length of the range (passed to ffmpeg's -t), not its end point. */
    public String getmEndTime() {
        return mEndTime;
    }

    /** Quality item 0..8 as VideoConverter reads it; -1 for a cut. */
    public int getmQuality() {
        return mQuality;
    }

    /** 0 whole file, 1 range to audio, 2 cut video. */
    public int getmTypeOfConversion() {
        return mTypeOfConversion;
    }

    /** The file the job is expected to write. */
    public File getmFileName() {
        return mFileName;
    }

    /** The id that names this job's database row (its ConversionId). */
    public String getmSession() {
        return mSession;
    }

    public String getmDuration() {
        return mDuration;
    }

    public String getJobId() {
        return mJobId;
    }

    public void setJobId(String jobId) {
        mJobId = jobId;
    }

    public static class VideoParamsBuilder {
        private final String sourcePath;
        private final String destinationPath;
        private String extension;
        private String metadata;
        private String startTime;
        private String endTime;
        private int quality;
        private int type;
        private File fileName;
        private String session;
        private String duration;

        public VideoParamsBuilder(String sourcePath, String destinationPath) {
            this.sourcePath = sourcePath;
            this.destinationPath = destinationPath;
        }

        public VideoParamsBuilder extension(String extension) {
            this.extension = extension;
            return this;
        }

        public VideoParamsBuilder metadata(String metadata) {
            this.metadata = metadata;
            return this;
        }

        public VideoParamsBuilder startTime(String startTime) {
            this.startTime = startTime;
            return this;
        }

        public VideoParamsBuilder endTime(String endTime) {
            this.endTime = endTime;
            return this;
        }

        public VideoParamsBuilder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public VideoParamsBuilder type(int type) {
            this.type = type;
            return this;
        }

        public VideoParamsBuilder fileName(File fileName) {
            this.fileName = fileName;
            return this;
        }

        public VideoParamsBuilder session(String session) {
            this.session = session;
            return this;
        }

        public VideoParamsBuilder duration(String duration) {
            this.duration = duration;
            return this;
        }

        public VideoConverterParams build() {
            return new VideoConverterParams(this);
        }
    }
}
