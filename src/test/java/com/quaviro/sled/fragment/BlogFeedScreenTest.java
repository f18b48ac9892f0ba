/*
 * Opens the blog feed in each of the ways the app shows it: as the home page's blog tab, through
 * the built-in action keys, through HotBlogRecommend, and by tapping a feed row whose action is a
 * route. Before each test, signIn saves a ContactTestSession session and starts the home page that
 * the tests open pages from. Each page's BlogMainFragment is taken from the normal content
 * container and waited on until its loader leaves LOADING. With no blog server listening, every
 * feed must show its own title, no rows, the retry row and a "Failed to connect" toast.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.ContactTestSession;
import com.quaviro.sled.StartApp;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.service.action.ActionInvokerManager;
import com.quaviro.sled.view.LoaderView;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The blog feed, opened by the built-in actions and as the home's blog tab, with no blog server:
 * each shows its title and, when reading the list fails, the retry row and the error toast.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogFeedScreenTest {

    /**
     * Set afresh by signIn before each test; every page in a test is opened from this activity.
     */
    private Activity home;

    @Before
    public void signIn() throws Throwable {
        // A new process: the session of an earlier test in this JVM is gone.
        AuthManager.setLoginInfo(null);
        ContactTestSession.save();
        home = StartApp.start();
        shadowOf(home).clearNextStartedActivities();
        // Start-up leftovers are cleared, so later checks see only the started pages and toasts
        // that the test itself caused.
        ShadowToast.reset();
    }

    private BlogMainFragment open(String action, String params) throws Throwable {
        ActionInvokerManager.invoke(home, action, params, null, null);
        FragmentActivity page = (FragmentActivity) ContactTestSession.openStarted(home);
        // The feed is expected in the page's normal fragment container. If something else is
        // there, the assertion message names it.
        Fragment shown = page.getSupportFragmentManager().findFragmentById(com.quaviro.sled.common.R.id.normal_fragment_content_id);
        assertTrue(String.valueOf(shown), shown instanceof BlogMainFragment);
        return waitForLoad((BlogMainFragment) shown);
    }

    private static BlogMainFragment waitForLoad(BlogMainFragment feed) throws InterruptedException {
        // Waits while the loader is still LOADING, for at most 40 rounds. The feed is returned
        // either way, so a load that never ended fails later on the RELOAD assertion.
        for (int i = 0; i < 40 && feed.loaderView.getStatus() == LoaderView.Status.LOADING; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        return feed;
    }

    /** Nothing listens: no rows, the retry row shows and the toast tells why. */
    private static void assertFailedAsNetworkError(BlogMainFragment feed, String title) {
        // The title is checked first, since it is what tells the feeds apart when all of them fail
        // the same way.
        assertEquals(title, feed.headBarTitleView.getText().toString());
        assertTrue(feed.listView.isShown());
        assertEquals(0, feed.blogs.size());
        assertEquals(LoaderView.Status.RELOAD, feed.loaderView.getStatus());
        assertTrue(feed.loaderView.reloadView.isShown());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        assertFalse(feed.getActivity().isFinishing());
    }

    @Test
    public void homeShowsTheBlogTab() throws Throwable {
        assertTrue(home instanceof MainActivity);
        // A new post noticed by AccountProcessor marks the tab until it is opened.
        TabActivity.setMenuNotifyStatic("com.quaviro.sled.fragment.BlogMainFragment", ".");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContactTestSession.shownTexts(home).contains("."));
        ContactTestSession.tap(home, "Blog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, TabActivity.getMenuNotifyStatic(BlogMainFragment.class));
        BlogMainFragment feed = null;
        for (Fragment f : ((MainActivity) home).getSupportFragmentManager().getFragments())
            if (f instanceof BlogMainFragment)
                feed = (BlogMainFragment) f;
        assertTrue(feed != null && feed.isVisible());
        // As a home tab, the fragment runs in TAB mode rather than as a page of its own.
        assertEquals(CMBaseFragment.Mode.TAB, feed.getMode());
        assertFailedAsNetworkError(waitForLoad(feed), "Blog");
    }

    @Test
    public void blogMainActionOpensTheFeed() throws Throwable {
        BlogMainFragment feed = open("OpenBuiltIn", "key=DcMicroBlog");
        assertEquals(BlogMainFragment.TYPE_MAIN, feed.listType);
        assertFailedAsNetworkError(feed, "Blog");
    }

    @Test
    public void blogSelectActionOpensTheFeed() throws Throwable {
        BlogMainFragment feed = open("OpenBuiltIn", "key=BlogMain");
        assertEquals(BlogMainFragment.TYPE_MAIN, feed.listType);
        assertFailedAsNetworkError(feed, "Blog");
    }

    @Test
    public void favouritesActionOpensTheFavouriteFeed() throws Throwable {
        BlogMainFragment feed = open("OpenBuiltIn", "key=MicroFavorBlog");
        assertFailedAsNetworkError(feed, "Favourite posts");
    }

    @Test
    public void squareActionOpensTheSquare() throws Throwable {
        BlogMainFragment feed = open("OpenBuiltIn", "key=BlogSquare");
        assertFailedAsNetworkError(feed, "Blog square");
    }

    @Test
    public void groupBlogListOpensTheGroupsPosts() throws Throwable {
        // The group exists only locally, so the feed's title "Sales team" can only come from this
        // saved row.
        DGroupModel group = new DGroupModel();
        group.setGroupId("g1");
        group.setName("Sales team");
        group.save();
        BlogMainFragment feed = open("OpenBuiltIn", "key=GroupBlogList\ngroupId=g1");
        assertEquals("g1", feed.listId);
        assertFailedAsNetworkError(feed, "Sales team");
    }

    @Test
    public void hotBlogRecommendOpensThePostsByTheirIds() throws Throwable {
        // The comma-joined ids are kept as they are as the feed's listId.
        BlogMainFragment feed = open("HotBlogRecommend", "blogIds=b1,b2");
        assertEquals("b1,b2", feed.listId);
        assertFailedAsNetworkError(feed, "Recommended posts");
    }

    @Test
    public void blogCardOpensTheAccountsPosts() throws Throwable {
        // The account id becomes listId and the account name becomes the title.
        BlogMainFragment feed = open("OpenBuiltIn", "key=BlogCard\naccountName=Li Lei\naccountId=u2\naccountType=0");
        assertEquals("u2", feed.listId);
        assertFailedAsNetworkError(feed, "Li Lei");
    }

    @Test
    public void projectDetailOpensTheProjectsPosts() throws Throwable {
        BlogMainFragment feed = open("OpenBuiltIn", "key=ProjectDetail\nprojectId=p1");
        assertEquals("p1", feed.listId);
        assertFailedAsNetworkError(feed, "Project discussion");
    }

    @Test
    public void tappingAPostWhoseActionIsAPlainRouteOpensIt() throws Throwable {
        BlogMainFragment feed = open("OpenBuiltIn", "key=BlogMain");
        // The row's actionParams hold an action name in brackets followed by its parameters.
        // Tapping row 0 must route to that action, which here opens the blog square.
        JsonObject post = new JsonObject();
        post.addProperty("blogId", "b1");
        post.addProperty("actionParams", "[OpenBuiltIn]\nkey=BlogSquare");
        feed.blogs.add(post);
        feed.listView.performItemClick(null, 0, 0);
        FragmentActivity page = (FragmentActivity) ContactTestSession.openStarted(feed.getActivity());
        Fragment shown = page.getSupportFragmentManager().findFragmentById(com.quaviro.sled.common.R.id.normal_fragment_content_id);
        assertFailedAsNetworkError(waitForLoad((BlogMainFragment) shown), "Blog square");
    }
}
