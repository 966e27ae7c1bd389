package com.briravik.mp3.video.converter.video;

/**
 * Lookup names differ from constant names: "original" is COPY and "3gpp" is THREE_GPP; anything
 * unmatched is MP4. getFormat gives the file extension, "3gp" for THREE_GPP.
 */
public enum CustomVideoFormat {
    COPY,
    THREE_GPP,
    MP4,
    AVI;

    public String getFormat() {
        return this == THREE_GPP ? "3gp" : this.name().toLowerCase();
    }

    public static CustomVideoFormat getFormat(String format) {
        switch (format.toLowerCase()){
            case "original": return COPY;
            case "3gpp": return THREE_GPP;
            case "avi": return AVI;
            default: return MP4;
        }
    }
}
