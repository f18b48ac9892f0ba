/*
 * Combines a user loader and a sub-organization loader into one paged source that hands out either
 * kind of entry. init picks local or remote users depending on whether eCode is the logged-in
 * company and full user data sync is on. It picks local or remote sub-organizations by company
 * alone, and subclasses can supply their own loaders through the three create hooks. Each loadData
 * call first requests user counts, then serves pages from one loader until it is complete and then
 * from the other, in the order set by the contact order rule.
 */
package com.quaviro.sled.business;

import android.text.TextUtils;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.TotalCountView;

import java.util.List;

public class LoadUserAndOrgProvider implements BaseSearchProvider<Object> {

	protected String mOrgId;
	protected String mKeyWork;
	protected String eCode;
	protected boolean isManage = false;

	/**
	 * Raw types let user and organization loaders with different element types both be returned as
	 * List<Object>.
	 */
	private BaseSearchProvider mUserLoader;
	private BaseSearchProvider mOrgLoader;

	public LoadUserAndOrgProvider(String eCode, String orgId, String keyWork, boolean isManage) {
		this.eCode = eCode;
		this.mOrgId = orgId;
		this.mKeyWork = keyWork;
		this.isManage = isManage;
		init();
	}

	protected void init() {
		// An empty organization id is treated as the root organization for count tracking.
		if(TextUtils.isEmpty(mOrgId)) {
			TotalCountView.clearRequestUserCountTime(eCode, TotalCountView.ROOT_ORG_ID);
		}
		else
			TotalCountView.clearRequestUserCountTime(eCode, mOrgId);

		//同企业走本地数据
		if (LoginInfo.isSameCompany(eCode)
				&& SystemConfigModel.getUserDataSyncMode() == SystemConfigModel.AS_FULL_USER_DATA_SYNC_MODE) {
			BaseSearchProvider loader = createLocalUserLoader();
			mUserLoader = loader == null ? new LoadLocalUserByOrgIdProvider(mOrgId, mKeyWork, isManage) : loader;
		}
		else {
			BaseSearchProvider loader = createRemoteUserLoader();
			if(loader == null) {
				LoadRemoteUserByOrgIdProvider remoteLoader = new LoadRemoteUserByOrgIdProvider(eCode, mOrgId, mKeyWork);
				remoteLoader.setManage(isManage);
				loader = remoteLoader;
			}
			mUserLoader = loader;
		}

		BaseSearchProvider loader = createOrgLoader();
		if(loader == null) {
			if (LoginInfo.isSameCompany(eCode))
				loader = new LoadSubOrgByIdProvider(mOrgId, isManage);
			else
				loader = new LoadRemoteSubOrgByIdProvider(eCode, mOrgId, mKeyWork);
		}
		mOrgLoader = loader;
	}

	/**
	 * Hooks for subclasses; returning null keeps the default loader chosen in init.
	 */
	protected BaseSearchProvider createRemoteUserLoader() {
		return null;
	}

	protected BaseSearchProvider createLocalUserLoader() {
		return null;
	}

	protected BaseSearchProvider createOrgLoader() {
		return null;
	}

	@Override
	public List<Object> loadData() {
		if(mOrgLoader == null || mUserLoader == null) {
			init();
		}

		// The all-user count is requested only for the root, and only when its recorded request
		// time is -1; otherwise the count for mOrgId is requested.
		if(TextUtils.isEmpty(mOrgId) && TotalCountView.getRequestUserCountTime(eCode, TotalCountView.ROOT_ORG_ID) == -1)
			TotalCountView.requestAllUserCountSync(eCode);
		else
			TotalCountView.requestOrgUserCountSync(eCode, mOrgId);

		if (SystemConfigModel.getContactOrderRule() == SystemConfigModel.ADDRESS_BOOK_ORDER_RULE_USER_FIRST) {
			//先查用户之后岗位
			if (!mUserLoader.isComplete()) {
				List<Object> users = mUserLoader.loadData();
				// When the user loader gives nothing, the same call moves on to organizations, so
				// the caller does not get an empty page while organizations remain.
				if (users == null || users.isEmpty())
					return mOrgLoader.loadData();
				return users;
			}else if(!mOrgLoader.isComplete()) {
				return mOrgLoader.loadData();
			}
		} else {
			//正常，先查岗位后查用户
			if(!mOrgLoader.isComplete()){
				List<Object> orgs = mOrgLoader.loadData();
				if(orgs == null || orgs.isEmpty())
					return mUserLoader.loadData();
				return orgs;
			} else if(!mUserLoader.isComplete()) {
				return mUserLoader.loadData();
			}
		}

		// Null is returned once both loaders report complete, meaning no further pages.
		return null;
	}

	@Override
	public void onLastPageLoaded(Method.Action1 callback) {

	}

	@Override
	public List onRefresh() {
		// init builds new loaders, so both start again from their first page.
		init();
		return loadData();
	}

	@Override
	public boolean isComplete() {
		return mUserLoader.isComplete()  && mOrgLoader.isComplete();
	}
}
