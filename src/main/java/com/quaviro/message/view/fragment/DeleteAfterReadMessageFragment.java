/*
 * Displays a single message on its own, with no message list. onViewCreated reads the serialized
 * message from the intent, uses its sender as the title, and asks ChatRecycleView for that
 * message's content view, centered in a frame.
 */
package com.quaviro.message.view.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DMessageModel;

/**
 * Shows a received delete-after-read message (extra "msg") on its own; the chat deletes the
 * message once this screen is left.
 */
public class DeleteAfterReadMessageFragment extends CMBaseFragment {
    protected FrameLayout containerView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = new FrameLayout(getActivity());
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The intent must carry a "msg" extra; without it, msg is null and the next line throws.
        DMessageModel msg = (DMessageModel) getIntent().getSerializableExtra("msg");
        setTitle(msg.getFromName());
        // Builds the content view through the same static method the chat exposes for a message.
        View contentView = ChatRecycleView.createContentViewByMessage(getActivity(), msg, null);
        containerView.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
