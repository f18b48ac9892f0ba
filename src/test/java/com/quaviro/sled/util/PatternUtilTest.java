/*
 * Checks that getLinkAtIds takes ids from @{...} mentions in text order, skips a mention with no
 * id, lists a repeated id once, and gives null rather than an empty list for empty content.
 */
package com.quaviro.sled.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatternUtilTest {
    @Test
    public void linkAtIdsKeepFirstSeenOrderWithoutDuplicatesAndSkipBadEntries() {
        String content = "hi @{\"id\":\"a\"} and @{\"name\":\"x\"} @{\"id\":\"b\"} again @{\"id\":\"a\"}";
        assertEquals(Arrays.asList("a", "b"), PatternUtil.getLinkAtIds(content));
        assertNull(PatternUtil.getLinkAtIds(""));
    }
}
