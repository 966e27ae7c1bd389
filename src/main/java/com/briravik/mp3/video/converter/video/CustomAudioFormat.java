package com.briravik.mp3.video.converter.video;

/**
 * "aac" and "flac" (any case) map to AAC and FLAC; every other string falls back to MP3.
 */
public enum CustomAudioFormat {
    AAC,
    MP3,
    M4A,
    WMA,
    WAV,
    FLAC;

    public String getFormat() {
        return this.name().toLowerCase();
    }

    public static CustomAudioFormat getFormat(String format) {
        switch (format.toLowerCase()){
            case "aac": return AAC;
            case "flac": return FLAC;
            default: return MP3;
        }
    }
}
