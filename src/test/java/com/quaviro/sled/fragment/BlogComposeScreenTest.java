/*
 * Drives the new post page through the entry points the app uses to open it: a built-in action,
 * the drive's share sheet and shared text. It also opens the post's location page. Each test signs
 * in, starts the home page and then follows the activity the home page asks to start, building it
 * with Robolectric from the intent's component. No blog or drive server is listening, so sending
 * must fail with a "Failed to connect" toast while the page stays open. The private helpers find
 * the shown fragment, wait for a toast and search the view tree by text.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.StartApp;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.action.ActionInvokerManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The new post page, opened the ways the app opens it, and the post's location page; no blog or drive server runs. */
@RunWith(RobolectricTestRunner.class)
public class BlogComposeScreenTest {

    /**
     * The started-activity queue and the toasts are cleared after start-up, so the next started
     * activity and the latest toast are the ones the test itself caused.
     */
    private static Activity signedInHome() throws Throwable {
        Disk2MainScreenTest.saveSession();
        Activity home = StartApp.start();
        shadowOf(home).clearNextStartedActivities();
        ShadowToast.reset();
        return home;
    }

    /**
     * The null check comes first, so a page that was never started fails with a clear message
     * rather than a NullPointerException. setup() runs the new activity through its lifecycle
     * until it is resumed.
     */
    private static FragmentActivity open(Intent intent) throws Exception {
        assertNotNull("a page was opened", intent);
        return (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Answers the first attached fragment of the type, or null when none is shown; the callers
     * assert on the null.
     */
    private static <T extends Fragment> T shown(FragmentActivity page, Class<T> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        return null;
    }

    /**
     * Each of at most 60 rounds advances the main looper by 250 ms and sleeps 50 ms of real time,
     * which leaves background work time to post its result. After 60 rounds the loop gives up, at
     * about 15 s of looper time, and the toast assertions then fail on null.
     */
    private static void waitForToast() throws InterruptedException {
        for (int i = 0; i < 60 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    /** The top-most view showing the text (the share sheet's entry over the home tab named alike). */
    private static View findByText(View view, String text) {
        // contentEquals compares the CharSequence from getText without converting it to a String
        // first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void builtInPublishActionOpensTheComposerAndSendingFailsAsANetworkError() throws Throwable {
        Activity home = signedInHome();

        // The action parameters are key=value pairs separated by newlines.
        ActionInvokerManager.invoke(home, "OpenBuiltIn", "key=PublishMicroBlog\nsourceName=Notes", null, null);
        FragmentActivity page = open(shadowOf(home).getNextStartedActivity());
        BlogEditFragment composer = shown(page, BlogEditFragment.class);
        assertNotNull("the new post page shows", composer);
        assertTrue(composer.contentView.isShown());

        composer.contentView.setText("Release day #launch#");
        composer.sendView.performClick();
        waitForToast();

        // With nothing listening, the post is not sent: a toast, and the page stays with its text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        assertFalse(page.isFinishing());
        assertEquals("Release day #launch#", composer.contentView.getText().toString());
        assertTrue(composer.sendView.isEnabled());
    }

    @Test
    public void driveShareToBlogOpensTheComposerWithTheFile() throws Throwable {
        Activity home = signedInHome();
        DiskModel file = new DiskModel();
        file.setId("d1");
        file.setName("plan.pdf");
        file.setType("F");
        file.setSize(2048);

        Disk2Util.share(home, file);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = home.getWindow().getDecorView();
        // The decor is measured and laid out at 1080 by 1920, giving the share sheet's views a
        // real size before they are searched and clicked.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        View blogEntry = findByText(decor, "Blog");
        assertNotNull("the share sheet offers the blog", blogEntry);
        // The text view itself may have no click listener, so the walk climbs to the nearest
        // ancestor that has one, the entry row.
        while (!blogEntry.hasOnClickListeners())
            blogEntry = (View) blogEntry.getParent();
        blogEntry.performClick();

        FragmentActivity page = open(shadowOf(home).getNextStartedActivity());
        BlogEditFragment composer = shown(page, BlogEditFragment.class);
        assertNotNull("the new post page shows", composer);
        assertTrue(composer.resourceView.isShown());
        assertTrue(composer.resourceView.getText().toString(), composer.resourceView.getText().toString().contains("plan.pdf"));

        // Sending first asks the drive for a share link of the file; with no drive server it fails and the page stays.
        composer.sendView.performClick();
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void sharedTextOpensTheComposerFilledIn() throws Throwable {
        Activity home = signedInHome();

        // Sharing text goes through two pages: a share page that hands the text on and finishes,
        // and then the composer that the share page starts.
        ModuleApiManager.getMicroblogApi().startSharedToWbActivity(home, "Worth reading");
        FragmentActivity sharePage = open(shadowOf(home).getNextStartedActivity());
        FragmentActivity page = open(shadowOf(sharePage).getNextStartedActivity());

        assertTrue("the share page hands over and closes", sharePage.isFinishing());
        BlogEditFragment composer = shown(page, BlogEditFragment.class);
        assertNotNull("the new post page shows", composer);
        assertEquals("Worth reading", composer.contentView.getText().toString());
    }

    @Test
    public void blogLocationShowsItsAddressAndCoordinates() throws Throwable {
        Activity home = signedInHome();
        // The location's address and coordinates are nested in the post's base info. The page must
        // show the address together with the latitude and longitude joined as "22.28, 114.16".
        BlogModelV1 blog = new BlogModelV1();
        BlogModelV1.BaseBlogModel info = new BlogModelV1.BaseBlogModel();
        info.setAccountName("Alice");
        BlogModelV1.BlogLocation location = new BlogModelV1.BlogLocation();
        location.setAddr("1 Harbour Road");
        location.setLatitude("22.28");
        location.setLongitude("114.16");
        info.setLocation(location);
        blog.setBlogInfo(info);

        FragmentActivity page = open(ModuleApiManager.getMicroblogApi().getLocationMapIntent(home, blog));

        BlogLocationFragment shown = shown(page, BlogLocationFragment.class);
        assertNotNull("the location page shows", shown);
        String text = shown.locationView.getText().toString();
        assertTrue(text, text.contains("1 Harbour Road") && text.contains("22.28, 114.16"));
    }
}
