/*
 * Container that holds a ContactOrganizationTreeFragment in its layout and forwards the enterprise
 * code and root-organization lookup to it. The tree fragment field is set in initViews, so
 * setECode and the getters need that to have run first.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;

public class ContactOrganizationRootFragment extends CMBaseFragment {

    protected LayoutInflater inflater;
    protected ContactOrganizationTreeFragment organizationTreeFragment;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_organization_root_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        organizationTreeFragment = (ContactOrganizationTreeFragment) getChildFragmentManager().findFragmentById(R.id.main_framelayout);
    }

    public void setECode(String eCode){
        organizationTreeFragment.seteCode(eCode);
    }

    public ContactOrganizationTreeFragment getContactOrganizationTreeFragment(){
        return organizationTreeFragment;
    }

    public DOrganizationModel getRootOrganizationModel(){
        return getContactOrganizationTreeFragment().getRootOrganizationModel();
    }


}
