/*
 * Runs the photo capture a light app asks for through LinkResourceSelect.capturePhoto, under
 * Robolectric with native graphics. The caller's for-result intent is used to build the
 * NormalFragmentActivity that hosts PhotographFragment. The test presses the fragment's
 * take-picture view and pumps the main looper until the review step shows. It then either sends
 * the photo back to the caller's callback or, after a pause and resume, takes the photo again. The
 * fragment's views and resultFile are read directly as fields.
 */
package com.quaviro.sled.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import bingo.link.appcontainer.plugins.LinkResourceSelect;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** A light app asks for a photo: the camera screen opens, takes one, and the photo comes back as a file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotographFragmentTest {

    @Test
    public void pictureTakenReachesTheCallerAsAFile() throws Exception {
        // Camera and storage permissions are granted up front so the capture runs without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CMBaseActivity caller = Robolectric.buildActivity(CMBaseActivity.class).setup().get();
        // A one-element array lets the lambda keep the files it is handed; it stays null if the
        // callback never runs.
        JSONArray[] photos = new JSONArray[1];
        LinkResourceSelect.capturePhoto(caller, new HashMap<>(), (ok, files, message) -> photos[0] = files);

        // Robolectric records the start for result but does not launch it, so the camera screen is
        // built here from that intent.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity camera = Robolectric.buildActivity(NormalFragmentActivity.class, started.intent).setup().get();
        PhotographFragment screen = (PhotographFragment) ((NormalFragmentActivity) camera).getSupportFragmentManager()
                .findFragmentById(R.id.normal_fragment_content_id);
        assertTrue(screen.takePictureView.performClick());
        // The photo is cropped on the main thread and written on a worker; the size label then shows the file's size.
        String computing = camera.getString(R.string.computing);
        // Runs at most 100 rounds of 100 ms looper time and 20 ms sleep. The loop ends when
        // step2Layout is visible and the size label no longer holds the "computing" text, which
        // means the worker has written the file.
        for (int i = 0; i < 100 && (screen.step2Layout.getVisibility() != View.VISIBLE
                || screen.originSizeView.getText().toString().contains(computing)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(screen.sendView.performClick());
        // The camera's result code and intent are handed back to the caller by hand, and this is
        // what fires the capture callback.
        shadowOf(caller).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        assertNotNull("the caller got an answer", photos[0]);
        File photo = new File(photos[0].getJSONObject(0).getString("resourceLocal"));
        // The path in resourceLocal of the first returned entry must be the fragment's resultFile,
        // and the file there must decode as a bitmap.
        assertEquals(screen.resultFile, photo);
        assertNotNull(photo + " is a picture", BitmapFactory.decodeFile(photo.getPath()));
    }

    @Test
    public void remakeAfterLeavingTheReviewTakesAnotherPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CMBaseActivity caller = Robolectric.buildActivity(CMBaseActivity.class).setup().get();
        LinkResourceSelect.capturePhoto(caller, new HashMap<>(), (ok, files, message) -> { });
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The controller is kept so the activity's lifecycle can be driven later in the test.
        ActivityController<NormalFragmentActivity> controller = Robolectric.buildActivity(NormalFragmentActivity.class, started.intent).setup();
        PhotographFragment screen = (PhotographFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.normal_fragment_content_id);
        assertTrue(screen.takePictureView.performClick());
        // This loop waits only for the review step; the size label does not matter here.
        for (int i = 0; i < 100 && screen.step2Layout.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        // The user leaves the app while reviewing the photo, comes back and takes it again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Remake returns from the review to the camera, and taking again must bring the review
        // step back.
        assertTrue(screen.remakeView.performClick());
        assertTrue(screen.takePictureView.performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, screen.step2Layout.getVisibility());
    }
}
