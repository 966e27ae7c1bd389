package com.briravik.mp3.video.converter.ui;

/**
 * One card of the options list: an icon, a title and a line of description.
 */
public class OptionsData {
    private final int icon;
    private final String title;
    private final String description;

    public OptionsData(int icon, String title, String description) {
        this.icon = icon;
        this.title = title;
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
