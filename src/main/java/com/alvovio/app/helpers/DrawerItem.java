/*
 * Mutable holder pairing an int resource id with a caption string; the constructor sets both, and
 * each has a plain getter and setter.
 */
package com.alvovio.app.helpers;

public class DrawerItem {
    int resId;
    String caption;

    public DrawerItem(int resId, String caption) {
        this.resId = resId;
        this.caption = caption;
    }

    public int getResId() {
        return resId;
    }

    public String getCaption() {
        return caption;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
