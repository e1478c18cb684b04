package com.norrinex.mobilecommerce.Models;

import android.widget.TextView;

/**
 * Tag of a quantity button: its type (1000 more, 1001 less, 1002 discard),
 * the TextView with the quantity and the position of the item it changes
 */
public class OptionChangeQuantity {
    private int type;
    private TextView textViewValue;
    private int parentPosition;
    private int childPosition;

    public OptionChangeQuantity(int type, TextView textViewValue, int parentPosition, int childPosition) {
        this.type = type;
        this.textViewValue = textViewValue;
        this.parentPosition = parentPosition;
        this.childPosition = childPosition;
    }

    public int getType() {
        return type;
    }

    public TextView getTextViewValue() {
        return textViewValue;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }
}
