package com.norrinex.mobilecommerce.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperTextTest {

    @Test
    public void youTubeDurationsKeepWholeMinutesAndHours() {
        assertEquals("12:00", HelperText.convertTimeDuration("PT12M"));
        assertEquals("01:00:00", HelperText.convertTimeDuration("PT1H"));
    }
}
