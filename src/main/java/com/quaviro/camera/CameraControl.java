/*
 * Runs one media request for a light app and answers its callback. The capture, pick and record
 * actions start a system activity and remember the request code. The hosting activity must forward
 * its results to onActivityResult, which answers once and clears the pending code. Crop and
 * compress run synchronously on the file named by filePath. Every file produced goes through
 * outputFile, so with a savePath param, repeated results overwrite the same file.
 */
package com.quaviro.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * One camera request of a light app. Each action answers its callback once with the path of the
 * file it made, or an error ("cancel" when the user backs out). Params: savePath (where the file
 * goes; a cache file when absent), filePath (the picture to crop or compress), quality (JPEG, 50),
 * width and height (crop size), duration (video seconds).
 */
public class CameraControl {
    /**
     * Request codes tell which action a result belongs to; 0 means nothing is pending, so none of
     * these may be 0.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 0x3101;
    private static final int REQUEST_SELECT_IMAGE = 0x3102;
    private static final int REQUEST_CAPTURE_VIDEO = 0x3103;
    private static final int REQUEST_CAPTURE_AUDIO = 0x3104;

    private final Activity activity;
    private final Map<String, Object> params;
    private final ICallbackContext callbackContext;
    /**
     * The request code that is waiting for a result, or 0 when none is; onActivityResult clears it
     * so each result is answered only once.
     */
    private int pendingRequest;
    /**
     * Where the capture app was told to write; read back when a capture result arrives.
     */
    private File outputFile;

    public CameraControl(Activity activity, Map<String, Object> params, ICallbackContext callbackContext) {
        this.activity = activity;
        this.params = params;
        this.callbackContext = callbackContext;
    }

    /**
     * Without a savePath, files go to camera/ plus the current time in milliseconds plus the
     * extension, under the external cache dir, or under the internal cache dir when there is no
     * external one. A given savePath is used as is and the extension is ignored. Parent folders
     * are created before the file is returned.
     */
    private File outputFile(String extension) {
        Object savePath = params == null ? null : params.get("savePath");
        File file = savePath == null || TextUtils.isEmpty(savePath.toString())
                ? new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
                "camera/" + System.currentTimeMillis() + extension)
                : new File(savePath.toString());
        FileUtil.checkParentDir(file);
        return file;
    }

    private int intParam(String key, int defaultValue) {
        Object value = params == null ? null : params.get(key);
        // Only Number values count; a string such as "80" falls back to the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    private String sourcePath() {
        Object path = params == null ? null : params.get("filePath");
        // A missing or empty filePath throws, and crop and compress report that through the error
        // callback.
        if (path == null || TextUtils.isEmpty(path.toString()))
            throw new IllegalArgumentException("filePath require!");
        return path.toString();
    }

    private void startForOutput(String action, int requestCode, String extension) {
        outputFile = outputFile(extension);
        Intent intent = new Intent(action);
        // The file is shared through FileProvider under the authority packageName +
        // ".fileprovider", which must be declared for getUriForFile to succeed; the grant flags
        // let the camera app write to it.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", outputFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The duration limit is added only for video and only when a positive duration is given.
        if (requestCode == REQUEST_CAPTURE_VIDEO && intParam("duration", 0) > 0)
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, intParam("duration", 0));
        start(intent, requestCode);
    }

    private void start(Intent intent, int requestCode) {
        // Set before launching so that a result arriving for this code is matched.
        pendingRequest = requestCode;
        activity.startActivityForResult(intent, requestCode);
    }

    public void captureImage() {
        startForOutput(MediaStore.ACTION_IMAGE_CAPTURE, REQUEST_CAPTURE_IMAGE, ".jpg");
    }

    public void captureVideo() {
        startForOutput(MediaStore.ACTION_VIDEO_CAPTURE, REQUEST_CAPTURE_VIDEO, ".mp4");
    }

    public void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        start(intent, REQUEST_SELECT_IMAGE);
    }

    public void captureAudio() {
        start(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_CAPTURE_AUDIO);
    }

    /** Cuts the middle of the picture to the width:height shape and scales it to that size. */
    public void cropImage() {
        try {
            Bitmap source = decode(sourcePath());
            // Without width the target is the shorter side of the source, and without height it
            // equals width, which gives a square.
            int width = intParam("width", Math.min(source.getWidth(), source.getHeight()));
            int height = intParam("height", width);
            // The larger ratio keeps the cut region inside the source. For a 4000x3000 source and
            // a 300x300 target, scale = max(0.075, 0.1) = 0.1, so the crop is 3000x3000 at offset
            // (500, 0), then scaled to 300x300.
            float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
            int cropWidth = Math.round(width / scale);
            int cropHeight = Math.round(height / scale);
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                    (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
            // The result is written as JPEG to a new output file, and its path is the answer.
            callbackContext.success(save(scaled, intParam("quality", 50)));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    public void compressImage() {
        try {
            // Re-encodes the whole picture as JPEG at the given quality without resizing it.
            callbackContext.success(save(decode(sourcePath()), intParam("quality", 50)));
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    private static Bitmap decode(String path) {
        // decodeFile returns null for a missing or undecodable file; that becomes an exception
        // naming the path.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            throw new IllegalArgumentException("not a picture: " + path);
        return bitmap;
    }

    private String save(Bitmap bitmap, int quality) throws Exception {
        File file = outputFile(".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file.getAbsolutePath();
    }

    private String copyToFile(Uri uri, String extension) throws Exception {
        File file = outputFile(extension);
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB blocks until read returns no more bytes.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        return file.getAbsolutePath();
    }

    /** Answers the request this control started; other results are not its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingRequest == 0 || requestCode != pendingRequest)
            return;
        // The code is cleared before answering, so a repeated result for the same code is ignored.
        pendingRequest = 0;
        if (resultCode != Activity.RESULT_OK) {
            callbackContext.error("cancel");
            return;
        }
        try {
            switch (requestCode) {
                case REQUEST_CAPTURE_IMAGE:
                case REQUEST_CAPTURE_VIDEO:
                    // Capture apps wrote straight to outputFile through EXTRA_OUTPUT, so its path
                    // is the answer.
                    callbackContext.success(outputFile.getAbsolutePath());
                    break;
                case REQUEST_SELECT_IMAGE:
                    // Picked and recorded media arrive as content URIs and are copied to a local
                    // file with a matching extension; a missing data intent or URI ends in the
                    // error callback.
                    callbackContext.success(copyToFile(data.getData(), ".jpg"));
                    break;
                case REQUEST_CAPTURE_AUDIO:
                    callbackContext.success(copyToFile(data.getData(), ".amr"));
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }
}
