/*
 * Collects feedback text and records it in the event log. submit trims the text and rejects blank
 * input with a toast. Otherwise it logs one event carrying the page title and the text, asks the
 * event service to send, confirms with a toast and closes the page.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.quaviro.sled.analytic.EventIntentService;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.StringUtil;

/**
 * The feedback page. No server call of the app takes feedback, so the text is recorded as an event
 * of the settings in the event log, which goes to the logs service with the other events.
 */
public class SettingAdvicesFragment extends CMBaseFragment {

    protected EditText contentView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_advices_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentView = findViewById(R.id.content_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.submit_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    protected void submit() {
        // Trimming happens before both the blank check and the logging, so surrounding whitespace
        // is never recorded.
        String content = contentView.getText().toString().trim();
        if (StringUtil.isNullOrWhiteSpace(content)) {
            Toast.makeText(getActivity2(), R.string.setting_advices_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The three fixed labels identify the event. The page title and the feedback text follow,
        // and the last two fields are left empty.
        EventLogHelper.onEvent("设置", "意见反馈", "提交反馈", getString2(R.string.setting_advices_title), content, "", "");
        // Runs after onEvent, so the new feedback event is already recorded when the send check
        // runs.
        EventIntentService.checkAndSendLog();
        Toast.makeText(getActivity2(), R.string.setting_advices_done, Toast.LENGTH_SHORT).show();
        finish();
    }
}
