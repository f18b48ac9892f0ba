/*
 * Opens one blog post by id through the microblog module's startBlogDetail and builds the started
 * page from the intent. With no blog server listening, the post page must show, keep the id it was
 * given, end its load in a "Failed to connect" toast, and show neither a header nor any comment
 * rows, while staying open.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.StartApp;
import com.quaviro.sled.module.ModuleApiManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A blog post opened from home through the microblog module, with no blog server to read it from. */
@RunWith(RobolectricTestRunner.class)
public class BlogDetailScreenTest {

    @Test
    public void postOpensAndItsLoadFailsAsANetworkError() throws Throwable {
        // The saved session and StartApp.start give a signed-in home to start the page from. The
        // toasts are reset so that only a toast from the post's load can satisfy the wait below.
        Disk2MainScreenTest.saveSession();
        Activity home = StartApp.start();
        ShadowToast.reset();

        ModuleApiManager.getMicroblogApi().startBlogDetail(home, "b1");
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The post id travels in the intent extra "intent_blog_id", and the fragment must expose
        // it again as blogId.
        assertEquals("b1", opened.getStringExtra("intent_blog_id"));
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        // Up to 40 rounds of 250 ms looper time plus 50 ms sleep give the failing request time to
        // post its toast.
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }

        // Every fragment is scanned and the last BlogDetailed2Fragment found is kept.
        BlogDetailed2Fragment detail = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof BlogDetailed2Fragment)
                detail = (BlogDetailed2Fragment) f;
        assertNotNull("the post page shows", detail);
        assertEquals("b1", detail.blogId);
        assertTrue(detail.listView.isShown());
        // With nothing listening, reading the post ends in a toast and no post or comments.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        assertEquals(null, detail.headView);
        assertEquals(0, detail.listView.getAdapter().getCount());
        assertFalse(page.isFinishing());
    }
}
