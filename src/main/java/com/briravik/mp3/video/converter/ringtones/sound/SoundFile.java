package com.briravik.mp3.video.converter.ringtones.sound;

import java.util.Locale;

/**
 * The audio formats the ringtone screens can open: the ones the converter writes (mp3, m4a, aac)
 * and the other formats the platform's MediaPlayer plays.
 */
public class SoundFile {
    private static final String[] SUPPORTED_EXTENSIONS = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "3gp", "3gpp", "amr"};

    /** The extensions without the dot, in lower case. */
    public static String[] getSupportedExtensions() {
        return SUPPORTED_EXTENSIONS.clone();
    }

    /** True when the name ends in "." and one of the supported extensions, in any case. */
    public static boolean isFilenameSupported(String filename) {
        String lower = filename.toLowerCase(Locale.ROOT);
        for (String extension : SUPPORTED_EXTENSIONS) {
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
