/*
 * Sends a text bulletin and is the base for the other bulletin editors. initViews seeds
 * contactParams with the account id and msgType 1. A tap on send runs validate, then runs
 * sendMessageInThread on a new thread, and then returns to the UI thread to enable the button
 * again, show the outcome and close the screen on success. While a send is running, the sending
 * flag and the disabled button keep another tap from starting a second one.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a bulletin (announcement) through the service account of the "accountId" extra. This
 * screen sends text (msgType 1); subclasses send other kinds by overriding getResId, isEmpty,
 * validate and sendMessageInThread. contactParams carries what every kind sends.
 */
public class BulletinEditFragment extends CMBaseFragment {

    protected View backView;
    protected TextView titleView;
    protected View sendView;
    protected EditText contentView;
    /**
     * Filled in two stages: accountId and msgType in initViews, and the content just before the
     * request in sendMessageInThread.
     */
    protected JSONObject contactParams = new JSONObject();
    /**
     * Read and written only on the UI thread: it is set in send and cleared in the runOnUiThread
     * block.
     */
    protected boolean sending;

    protected int getResId() {
        return R.layout.leader_bulletin_edit_activity;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getResId(), null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        titleView = findViewById(R.id.title_view);
        sendView = findViewById(R.id.send_view);
        contentView = findViewById(R.id.content_view);
        titleView.setText(getString2(R.string.bulletin_text));
        try {
            contactParams.put("accountId", getIntent().getStringExtra("accountId"));
            contactParams.put("msgType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The null check lets subclass layouts without a back view work. The send view has no such
        // check, so every layout must contain it.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    protected boolean isEmpty() {
        // Also true when the layout has no content view. Text made only of whitespace counts as
        // empty: "  " trims to "".
        return contentView == null || TextUtils.isEmpty(contentView.getText().toString().trim());
    }

    /** The reason the bulletin cannot be sent, or null when it can. */
    protected String validate() {
        if (isEmpty())
            return getString2(R.string.no_related_content);
        return null;
    }

    protected void send() {
        if (sending)
            return;
        // Validation runs before sending is set, so a rejected tap leaves the button enabled.
        String error = validate();
        if (error != null) {
            BaseApplication.Instance.postToast(error, Toast.LENGTH_SHORT);
            return;
        }
        sending = true;
        sendView.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = sendMessageInThread();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag and the button are reset whether or not the send worked, so a
                        // failed send can be tried again.
                        sending = false;
                        sendView.setEnabled(true);
                        BaseApplication.Instance.postToast(success ? R.string.send_success : R.string.send_fail, Toast.LENGTH_SHORT);
                        if (success)
                            finish();
                    }
                });
            }
        }).start();
    }

    /** Sends the bulletin; runs on a worker thread, so it may block. */
    protected boolean sendMessageInThread() {
        try {
            // The content is trimmed, the same way isEmpty trimmed it before letting the send
            // through.
            contactParams.put("content", contentView.getText().toString().trim());
            DataResult<String> result = new DataResult<String>();
            // Preset so that a failed result still carries a message if init does not set one. The
            // exception is caught below, and the caller shows only send_fail.
            result.setM(getString2(R.string.handle_fail));
            result.init(HttpRequestClient.doRequest("odata/sendAnnouncementWithType?$format=json", HttpRequest.HttpType.POST, contactParams, null).getString("sendAnnouncementWithType"));
            if (!result.isS())
                throw new CustomException(result.getM());
            return true;
        } catch (Exception ex) {
            // Every failure here, from the request, the reply or an unsuccessful result, comes
            // back as false.
            ex.printStackTrace();
            return false;
        }
    }
}
