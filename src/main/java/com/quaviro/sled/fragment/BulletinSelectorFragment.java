/*
 * Lets the user pick the kind of bulletin to send, then hands off to the matching editor.
 * initListeners fetches the contact API once and wires each of the three choices to one of its
 * intent builders, using the account id that initViews read. open adds the optional flag, starts
 * the editor and finishes this screen.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * Chooses the kind of bulletin the service account of the "accountId" extra sends: text, voice or
 * picture, each opening its editor (passing on "isOnlySelfOrg" when given) in place of this screen.
 */
public class BulletinSelectorFragment extends CMBaseFragment {

    protected View backView;
    protected String accountId;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bulletin_selector, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        accountId = getIntent().getStringExtra("accountId");
        setTitle(getString2(R.string.bulletin_selector_title));
        backView = findViewById(R.id.back_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // One contact API instance serves all three listeners, captured as a final local.
        final IContactApi contactApi = ModuleApiManager.getContactApi();
        findViewById(R.id.bulletin_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(contactApi.makeBulletinEditActivityIntent(getActivity(), accountId));
            }
        });
        findViewById(R.id.bulletin_voice_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(contactApi.makeBulletinVoiceActivityIntent(getActivity(), accountId, -1));
            }
        });
        findViewById(R.id.bulletin_pic_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(contactApi.makeBulletinPicActivityIntent(getActivity(), accountId));
            }
        });
    }

    protected void open(Intent intent) {
        // The flag is copied only when it is present, so an editor opened without it keeps its own
        // default rather than getting an explicit false.
        if (getIntent().hasExtra("isOnlySelfOrg"))
            intent.putExtra("isOnlySelfOrg", getIntent().getBooleanExtra("isOnlySelfOrg", false));
        startActivity(intent);
        // Finishing after startActivity replaces the selector with the editor, so leaving the
        // editor does not come back here.
        finish();
    }
}
