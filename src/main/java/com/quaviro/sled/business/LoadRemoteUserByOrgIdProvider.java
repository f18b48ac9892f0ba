/*
 * Pages through the users of one organization from the server, one page per loadData call,
 * filtered by a keyword. Each call picks the manage endpoint or the scoped endpoint from isManage.
 * It subscribes an observer that records the page and any error in atomic holders, then returns
 * what was recorded once subscribe returns. mPage and mIsCompletedLoadUser carry over between
 * calls: onNext advances the page and marks completion when a page comes back shorter than
 * mPageSize. onRefresh resets both, so loading starts again from page 1.
 */
package com.quaviro.sled.business;

import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LoadRemoteUserByOrgIdProvider implements BaseSearchProvider<DUserModel> {

	private static final String TAG = "LoadRemoteUserByOrgIdProvider";

	/**
	 * 1-based number of the next page to request; advanced in onNext after each response and reset
	 * by onRefresh.
	 */
	protected int mPage = 1;
	protected int mPageSize = 10;
	protected String mOrgId;
	protected String mKeyWork;
    protected Disposable mSubscriptionSearchUser;
    protected String eCode;
    /**
     * Set once a page returns fewer than mPageSize users or none; while it is set, loadData
     * returns null without making a request.
     */
    protected boolean mIsCompletedLoadUser;

    protected boolean isManage = false;
    /**
     * Passed only to the non-manage endpoint.
     */
    protected int scope = 1;

    public LoadRemoteUserByOrgIdProvider(String eCode, String orgId, String keyWork){
		this.eCode = eCode;
        this.mOrgId = orgId;
        this.mKeyWork = keyWork;
    }

	@Override
	public List<DUserModel> loadData() {
        // A still-running earlier request is disposed before a new one starts, so only one search
        // subscription is held at a time.
        if(mSubscriptionSearchUser != null && !mSubscriptionSearchUser.isDisposed()){
            mSubscriptionSearchUser.dispose();
        }
		if(mIsCompletedLoadUser)
			return null;
        // Atomic holders let the anonymous observer hand a result and an error back to this
        // method; they are read right after subscribe returns, so only what the observable
        // delivered during subscribe is seen.
        final AtomicReference<List<DUserModel>> users = new AtomicReference<>();
        final AtomicReference<Throwable> throwable = new AtomicReference<>();
        Observer<DataResult<List<DUserModel>>> observableDataResult = new Observer<DataResult<List<DUserModel>>>() {

            @Override
            public void onSubscribe(Disposable d) {
                LoadRemoteUserByOrgIdProvider.this.mSubscriptionSearchUser = d;
            }

            @Override
            public void onNext(DataResult<List<DUserModel>> dataResult) {
                // The page advances as soon as any response arrives, even an empty one.
                mPage++;
                List<DUserModel> dataList = dataResult.getR();
                if (dataList != null && dataList.size() > 0) {
                    //true标识分页数据已全部加载完成
                    mIsCompletedLoadUser = (dataList.size() >= mPageSize ? false : true);
                    users.set(dataList);
                } else {
                    //关键字匹配结果为空
                    //true标识分页数据已全部加载完成
                    mIsCompletedLoadUser = true;
                    // An empty list rather than null tells the caller that this request succeeded
                    // with no matches.
                    users.set( new ArrayList<DUserModel>());
                }
            }

            @Override
            public void onError(Throwable e) {
                LogPrint.debug(TAG, "onError:" + e);
                throwable.set(e);
            }

            @Override
            public void onComplete() {
            }
        };
        Observable<DataResult<List<DUserModel>>> observable;
        if(isManage){
            // The manage variant takes neither eCode nor scope.
            observable = ContactService.InstanceLongTerm.getUsersByOrgIdForManage(mKeyWork, mOrgId, mPage, mPageSize, true, true);
        }else {
            observable = ContactService.InstanceLongTerm.getUsersByOrgId(eCode, mKeyWork, mOrgId, mPage, mPageSize, this.scope);
        }
        observable.subscribe(observableDataResult);
        // An error reported during subscribe is rethrown wrapped, so callers see a failure instead
        // of a null list.
        if(throwable.get() != null){
            throw new RuntimeException(throwable.get());
        }
        return  users.get();
	}

	@Override
	public List<DUserModel> onRefresh() {
		// Resetting page and completion lets loadData issue a fresh request from page 1, even
		// after the last page was reached.
		mPage = 1;
		mIsCompletedLoadUser = false;
		return loadData();
	}

	@Override
	public void onLastPageLoaded(Method.Action1<List<DUserModel>> callback) {
	}

	@Override
	public boolean isComplete() {
		return mIsCompletedLoadUser;
	}

	public int getPage() {
		return mPage;
	}

	public void setPage(int mPage) {
		this.mPage = mPage;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public void setPageSize(int mPageSize) {
		this.mPageSize = mPageSize;
	}

	public String getKeyWork() {
		return mKeyWork;
	}

	public void setKeyWork(String mKeyWork) {
		this.mKeyWork = mKeyWork;
	}

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }
}
