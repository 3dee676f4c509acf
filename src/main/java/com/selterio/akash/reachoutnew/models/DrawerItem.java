/*
 * Fixed pair of an int image value and a text label, set once in the constructor and only read
 * afterwards.
 */
package com.selterio.akash.reachoutnew.models;

public class DrawerItem {

    private int img;
    private String text;

    public DrawerItem(int img, String text) {
        this.img = img;
        this.text = text;
    }

    public int getImg() {
        return img;
    }

    public String getText() {
        return text;
    }
}
