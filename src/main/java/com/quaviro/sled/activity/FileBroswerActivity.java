/*
 * Shows a loading text, then downloads the file on a plain background thread with the app's shared
 * OkHttp client. It then opens the file on the UI thread and finishes. On any failure it stays
 * open and shows the error in the same text view.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.io.InputStreamUtil;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a file a light app points at (extras "uri" and "name"): it is downloaded into the cache
 * and handed to the app that opens its type.
 */
public class FileBroswerActivity extends Activity {
    protected TextView statusView;

    public static Intent makeIntent(Context context) {
        return new Intent(context, FileBroswerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        statusView.setGravity(Gravity.CENTER);
        statusView.setText(ATCompileUtil.getString("loading"));
        setContentView(statusView);
        // The "uri" extra is turned into a full url. Without a "name" extra, the file name is
        // taken from that url.
        final String uri = HttpRequestClient.getFileUrl(getIntent().getStringExtra("uri"));
        String name = getIntent().getStringExtra("name");
        final String fileName = TextUtils.isEmpty(name) ? FileUtil.getFileName(uri) : name;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Taking getName of the given name drops any directory parts, so the file
                    // lands directly in cache/browse. A later file of the same name reuses the
                    // same path.
                    File file = new File(new File(getCacheDir(), "browse"), new File(fileName).getName());
                    Response response = CMOkHttpClientFactory.getGlobalOkHttpClient()
                            .newCall(new Request.Builder().url(uri).build()).execute();
                    // A response that is not successful is closed and reported as "code:" plus the
                    // HTTP status, for example "code:404".
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new CustomException("code:" + response.code());
                    }
                    InputStreamUtil.saveToFile(response.body().byteStream(), file.getAbsolutePath());
                    // Opening the file and finishing run on the UI thread; the activity closes
                    // only after a successful save.
                    runOnUiThread(() -> {
                        FileUtil.openFile(FileBroswerActivity.this, file.getAbsolutePath());
                        finish();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the activity stays open and its text shows the formatted error,
                    // or handle_fail when there is none.
                    runOnUiThread(() -> statusView.setText(CustomException.formatMessage(e, ATCompileUtil.getString("handle_fail"))));
                }
            }
        }.start();
    }
}
