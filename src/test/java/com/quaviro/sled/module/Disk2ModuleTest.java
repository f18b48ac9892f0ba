/*
 * Checks that a local broadcast of CommonStatic.ACTION_DISK_URL_CHANGED makes the app replace
 * DiskService.Instance. It compares the instance held before the broadcast with the one present
 * after the main looper has run its queued work.
 */
package com.quaviro.sled.module;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.http.DiskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drive module's start: it hears of the enterprise's disk address changing. */
@RunWith(RobolectricTestRunner.class)
public class Disk2ModuleTest {

    @Test
    public void aDiskAddressChangeRenewsTheDriveService() {
        // Asking for the application makes Robolectric create it, so its start-up has run before
        // DiskService.Instance is first read.
        RuntimeEnvironment.getApplication();
        DiskService.IDiskService before = DiskService.Instance;

        // As EnterpriseUtil.reloadDiskUrl tells it.
        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_DISK_URL_CHANGED));
        // The broadcast is delivered through the main looper, so idling it runs the receiver
        // before the comparison.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(before, DiskService.Instance);
    }
}
