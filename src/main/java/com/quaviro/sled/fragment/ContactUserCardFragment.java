/*
 * Builds a user card entirely in code inside a vertical LinearLayout. onViewCreated asks
 * ContactHelper.rxGetUserById for the user named by "userId" on an io thread. Back on the main
 * thread, showUser rebuilds the layout, or showError replaces it with the failure text. Both clear
 * the layout first, so a later emission replaces the card rather than adding to it. The
 * subscription is kept so that onDestroy can dispose it.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UnitConverter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A person's card (extra "userId"): avatar, name, department and post, phone and mail, with
 * buttons to chat and to call. The stored user is shown, else the one fetched from the server.
 */
public class ContactUserCardFragment extends CMBaseFragment {
    /**
     * Root view; every render clears and refills it.
     */
    protected LinearLayout content;
    protected Disposable disposable;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp on every side, e.g. 48 px at density 3.
        int pad = UnitConverter.dip2px(inflater.getContext(), 16);
        content.setPadding(pad, pad, pad, pad);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposable = ContactHelper.rxGetUserById(getIntent().getStringExtra("userId"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DUserModel>() {
                    @Override
                    public void accept(DUserModel user) {
                        showUser(user);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                        showError(e);
                    }
                });
    }

    /** The card shows, in place of its lines, why it couldn't load. */
    protected void showError(Throwable e) {
        content.removeAllViews();
        String message = e.getMessage();
        // Falls back to toString when the message is null or empty, so at least the exception's
        // class name shows, e.g. "java.lang.NullPointerException".
        addLine(TextUtils.isEmpty(message) ? e.toString() : message, 14);
    }

    protected void showUser(final DUserModel user) {
        content.removeAllViews();
        ImageView photoView = new ImageView(getActivity());
        int size = UnitConverter.dip2px(getActivity(), 72);
        content.addView(photoView, new LinearLayout.LayoutParams(size, size));
        ModuleApiManager.getContactApi().setUserPhoto(photoView, user);
        // addLine skips empty values, so a missing department, post, phone or mail leaves no blank
        // line.
        addLine(user.getName(), 20);
        addLine(user.getOrgName(), 14);
        addLine(user.getPostDescription(), 14);
        addLine(user.getMobile(), 16);
        addLine(user.getEmail(), 16);
        Button chatButton = new Button(getActivity());
        chatButton.setText(user.getName());
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a private conversation addressed by the user's eCode and userId.
                startActivity(ModuleApiManager.getMsgCenterApi().makeChatIntent(getActivity(), user.getECode(), user.getUserId(), user.getName(), DChatConversationModel.TALK_WITH_TYPE_PRIVATE));
            }
        });
        // The extra defaults to true, so the chat button shows unless the caller passes false.
        if (getIntent().getBooleanExtra("isShowChatButton", true))
            content.addView(chatButton);
        if (!TextUtils.isEmpty(user.getMobile())) {
            Button callButton = new Button(getActivity());
            callButton.setText(user.getMobile());
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getMobile())));
                }
            });
            content.addView(callButton);
        }
    }

    protected void addLine(String text, int textSize) {
        if (TextUtils.isEmpty(text))
            return;
        TextView view = new TextView(getActivity());
        view.setText(text);
        // The int is taken in sp, the default unit of setTextSize(float).
        view.setTextSize(textSize);
        view.setGravity(Gravity.CENTER);
        content.addView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a late result from rebuilding the layout after the page is destroyed.
        if (disposable != null)
            disposable.dispose();
    }
}
