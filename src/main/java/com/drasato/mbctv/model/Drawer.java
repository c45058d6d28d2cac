/*
 * Immutable pair of a drawer row's title and icon, read by DrawerAdapter when it binds that row.
 */
package com.drasato.mbctv.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the navigation drawer.
 */
public class Drawer {

    private final String title;
    private final Drawable icon;

    public Drawer(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
