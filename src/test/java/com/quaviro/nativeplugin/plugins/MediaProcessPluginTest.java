/*
 * Makes a one-second test video with the ffmpeg command-line tool, then sends two exec calls
 * through WeexNativePluginChannel to MediaProcessPlugin. generateThumb writes a JPEG frame and
 * smallVideoCompress writes an MP4. Both calls share one recorder, so two answers mean each call
 * was answered, on either side.
 */
package com.quaviro.nativeplugin.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A page has a video's thumbnail made and a compressed copy of it, through the media plugin and FFmpeg. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaProcessPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoGetsAThumbnailAndACompressedCopy() throws Exception {
        File video = new File(folder.getRoot(), "clip.mp4");
        // lavfi's testsrc source makes a 320 by 240 clip at 10 frames a second. ffmpeg must be on
        // the PATH, and discarding its merged output keeps the process from blocking on a full
        // pipe.
        Process make = new ProcessBuilder("ffmpeg", "-nostdin", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=10",
                video.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals("ffmpeg made the video", 0, make.waitFor());
        NativePluginManager.registPluginHandlerCls(MediaProcessPlugin.PLUGIN_CODE, MediaProcessPlugin.class);
        WeexNativePluginChannel channel = new WeexNativePluginChannel();
        channel.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        channel.init();
        List<Object> answers = new ArrayList<>();
        JSCallback answer = CameraPluginTest.recorder(answers);

        File thumb = new File(folder.getRoot(), "thumbs/clip.jpg");
        File small = new File(folder.getRoot(), "small/clip.mp4");
        // The test never creates the thumbs or small directories, so these files exist only if the
        // actions write them, parent directories included.
        channel.execute("exec", call("generateThumb", video, thumb), answer, answer);
        channel.execute("exec", call("smallVideoCompress", video, small), answer, answer);

        assertEquals(2, answers.size());
        Bitmap frame = BitmapFactory.decodeFile(thumb.getPath());
        // The thumbnail keeps the video's 320 by 240 frame size.
        assertEquals(320, frame.getWidth());
        assertEquals(240, frame.getHeight());
        // An MP4 file starts with its "ftyp" box.
        assertTrue(small.isFile());
        // Bytes 0 to 3 hold the box's size, so the box type sits at offset 4 and runs for four
        // bytes.
        assertEquals("ftyp", new String(Files.readAllBytes(small.toPath()), 4, 4, "US-ASCII"));
    }

    /**
     * Both actions take the same two params: the source path as "from" and the output path as
     * "to".
     */
    private static Map<String, Object> call(String action, File from, File to) {
        Map<String, Object> params = new HashMap<>();
        params.put("from", from.getPath());
        params.put("to", to.getPath());
        Map<String, Object> call = new HashMap<>();
        call.put("code", MediaProcessPlugin.PLUGIN_CODE);
        call.put("action", action);
        call.put("params", params);
        return call;
    }
}
