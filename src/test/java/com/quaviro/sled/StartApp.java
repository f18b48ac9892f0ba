package com.quaviro.sled;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.quaviro.sled.activity.WelcomeActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app (README: "Start the app"): the stand-in of the organisation's
 * servers (stubs/server) starts first, then Robolectric builds the manifest's
 * application and its launcher activity, the main looper runs the start-up, each activity that the
 * start opens is built in turn, and the one that shows is printed and drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Launches the app as the system launcher does and returns the activity that shows at last. */
    public static Activity start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        return follow(Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get());
    }

    /** Runs the app from the shown activity on, building each activity it starts, and returns the last. */
    public static Activity follow(Activity shown) throws Exception {
        // Start-up work runs on background threads and posts back: let both run, and follow each
        // activity the shown one starts, until nothing new is started for a while.
        for (int quiet = 0; quiet < 30; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(cls, next).setup().get();
                quiet = 0;
            }
        }
        return shown;
    }

    @Test
    public void start_app() throws Exception {
        server.StandInServer.start();
        Activity shown = start();
        assertNotNull(shown);
        System.out.println("SHOWN " + shown.getClass().getName());
        View screen = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
