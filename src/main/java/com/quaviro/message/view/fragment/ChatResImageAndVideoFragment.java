/*
 * Hosts the image and video grid of a conversation inside a fixed container. When the view is
 * created, it reads the conversation id and type from the intent and places a new
 * ChatResPicFragment in the frame layout. About 100 ms after the view is created, it pushes those
 * values into the child through its setters. The back view closes the screen.
 */
package com.quaviro.message.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;

public class ChatResImageAndVideoFragment extends CMBaseFragment {
    private String talkWithId;
    private int talkWithType;
    private ChatResPicFragment chatResPicFragment;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_res_image_and_video_layout, null);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        chatResPicFragment = new ChatResPicFragment();
        talkWithId = getIntent().getStringExtra("talkWithId");
        // A missing talkWithType extra gives -1, the same default that ChatResPicFragment uses for
        // an unset type.
        talkWithType = getIntent().getIntExtra("talkWithType", -1);
        ft.replace(R.id.chat_res_image_and_video_framelayout, chatResPicFragment);
        // The transaction is committed allowing state loss, so it does not throw if the host has
        // already saved its state.
        ft.commitAllowingStateLoss();

        return view;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The delay lets the asynchronously committed transaction attach the child first; the
        // setters then overwrite the values the child read from the intent itself.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatResPicFragment.setTalkWithId(talkWithId);
                chatResPicFragment.setTalkWithType(talkWithType);
            }
        }, 100);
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
