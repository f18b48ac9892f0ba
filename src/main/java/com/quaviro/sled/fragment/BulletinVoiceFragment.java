// Stand-in for the voice bulletin recorder: recording needs the device's microphone, so this
// screen only says so and lets the user go back.
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.contact.R;

public class BulletinVoiceFragment extends CMBaseFragment {

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bulletin_voice, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString2(R.string.voice));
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
    }
}
