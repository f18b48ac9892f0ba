/*
 * Writes a post in the composer against the StandInSession server and checks that it reaches the
 * feed. The test signs in, opens the composer through the built-in action and sends. The composer
 * must finish once the send succeeds. The home page's blog tab must then list the post's text
 * below its writer's name. The shown helper finds a fragment of a type on a page, or fails the
 * test.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StandInSession;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.view.LoaderView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A post written in the composer, against the stand-in of the organisation's servers. */
@RunWith(RobolectricTestRunner.class)
public class BlogStandInTest {

    private static <T extends Fragment> T shown(Activity page, Class<T> type) {
        for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        // Unlike the helper of the same name in the compose screen test, a missing fragment fails
        // the test right away, naming the type and the page.
        throw new AssertionError(type.getSimpleName() + " not shown in " + page);
    }

    @Test
    public void postWrittenInTheComposerShowsInTheFeedWithItsWriter() throws Throwable {
        Activity home = StandInSession.signIn("alice", "alice123");

        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=PublishMicroBlog", null, null);
        Activity page = ContactTestSession.openStarted(home);
        BlogEditFragment composer = shown(page, BlogEditFragment.class);
        composer.contentView.setText("Release notes are up");
        composer.sendView.performClick();
        // settle lets the send's network round trip finish before the composer is checked for
        // finishing.
        ContactTestSession.settle();
        assertTrue("the composer closes once sent", page.isFinishing());

        // The tab is found by the app's string for "blog", not by a literal.
        ContactTestSession.tap(home, ATCompileUtil.getString("blog"));
        BlogMainFragment feed = shown(home, BlogMainFragment.class);
        // The same bounded wait as the other feed tests, up to 40 rounds while the loader is
        // LOADING.
        for (int i = 0; i < 40 && feed.loaderView.getStatus() == LoaderView.Status.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        List<String> rows = ContactTestSession.shownTexts(home);
        int writer = rows.indexOf("Alice Chen");
        // The writer's name must come before the post text in the shown texts, which ties the post
        // to the signed-in writer's row.
        assertTrue(rows.toString(), writer >= 0 && rows.indexOf("Release notes are up") > writer);
    }
}
