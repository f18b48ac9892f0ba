package com.tencent.rtmp.video;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hardware encoder's worker: tasks queued for it go when a worker ends, also one whose encoder
 * could not be created (there is no AVC encoder here), so none is left to run against a later one.
 */
@RunWith(RobolectricTestRunner.class)
public class HwEncoderTest {

    @Test
    public void failedStartDropsTheQueuedTasks() throws Exception {
        HwEncoder encoder = new HwEncoder();
        encoder.stopEncoding();

        assertNull(encoder.startEncoding(new PushConfig.PushConfigSnapshot()));

        ((Thread) field(encoder, "workerThread")).join(5000);
        assertTrue(((List<?>) field(encoder, "pendingTasks")).isEmpty());
    }

    private static Object field(HwEncoder encoder, String name) throws Exception {
        Field field = HwEncoder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(encoder);
    }
}
