/*
 * String formatting helpers for durations, abbreviated counts and prices.
 */
package com.norrinex.mobilecommerce.Utils;

import java.text.DecimalFormat;

public class HelperText {
    /**
     * Parses an ISO 8601 style duration and returns it as a clock string, e.g. PT1H2M3S gives
     * 01:02:03. Without whole hours only minutes and seconds are returned, so PT4M5S gives 04:05,
     * and days are folded into hours, so P1DT2H gives 26:00:00. A missing part counts as 0, and a
     * part that is not a number throws NumberFormatException.
     */
    public static String convertTimeDuration(String time){
        String[] daysSeparator = time.replace("P", "").split("D", -1);
        long day = daysSeparator.length > 1 ? Long.parseLong(daysSeparator[0]) : 0;
        time =  daysSeparator[daysSeparator.length - 1].replace("T", "");

        long hour = day * 24;
        long minute = 0;
        long second = 0;
        String[] hoursSeparator = time.split("H", -1);
        if (hoursSeparator.length > 1) {
            hour += Long.parseLong(hoursSeparator[0].replace("H", "").replace("D", ""));
            time = hoursSeparator[1];
        } else {
            time = hoursSeparator[0];
        }

        String[] minutesSeparator = time.split("M", -1);
        if (minutesSeparator.length > 1) {
            minute = Long.parseLong(minutesSeparator[0].replace("M", ""));
            time = minutesSeparator[1];
        } else {
            time = minutesSeparator[0];
        }

        second = time.isEmpty() ? 0 : Long.parseLong(time.replace("S", ""));
        if (hour < 1) {
            return new DecimalFormat("00").format(minute) + ":" + new DecimalFormat("00").format(second);
        } else {
            return new DecimalFormat("00").format(hour) + ":" + new DecimalFormat("00").format(minute) + ":" + new DecimalFormat("00").format(second);
        }
    }

    /**
     * Abbreviates a whole number by integer division: "2500" becomes "2 mil" and "3000000" becomes
     * "3 millions". Values from -999 to 999 and blank input come back unchanged, and text that is
     * not an int throws NumberFormatException.
     */
    public static String convertValueToExtense(String values){
        int MIL = 1000;
        int MILLION = 1000000;
        if(values.trim().length() != 0){
            int number = Integer.parseInt(values);
                int numberMil = number/MIL;
                if(numberMil != 0){
                    int numberMillion = number/MILLION;
                    if(numberMillion == 0) {
                        return numberMil + " mil";
                    }
                    else{
                        return numberMillion + " millions";
                    }
                }


        }
        return values;
    }

    /**
     * Formats the amount with two decimals after the currency text and a space, e.g. USD and 12.5
     * give "USD 12.50"; DecimalFormat uses the default locale's decimal separator and rounds
     * half-even.
     */
    public static String convertonMoneyValue(String currency, double value){
        String decimalString = new DecimalFormat("0.00").format(value);
        return currency + " " + decimalString;
    }
}
