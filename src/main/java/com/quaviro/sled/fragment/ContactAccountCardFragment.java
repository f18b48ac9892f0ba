/*
 * Shows a public account's card in the layout inherited from ContactUserCardFragment, reusing its
 * content container and addLine helper. A stored account is drawn at once. Otherwise a background
 * thread asks the contact API to sync the account, then posts the drawing back to the UI thread.
 * showAccount clears content before building, so calling it twice leaves one card, not two.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UnitConverter;

/**
 * A public account's card (extra "accountId"): avatar, name and description, with a button that
 * opens the account's chat unless "isShowChatButton" is false. An account not stored yet is fetched first.
 */
public class ContactAccountCardFragment extends ContactUserCardFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A missing extra gives null, which is passed unchanged to getById and to the sync call.
        final String accountId = getIntent().getStringExtra("accountId");
        DAccountModel account = DAccountModel.getById(accountId);
        if (account != null) {
            showAccount(account);
            return;
        }
        // The network work runs off the UI thread. A null result or any exception leaves the
        // screen as the parent built it, with only a stack trace logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    final DAccountModel fetched = ModuleApiManager.getContactApi().syncAccountData(accountId);
                    if (fetched != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAccount(fetched);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    protected void showAccount(final DAccountModel account) {
        // Clears whatever the parent or an earlier call put there.
        content.removeAllViews();
        ImageView photoView = new ImageView(getActivity());
        // A 72 dp square avatar, converted to pixels for the screen density.
        int size = UnitConverter.dip2px(getActivity(), 72);
        content.addView(photoView, new LinearLayout.LayoutParams(size, size));
        ContactHelper.setAccountPhoto(photoView, account);
        addLine(account.getName(), 20);
        addLine(account.getDescription(), 14);
        Button enterButton = new Button(getActivity());
        enterButton.setText(account.getName());
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactHelper.AccountClickHandle(getActivity(), account);
            }
        });
        // The button is built either way, but it is attached only when the extra is absent or
        // true.
        if (getIntent().getBooleanExtra("isShowChatButton", true))
            content.addView(enterButton);
    }
}
