/*
 * Each loadData fetches one server page, waiting for the service's first result, and then advances
 * the offset. onRefresh resets the offset and the completion flag. The keyword is applied to the
 * page on the device, not sent to the server.
 */
package com.quaviro.sled.business;

import android.text.TextUtils;

import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;
import java.util.List;

import rx.extension.RxHelper;

/**
 * The departments under an organization of another enterprise, fetched page by page from the
 * server; a short page ends the list. A keyword keeps the departments whose name contains it.
 */
public class LoadRemoteSubOrgByIdProvider implements BaseSearchProvider<DOrganizationModel> {

    protected int mPageSize = 20;
    protected int mOffset = 0;
    protected String eCode;
    protected String mOrgId;
    protected String mKeyWork;
    protected boolean mIsComplete;

    public LoadRemoteSubOrgByIdProvider(String eCode, String orgId, String keyWork) {
        this.eCode = eCode;
        this.mOrgId = orgId;
        this.mKeyWork = keyWork;
    }

    @Override
    public List<DOrganizationModel> loadData() {
        if (mIsComplete)
            return null;
        try {
            DataResult2<List<DOrganizationModel>> result = RxHelper.getNextFirstResult(
                    UamApiService.Instance.getSubOrgs(TextUtils.isEmpty(mOrgId) ? "root" : mOrgId, eCode, mPageSize, mOffset));
            List<DOrganizationModel> orgs = result.getData() == null ? new ArrayList<DOrganizationModel>() : result.getData();
            // Offset and completion count the server's rows before keyword filtering. A page can
            // therefore return few or no matches while more pages remain.
            mOffset += orgs.size();
            mIsComplete = orgs.size() < mPageSize;
            if (TextUtils.isEmpty(mKeyWork))
                return orgs;
            List<DOrganizationModel> matched = new ArrayList<>();
            for (DOrganizationModel org : orgs) {
                if (org.getName() != null && org.getName().contains(mKeyWork))
                    matched.add(org);
            }
            return matched;
        } catch (Exception e) {
            // Any failure reaches the caller unchecked as a RuntimeException. A fetch that fails
            // leaves mOffset and mIsComplete untouched, so calling loadData again asks for the
            // same page.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onLastPageLoaded(Method.Action1<List<DOrganizationModel>> callback) {
    }

    @Override
    public List<DOrganizationModel> onRefresh() {
        mOffset = 0;
        mIsComplete = false;
        return loadData();
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }
}
