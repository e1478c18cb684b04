package com.norrinex.mobilecommerce.Models;

/**
 * A piece of text and the colour it is shown in
 */
public class StringCustomObject {
    private String text;
    private int color;

    public StringCustomObject(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
