/*
 * Hosts the organization browser screen: it reads the enterprise code and root organization from
 * the host intent and seeds the embedded tree fragment with that root. Tree navigation reports
 * each organization change back here, which updates the title, close button and the organization
 * whose card the card button opens. initData runs in onCreateView2 before inflation, so initViews
 * can pass eCode and rootModel to the child fragment. Back presses go to the tree first, and leave
 * the screen only when it has no level left to pop.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.InputMethodManager;

public class ContactOrganizationMainFragment extends CMBaseFragment {
    protected View backView, cardView;
    protected ContactOrganizationRootFragment contactOrganizationRootFragment;
    /**
     * currentOrgModel is null while the root is shown, so the card button does nothing there.
     */
    protected DOrganizationModel rootModel = null, currentOrgModel;////根organ
    protected String eCode;
    protected TextView closeView;
    protected String mEName;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        return inflater.inflate(R.layout.contact2_organization_main_activity, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        cardView = findViewById(R.id.card_view);
        closeView = (TextView) findViewById(R.id.close_view);
        contactOrganizationRootFragment = (ContactOrganizationRootFragment) getChildFragmentManager().findFragmentById(R.id.root_framelayout);
        contactOrganizationRootFragment.setECode(eCode);
        contactOrganizationRootFragment.getContactOrganizationTreeFragment().pushOrgRecursive(rootModel);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Titles the screen with the root name, then makes that name the text shown whenever
        // navigation returns to the root.
        refreshHead(rootModel);
        if (rootModel != null && !TextUtils.isEmpty(rootModel.getName())) {
            mEName = rootModel.getName();
        }
    }

    protected void initData() {
        eCode = getIntent().getStringExtra("eCode");
        rootModel = (DOrganizationModel) getIntent().getSerializableExtra("model");
        currentOrgModel = rootModel;
        LoginInfo myLoginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        // For the signed-in user's own enterprise the short name comes from the login info;
        // otherwise it is looked up by eCode among region enterprises.
        if (LoginInfo.isSameCompany(eCode)) {
            mEName = myLoginInfo.getUserModel().getEShortName();
        } else {
            mEName = RegionEnterprisesModel.getEnterpriseByECode(eCode).getShortName();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentOrgModel == null)
                    return;
                ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getActivity(), currentOrgModel.getOrgId());
            }
        });
        contactOrganizationRootFragment.getContactOrganizationTreeFragment().setListener(new ContactOrganizationTreeFragment.Listener() {
            @Override
            public void onOrgChanged(DOrganizationModel model) {
                // The root is mapped to null so the title falls back to mEName, the close button
                // hides and the card button is disabled.
                if (model == contactOrganizationRootFragment.getRootOrganizationModel())
                    model = null;
                InputMethodManager.hideSoftInputFromWindow();
                closeView.setVisibility(model == null ? View.INVISIBLE : View.VISIBLE);
                refreshHead(model);
                currentOrgModel = model;
            }

            @Override
            public void refreshHead(DOrganizationModel model) {
                ContactOrganizationMainFragment.this.refreshHead(model);
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onBackPressedIntercept() {
        // The tree returns true when it popped a level, which consumes the back press.
        if (contactOrganizationRootFragment.getContactOrganizationTreeFragment().back())
            return true;
        return super.onBackPressedIntercept();
    }

    protected void refreshHead(DOrganizationModel model) {
        // Null means the root level, shown under the enterprise name.
        boolean isBack = model == null;

        TextView head_title = (TextView) findViewById(R.id.head_bar_title_view);
        head_title.setText(isBack ? mEName : model.getName());

    }

}
