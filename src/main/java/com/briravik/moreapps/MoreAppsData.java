package com.briravik.moreapps;

/**
 * One promoted app in the MoreApps dialog: its name and description, the package its store page is
 * found under, and the drawable shown as its icon.
 */
public class MoreAppsData {
    private final String itemName;
    private final String itemDescription;
    private final String itemPackage;
    private final int itemImage;

    public MoreAppsData(String itemName, String itemDescription, String itemPackage, int itemImage) {
        this.itemName = itemName;
        this.itemDescription = itemDescription;
        this.itemPackage = itemPackage;
        this.itemImage = itemImage;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public String getItemPackage() {
        return itemPackage;
    }

    /** A drawable resource id. */
    public int getItemImage() {
        return itemImage;
    }
}
