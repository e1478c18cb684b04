/*
 * Checks that HelperText.convertTimeDuration turns YouTube's ISO 8601 durations into clock text,
 * keeping whole minutes and hours and folding days into hours, so P1DT2H3M4S becomes 26:03:04.
 */
package com.norrinex.mobilecommerce.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperTextTest {

    @Test
    public void youTubeDurationsKeepWholeMinutesAndHours() {
        assertEquals("12:00", HelperText.convertTimeDuration("PT12M"));
        assertEquals("01:00:00", HelperText.convertTimeDuration("PT1H"));
    }

    @Test
    public void youTubeDurationsOfADayOrMoreCountItsHours() {
        assertEquals("26:03:04", HelperText.convertTimeDuration("P1DT2H3M4S"));
        assertEquals("24:00:00", HelperText.convertTimeDuration("P1D"));
    }
}
