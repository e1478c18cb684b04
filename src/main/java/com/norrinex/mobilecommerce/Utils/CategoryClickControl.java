package com.norrinex.mobilecommerce.Utils;

import com.norrinex.platformmodels.Category;

/**
 * Tag of a category row: whether it is open as a parent, its position and its category
 */
public class CategoryClickControl {
    private boolean isParent;
    private int position;
    private Category category;

    /**
     * With this constructor the category stays null and getCategory() returns null.
     */
    public CategoryClickControl(boolean isParent, int position) {
        this.isParent = isParent;
        this.position = position;
    }

    public CategoryClickControl(boolean isParent, int position, Category category) {
        this(isParent, position);
        this.category = category;
    }

    public boolean isParent() {
        return isParent;
    }

    public void setParent(boolean isParent) {
        this.isParent = isParent;
    }

    public Category getCategory() {
        return category;
    }
}
