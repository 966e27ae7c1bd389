package com.briravik.mp3.video.converter.ringtones.utils;

public class Utilities {

    /**
     * The file name without its folders and without its last extension, for example
     * "/sdcard/Music/song.mp3" gives "song" and "/sdcard/readme" gives "readme".
     */
    public static String getBasename(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
