/*
 * Opens the system video-capture screen as soon as it is created. When that screen returns, its
 * result code and data become this activity's own result and the activity closes. When no app
 * handles the capture intent, it shows a short toast and closes instead.
 */
package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 短视频录制：交给系统的录像界面，录完（或取消）后关闭。没有可用的录像界面时提示后关闭。
 */
public class VideoRecordStartActivity extends BaseActivity {
    protected static final int REQUEST_VIDEO_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // resolveActivity gives null when no installed app handles ACTION_VIDEO_CAPTURE; starting
        // the intent then would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
        } else {
            Toast.makeText(this, "No camera available", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CAPTURE) {
            // A cancel is passed on too, so the caller sees RESULT_CANCELED.
            setResult(resultCode, data);
            finish();
        }
    }
}
