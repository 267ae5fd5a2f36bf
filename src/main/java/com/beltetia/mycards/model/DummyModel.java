/*
 * Immutable menu entry for MainActivity. id picks the action in onMenuItemClick, and iconRes names
 * a string resource shown before text. imageUrl is stored, but nothing reads it back.
 */
package com.beltetia.mycards.model;

public class DummyModel {

    private long id;
    private String imageUrl;
    private String text;
    private int iconRes;

    public DummyModel(long id, String imageUrl, String text, int iconRes) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.text = text;
        this.iconRes = iconRes;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }
}
