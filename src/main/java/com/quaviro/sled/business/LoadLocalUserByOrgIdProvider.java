/*
 * Each loadData rebuilds the query and reads at most mPageSize rows starting at mOffset. It then
 * moves the offset past the rows it got and marks the list complete when a page comes back short.
 * onRefresh clears the offset and the flag and loads again. Paging state lives in the instance, so
 * one provider serves one list, and its calls should not interleave.
 */
package com.quaviro.sled.business;

import android.text.TextUtils;

import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.DUserOrgRelationModel;
import com.quaviro.sled.model.DUserOrgRelationModel_Table;
import com.quaviro.sled.util.Method;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored users of an organization, in pages: those whose main department it is and those
 * placed in it as a further department, matched on name, pinyin or keyword when a keyword is
 * given. Outside management only enabled users are listed.
 */
public class LoadLocalUserByOrgIdProvider implements BaseSearchProvider<DUserModel> {

    protected int mPageSize = 50;
    protected int mOffset = 0;
    protected String mOrgId;
    protected String mKeyWork;
    protected boolean isManage;
    protected boolean mIsComplete;

    public LoadLocalUserByOrgIdProvider(String orgId, String keyWork, boolean isManage) {
        this.mOrgId = orgId;
        this.mKeyWork = keyWork;
        this.isManage = isManage;
    }

    protected Where<DUserModel> createQuery() {
        // Users placed in the organization as a further department are known only through the
        // relation table, so their ids are gathered first and offered as a second way into the
        // organization.
        List<String> branchUserIds = new ArrayList<>();
        for (DUserOrgRelationModel relation : new Select().from(DUserOrgRelationModel.class)
                .where(DUserOrgRelationModel_Table.orgId.eq(mOrgId)).queryList()) {
            branchUserIds.add(relation.getUserId());
        }
        ConditionGroup inOrg = ConditionGroup.clause().or(DUserModel_Table.orgId.eq(mOrgId));
        // The IN condition is added only when there are ids, so an organization without relation
        // rows is matched on main department alone.
        if (!branchUserIds.isEmpty())
            inOrg.or(DUserModel_Table.userId.in(branchUserIds));
        // A search from the root (no organization) looks through all stored users.
        Where<DUserModel> where = TextUtils.isEmpty(mOrgId) && !TextUtils.isEmpty(mKeyWork)
                ? new Select().from(DUserModel.class).where() : new Select().from(DUserModel.class).where(inOrg);
        if (!isManage)
            where.and(DUserModel_Table.isEnable.eq(true));
        if (!TextUtils.isEmpty(mKeyWork)) {
            // The keyword becomes a substring match: "li" turns into "%li%" and is tested against
            // name, pinyin and keyword alike.
            String like = "%" + mKeyWork + "%";
            where.and(ConditionGroup.clause()
                    .or(DUserModel_Table.name.like(like))
                    .or(DUserModel_Table.namePinYin.like(like))
                    .or(DUserModel_Table.keyword.like(like)));
        }
        // Each page re-runs this query with a new offset, so a fixed order is what lets the next
        // page continue where the previous one ended.
        return where.orderBy(DUserModel_Table.namePinYin, true);
    }

    @Override
    public List<DUserModel> loadData() {
        if (mIsComplete)
            return null;
        // With a page size of 50, a first page of 50 rows leaves the list open at offset 50. A
        // second page of 12 moves it to 62 and marks it complete, after which loadData returns
        // null. A last page that is exactly full needs one more call, returning an empty list, to
        // end the list.
        List<DUserModel> users = createQuery().limit(mPageSize).offset(mOffset).queryList();
        mOffset += users.size();
        mIsComplete = users.size() < mPageSize;
        return users;
    }

    @Override
    public void onLastPageLoaded(Method.Action1<List<DUserModel>> callback) {
    }

    @Override
    public List<DUserModel> onRefresh() {
        mOffset = 0;
        mIsComplete = false;
        return loadData();
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }
}
