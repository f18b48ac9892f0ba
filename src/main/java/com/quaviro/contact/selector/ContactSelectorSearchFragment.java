package com.quaviro.contact.selector;

import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DUserModel;

/**
 * The selector's search over the stored contacts: users of the user's enterprise, groups and
 * public accounts whose names match the keyword, as far as the data type asks for them; ignored
 * ones and, unless shown, disabled users are left out.
 */
public class ContactSelectorSearchFragment extends ContactSelectorMainContentFragment {
    protected String keyword = "";

    public void loadData(String keyword) {
        this.keyword = keyword;
        loadData();
        notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        dataList.clear();
        if ((getDataType() & 1) != 0) {
            java.util.List<DUserModel> users = DUserModel.getSelfCompanyQuery(keyword).queryList();
            handleUserIgnoreList(users);
            dataList.addAll(users);
        }
        if ((getDataType() & 2) != 0) {
            for (DGroupModel group : DGroupModel.getDefaultQuery(keyword).queryList()) {
                if (!getGroupIgnoreList().contains(group.getGroupId()))
                    dataList.add(group);
            }
        }
        if ((getDataType() & 8) != 0) {
            for (DAccountModel account : DAccountModel.geAllQuery(keyword).queryList()) {
                if (!getAccountIgnoreList().contains(account.getAccountId()))
                    dataList.add(account);
            }
        }
    }
}
