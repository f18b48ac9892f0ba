/*
 * Shows a paged search result list of users and organizations inside a contact selector, with a
 * shared loader row always kept at the end of dataList. loadData resets paging and leaves only the
 * loader row; binding that row while its status is NORMAL calls loadMore. loadMore first pages
 * users from the network search, PAGE_SIZE at a time, then organization pages from orgModelPager
 * when the login permission allows other organizations. A lock on the fragment guards mPage and
 * mIsCompletedLoadUser, so a run that a newer query has disposed cannot overwrite the reset
 * paging.
 */
package com.quaviro.contact.selector;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.PermissionInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ContactSelectorSearchOrganFragment extends ContactSelectorBaseContentFragment {
    private static final String TAG = "SelectorSearchOrgan";
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;
    protected LoaderView loaderView;
    protected boolean hasUserData;
    protected Disposable subscription;
    protected String where;
    /**
     * Replaced on every loadData, so each query starts from the first organization page.
     */
    protected DModelPager<DOrganizationModel> orgModelPager;
    //当前搜索用户分页码
    protected int mPage = 1;
    //用户搜索分页大小
    protected final int PAGE_SIZE = 10;
    /**
     * Set through seteCode; startSearchUserOnNet compares it with the login's company to pick the
     * search scope.
     */
    protected String eCode;
    //是否已经加载完所有用户
    protected boolean mIsCompletedLoadUser = false;
    //加载用户
    protected Disposable mSubscriptionSearchUser;

    @Override
    void notifyDataSetChanged() {
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * loaderView is created here once and reused both as the sentinel object inside dataList and
     * as the view of the loader row.
     */
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loaderView = new LoaderView(getContext());
        recyclerView = new RecyclerView(getContext());
        recyclerView.setBackgroundColor(Color.WHITE);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows come from dataList: the loaderView sentinel gives view type 0, organizations type 1
        // and users type 2, and the host listener creates and binds the organization and user
        // rows.
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                switch (viewType) {
                    case 0:
                        //加载中
                        viewHolder = new RecyclerView.ViewHolder(loaderView) {
                        };
                        break;
                    case 1:
                        //组织
                        viewHolder = listener.onCreateOrganViewHolder(parent);
                        break;
                    case 2:
                        //用户
                        viewHolder = listener.onCreateUserViewHolder(parent);
                        break;
                }

                // Rows from the listener may arrive without layout params, so they are given full
                // width and wrap-content height.
                if (viewHolder.itemView.getLayoutParams() == null) {
                    viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                int viewType = getItemViewType(position);
                switch (viewType) {
                    case 0:
                        // Reaching the loader row is what drives paging. loadMore switches the
                        // status to LOADING straight away, so binding the row again does not start
                        // a second load.
                        if (loaderView.getStatus() == LoaderView.Status.NORMAL)
                            loadMore();
                        break;
                    case 1:
                        DOrganizationModel orgModel = (DOrganizationModel) dataList.get(position);
                        listener.onBindOrganViewHolder(holder, orgModel);
                        break;
                    case 2:
                        DUserModel userModel = (DUserModel) dataList.get(position);
                        listener.onBindUserViewHolder(holder, userModel);
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                // Compared by identity, because the loader is the one LoaderView instance itself
                // and not a model.
                if (obj == loaderView)
                    return 0;
                else if (obj instanceof DOrganizationModel)
                    return 1;
                else if (obj instanceof DUserModel)
                    return 2;
                else
                    return super.getItemViewType(position);
            }
        });
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 8));
        // Runs the query held in where when the view is first shown.
        loadData(where);
    }

    @Override
    public void onDestroyView() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Only resets state and shows the loader row; the actual fetch starts when that row is bound.
     * Disposing the previous run before the reset lets its emitter checks see the change.
     */
    protected void loadData(String where) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        synchronized (this) {
            mPage = 1;
            mIsCompletedLoadUser = false;
        }
        this.where = where;
        //先清空，免得查询的时候还显示原来的列表
        dataList.clear();
        dataList.add(loaderView);
        // The lowest bit of getDataType() decides whether users are searched at all; without it
        // only organizations are paged.
        hasUserData = (getDataType() & 1) != 0;
        if (hasUserData) {
            Where<DUserModel> memberWhere = DUserModel.getSelfCompanyQuery(where);
            if (!isShowDisableUser())
                memberWhere.and(DUserModel_Table.isEnable.eq(true));
            if (getUserIgnoreList().size() > 0)
                memberWhere.and(DUserModel_Table.userId.notIn(getUserIgnoreList()));
        }
        Where<DOrganizationModel> orgQuery = getOrgQuery(where);
        orgModelPager = new DModelPager<>(orgQuery);
        // Before the fragment is attached the adapter does not exist yet, and onViewCreated
        // repeats this call anyway.
        if(isAdded()) {
            loaderView.setStatus(LoaderView.Status.NORMAL);
            adapter.notifyDataSetChanged();
        }
    }

    protected void loadMore() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // Takes the loader out of NORMAL so that a rebind during the load does not call loadMore
        // again.
        loaderView.setStatus(LoaderView.Status.LOADING);
        // Captured so that this run keeps loading from, and checking, the pager of its own query
        // even if loadData installs a new one meanwhile.
        final DModelPager<DOrganizationModel> tmpOrgModelPager = orgModelPager;
        Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> emitter) throws Exception {
                try {
                    // Skips the work when the chain was disposed before the background task began.
                    if (subscription != null && subscription.isDisposed())
                        return;
                    List<Object> data = new ArrayList<Object>();
                    // Once user paging has finished, or users are not wanted, each call loads the
                    // next organization page. With no permission to see other organizations, the
                    // page is empty.
                    if (mIsCompletedLoadUser || !hasUserData) {
                        PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
                        if (permissionInfo != null && permissionInfo.isCanSeeOtherOrg()) {
                            data.addAll(tmpOrgModelPager.load());
                        }
                    } else {
                        //先加载用户信息
                        List<DUserModel> userModels =
                                startSearchUserOnNet(where, emitter);
                        // An empty or null user page marks the users as finished and falls through
                        // to the first organization page in the same call, so the list moves on
                        // without an extra empty round.
                        if (userModels != null && !userModels.isEmpty()) {
                            data.addAll(userModels);
                        } else {
                            //标识加载完成
                            synchronized (ContactSelectorSearchOrganFragment.this) {
                                // A new query disposed this run and reset the paging in loadData.
                                if (emitter.isDisposed())
                                    return;
                                mIsCompletedLoadUser = true;
                            }
                            PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
                            if (permissionInfo != null && permissionInfo.isCanSeeOtherOrg()) {
                                data.addAll(tmpOrgModelPager.load());
                            }
                        }
                    }
                    setDataListChecked(data);
                    emitter.onNext(data);
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).delay(mIsCompletedLoadUser || mPage >1 ? 0 : 700, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Object>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that loadData, onDestroyView or the next loadMore can cancel this run.
                subscription = d;
            }

            @Override
            public void onNext(List<Object> list) {
                // The loader is taken out, the new rows are appended, and the loader is added back
                // so that it stays last.
                dataList.remove(loaderView);
                dataList.addAll(list);
                boolean isCanSeeOtherOrg = false;
                PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
                if (permissionInfo != null && permissionInfo.isCanSeeOtherOrg()) {
                    isCanSeeOtherOrg = true;
                }
                // NORMAL keeps paging while user pages or the organization pager have more. Otherwise the list
                // shows EMPTY when nothing was loaded at all, or COMPLETE.
                if ((hasUserData && !mIsCompletedLoadUser) || (!tmpOrgModelPager.isCompleted() && isCanSeeOtherOrg)) {
                    loaderView.setStatus(LoaderView.Status.NORMAL);
                } else {
                    // Checked while the loader is out of the list, so EMPTY means that no rows
                    // were loaded for this query at all.
                    if (dataList.isEmpty()) {
                        loaderView.setStatus(LoaderView.Status.EMPTY, UITools.getLocaleTextResource(R.string.no_related_content));
                    } else {
                        loaderView.setStatus(LoaderView.Status.COMPLETE);
                    }
                }
                dataList.add(loaderView);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // No rows are added on failure. The retry click calls loadMore again with the same
                // paging state, because mPage only advances on a successful response.
                loaderView.setStatus(LoaderView.Status.RELOAD, UITools.getLocaleTextResource(R.string.load_failed_please_click_retry));
                loaderView.reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMore();
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    /**
     * 开始请求网上搜索列表
     */
    private List<DUserModel> startSearchUserOnNet(String content, final ObservableEmitter<List<Object>> emitter) {
        if (mSubscriptionSearchUser != null && !mSubscriptionSearchUser.isDisposed()) {
            mSubscriptionSearchUser.dispose();
        }

        final AtomicReference<List<DUserModel>> userModels = new AtomicReference<>();
        final AtomicReference<Throwable> throwable = new AtomicReference<>();
        int scope;
        // Scope 2 is used when eCode is the login's own company, otherwise scope 1.
        if (LoginInfo.isSameCompany(eCode)) {
            //本企业搜索
            scope = 2;
        } else {
            scope = 1;
        }
        ContactService.Instance.searchUsers(content, mPage, PAGE_SIZE, scope)
                .subscribe(new Observer<DataResult<List<DUserModel>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        mSubscriptionSearchUser = d;
                    }

                    @Override
                    public void onNext(DataResult<List<DUserModel>> listDataResult) {
                        synchronized (ContactSelectorSearchOrganFragment.this) {
                            // An answer for a query that loadData has since replaced leaves its paging alone.
                            if (emitter.isDisposed())
                                return;
                            // Advances only while the emitter is live and under the same lock that
                            // loadData uses for its reset, so a stale response cannot skip a page
                            // of the new query.
                            mPage++;
                            List<DUserModel> userModelList = listDataResult.getR();
                            if (userModelList != null && userModelList.size() > 0) {
                                //如果查询结果数据小于单页分页数，则认为已经加载完没有下一页了
                                mIsCompletedLoadUser = userModelList.size() >= PAGE_SIZE ? false : true;
                                handleUserIgnoreList(userModelList);
                                userModels.set(userModelList);
                            } else {
                                mIsCompletedLoadUser = true;
                                userModels.set(new ArrayList<>());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError:" + e);
                        throwable.set(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        if (throwable.get() != null)
            throw new RuntimeException(throwable.get());
        return userModels.get();
    }

    /**
     * Must be set before the list creates or binds any organization or user row, because those
     * rows are built and filled only through it.
     */
    protected OnContactSelectorSearchOrganFragmentListener listener;

    public void setOnContactSelectorSearchOrganFragmentListener(OnContactSelectorSearchOrganFragmentListener l) {
        this.listener = l;
    }

    public static interface OnContactSelectorSearchOrganFragmentListener {
        RecyclerView.ViewHolder onCreateUserViewHolder(ViewGroup parent);

        RecyclerView.ViewHolder onCreateOrganViewHolder(ViewGroup parent);

        void onBindUserViewHolder(RecyclerView.ViewHolder holder, DUserModel userModel);

        void onBindOrganViewHolder(RecyclerView.ViewHolder holder, DOrganizationModel orgModel);
    }
}
