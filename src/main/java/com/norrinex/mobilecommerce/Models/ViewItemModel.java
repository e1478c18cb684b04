package com.norrinex.mobilecommerce.Models;

import com.norrinex.mobilecommerce.Enums.MenusTag;

/**
 * A row of a menu or list: icon, text, the menu tag and the object it stands for
 */
public class ViewItemModel {
    private int icon;
    private String text;
    private String information;
    private MenusTag tag;
    private Object object;

    public ViewItemModel(int icon, String text, MenusTag tag) {
        this(icon, text, null, tag, null);
    }

    public ViewItemModel(int icon, String text, MenusTag tag, Object object) {
        this(icon, text, null, tag, object);
    }

    public ViewItemModel(int icon, String text, String information, MenusTag tag, Object object) {
        this.icon = icon;
        this.text = text;
        this.information = information;
        this.tag = tag;
        this.object = object;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public String getInformation() {
        return information;
    }

    public MenusTag getTag() {
        return tag;
    }

    public Object getObject() {
        return object;
    }
}
