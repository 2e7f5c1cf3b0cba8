package com.lanmera.personal.model;

/**
 * A built-in avatar (or the "add" tile) in an avatar grid, by its drawable.
 */
public class AvatarItem {

    private int resId;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
