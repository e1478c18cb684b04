/*
 * Text styling helpers: one loads the app's font from assets, and the other joins colored text
 * pieces into a single string with a color span per piece.
 */
package com.norrinex.mobilecommerce.Utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.norrinex.mobilecommerce.Models.StringCustomObject;

import java.util.ArrayList;

public class HelperFonts {
    /**
     * Creates a new Typeface from the asset on every call; the font file must exist under assets
     * or creation throws.
     */
    public static Typeface getAppTypeFace(final Activity context){
        return Typeface.createFromAsset(context.getAssets(), "Lato-Regular.ttf");
    }

    /**
     * Each piece is followed by two spaces, and its color span covers the text plus those spaces,
     * e.g. "Hi" in red and "Yo" in blue give "Hi  Yo  " with red over 0 to 4 and blue over 4 to 8.
     * An empty list yields an empty string.
     */
    public static Spannable getCustomString(ArrayList<StringCustomObject> textsToColor){
        String text = "";
        String separator = "  ";
        for(StringCustomObject s: textsToColor){
            text +=s.getText() + separator;
        }
        Spannable word = new SpannableString(text);
        int startPosition = 0;
        for(StringCustomObject s: textsToColor){
            word.setSpan(new ForegroundColorSpan(s.getColor()), startPosition, startPosition + s.getText().length() + separator.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startPosition += s.getText().length() + separator.length();
        }
        return word;
    }
}
