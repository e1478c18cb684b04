package com.norrinex.mobilecommerce.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperTextTest {

    @Test
    public void youTubeDurationsShowHoursOnlyWhenThereAreAndKeepWholeMinutesAndHours() {
        assertEquals("04:13", HelperText.convertTimeDuration("PT4M13S"));
        assertEquals("00:58", HelperText.convertTimeDuration("PT58S"));
        assertEquals("12:00", HelperText.convertTimeDuration("PT12M"));
        assertEquals("01:00:00", HelperText.convertTimeDuration("PT1H"));
        assertEquals("01:00:07", HelperText.convertTimeDuration("PT1H7S"));
    }
}
