package com.prilalix.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TextFormatter {

    /**
     * Format a PrilaLix price ("129.9") as the app shows it ("129,90"):
     * two decimals, comma as decimal separator, no thousands grouping.
     * @param price as the API sends it
     * @return the formatted price, or the given text when it is not a number
     */
    public static String convertPriceToString(String price) {
        if (price == null)
            return price;

        try {
            // Trim first, as BigDecimal rejects surrounding blanks. HALF_UP turns "129.995" into
            // "130,00".
            return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
        } catch (NumberFormatException | ArithmeticException e) {
            // Text such as "R$ 10" comes back unchanged.
            return price;
        }
    }
}
