/*
 * Checks two paths by which a page gets a picture file. cropImage goes through
 * WeexNativePluginChannel with a JPEG written to the activity's cache dir, and its answer is a
 * path to an image of the asked width and height. takePicture goes straight to a
 * CameraNativeView's exec once the view is created, given a "facing" property and laid out; the
 * main looper is then run until the answer arrives. GraphicsMode NATIVE makes Robolectric encode
 * and decode real pixels, so the saved bitmaps' sizes can be checked.
 */
package com.quaviro.nativeplugin.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;

import com.quaviro.nativeplugin.view.NativeViewChannelWrapper;
import com.quaviro.nativeplugin.views.CameraNativeView;
import com.quaviro.weex.nativeplugin.channel.WeexCallbackContext;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A page asks the camera plugin to crop a picture, or its camera view to take one, and gets the
 * picture back as a file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPluginTest {

    /** A page's callback that keeps each answer it is given. */
    public static JSCallback recorder(List<Object> answers) {
        // The same recorder serves as both success and error callback, so answers holds every
        // reply in order and only its content shows which side sent it.
        return new JSCallback() {
            public void invoke(Object data) {
                answers.add(data);
            }

            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        };
    }

    @Test
    public void croppedPictureReachesThePageAsAFile() throws Exception {
        // Camera and storage permissions are granted on the application's shadow before the plugin
        // is called.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File picture = new File(page.getCacheDir(), "picture.jpg");
        // The source is a solid blue 400 by 300 bitmap saved as JPEG at quality 90. The crop asks
        // for 100 by 50, so the result is smaller in both directions and its size alone shows the
        // crop was applied.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        NativePluginManager.registPluginHandlerCls(CameraPlugin.PLUGIN_CODE, CameraPlugin.class);
        WeexNativePluginChannel channel = new WeexNativePluginChannel();
        channel.mWXSDKInstance = new WXSDKInstance(page);
        channel.init();

        Map<String, Object> params = new HashMap<>();
        params.put("filePath", picture.getPath());
        params.put("width", 100);
        params.put("height", 50);
        Map<String, Object> call = new HashMap<>();
        call.put("code", "camera");
        call.put("action", "cropImage");
        call.put("params", params);
        List<Object> answers = new ArrayList<>();
        JSCallback answer = recorder(answers);
        // The size check right after this call expects one answer to be there already, so execute
        // must answer before it returns.
        channel.execute("exec", call, answer, answer);

        assertEquals(1, answers.size());
        File cropped = new File(String.valueOf(answers.get(0)));
        // Passing answers as the message puts an error reply into the failure text when no file
        // exists at the answered path.
        assertTrue(answers.toString(), cropped.isFile());
        Bitmap result = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(100, result.getWidth());
        assertEquals(50, result.getHeight());
    }

    @Test
    public void pictureFromATallFrontCameraViewReachesThePageAsAFile() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeexNativePluginChannel channel = new WeexNativePluginChannel();
        channel.mWXSDKInstance = new WXSDKInstance(page);
        channel.init();
        // The wrapper attaches the view's lifecycle observers to the activity's lifecycle and
        // drops view events, which this test does not read.
        CameraNativeView cameraNativeView = new CameraNativeView(new NativeViewChannelWrapper(channel) {
            @Override
            public void addLifecycleObserver(LifecycleObserver observer) {
                page.getLifecycle().addObserver(observer);
            }

            @Override
            public void fireViewEvent(String eventName, Map<String, Object> params) {
            }
        });
        // The page lays the front camera's view out in portrait, taller than the landscape picture.
        View cameraView = cameraNativeView.createView();
        Map<String, Object> props = new HashMap<>();
        props.put("facing", "front");
        cameraNativeView.updateProperties(props);
        // EXACTLY specs fix the view at 300 by 1000, and layout gives it that portrait frame.
        cameraView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        cameraView.layout(0, 0, 300, 1000);

        File photo = new File(page.getCacheDir(), "photo.jpg");
        Map<String, Object> params = new HashMap<>();
        params.put("savePath", photo.getPath());
        List<Object> answers = new ArrayList<>();
        JSCallback answer = recorder(answers);
        cameraNativeView.exec("takePicture", params, new WeexCallbackContext(answer, answer));
        // Idling the main looper runs whatever is queued on it, so the answer, expected to be
        // savePath itself, has arrived before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertEquals(photo.getPath(), answers.get(0));
        assertTrue(BitmapFactory.decodeFile(photo.getPath()).getHeight() > 0);
    }
}
