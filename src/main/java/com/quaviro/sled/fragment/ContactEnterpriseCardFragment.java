/*
 * Shows an enterprise's card in the parent's content area. The enterprise is always requested from
 * the contact API on a background thread, with no local lookup first. A result is drawn, an
 * exception is passed to showError, and a null result leaves the screen unchanged. Only an
 * enterprise that LoginInfo reports as the user's own company gets the button to the organization
 * tree.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * An enterprise's card (extra "intent_ecode_flag"): its name and short name, with a button to
 * the organization when it is the user's own. The enterprise is read from the contact service.
 */
public class ContactEnterpriseCardFragment extends ContactUserCardFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A missing extra gives null, which goes to the lookup unchanged.
        final String eCode = getIntent().getStringExtra("intent_ecode_flag");
        new Thread() {
            @Override
            public void run() {
                try {
                    // The lookup runs here, off the UI thread. Both success and failure switch
                    // back with runOnUiThread before touching any views.
                    final DEnterpriseModel enterprise = ModuleApiManager.getContactApi().getEnterpriseByCode(eCode);
                    if (enterprise != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showEnterprise(enterprise);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(e);
                        }
                    });
                }
            }
        }.start();
    }

    protected void showEnterprise(final DEnterpriseModel enterprise) {
        content.removeAllViews();
        addLine(enterprise.getName(), 20);
        addLine(enterprise.getShortName(), 14);
        // Other companies see just the two lines and no button.
        if (!LoginInfo.isSameCompany(enterprise.getECode()))
            return;
        Button organButton = new Button(getActivity());
        // The label falls back to the full name when there is no short name.
        organButton.setText(enterprise.getShortName() != null ? enterprise.getShortName() : enterprise.getName());
        organButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ContactOrganizationTreeFragment in a NormalFragmentActivity; only the
                // fragment class goes into the intent.
                startActivity(NormalFragmentActivity.makeIntent(getActivity(), ContactOrganizationTreeFragment.class));
            }
        });
        content.addView(organButton);
    }
}
