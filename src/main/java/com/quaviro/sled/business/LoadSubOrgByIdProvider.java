/*
 * There is no offset here: loadData runs one query for all departments and marks itself complete
 * before returning. A second loadData therefore yields null until onRefresh clears the flag.
 */
package com.quaviro.sled.business;

import android.text.TextUtils;

import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DOrganizationModel_Table;
import com.quaviro.sled.util.Method;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

/**
 * The stored departments directly under an organization (the root's when orgId is empty), in
 * their order, in one page.
 */
public class LoadSubOrgByIdProvider implements BaseSearchProvider<DOrganizationModel> {

    protected String mOrgId;
    protected boolean isManage;
    protected boolean mIsComplete;

    public LoadSubOrgByIdProvider(String orgId, boolean isManage) {
        this.mOrgId = orgId;
        this.isManage = isManage;
    }

    @Override
    public List<DOrganizationModel> loadData() {
        if (mIsComplete)
            return null;
        // The flag is set before the query, so even an empty result ends the list.
        mIsComplete = true;
        if (TextUtils.isEmpty(mOrgId)) {
            // Top departments have no parent.
            return new Select().from(DOrganizationModel.class)
                    .where(ConditionGroup.clause().or(DOrganizationModel_Table.parentId.isNull()).or(DOrganizationModel_Table.parentId.eq("")))
                    .orderBy(DOrganizationModel_Table.orderNo, true)
                    .queryList();
        }
        // Under a given organization, the model's own child-organization query decides which rows
        // come back and in what order.
        return DOrganizationModel.getChildOrganQuery(null, mOrgId).queryList();
    }

    @Override
    public void onLastPageLoaded(Method.Action1<List<DOrganizationModel>> callback) {
    }

    @Override
    public List<DOrganizationModel> onRefresh() {
        mIsComplete = false;
        return loadData();
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }
}
