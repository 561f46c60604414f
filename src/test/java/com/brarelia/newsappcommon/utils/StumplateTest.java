package com.brarelia.newsappcommon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.junit.Test;

/** The URL templates of the config: {{key}} filled from the values, a missing key refused. */
public class StumplateTest {

    @Test
    public void fillsEveryKeyAndRefusesAMissingOne() {
        assertEquals("http://h/feedlist/today-android/prod",
                StumplateKt.stumplate("http://h/feedlist/{{appName}}-{{platform}}/{{appTier}}",
                        Map.of("appName", "today", "platform", "android", "appTier", "prod")));
        assertThrows(MissingDataException.class,
                () -> StumplateKt.stumplate("http://h/{{appName}}/{{appVersion}}", Map.of("appName", "today")));
    }
}
