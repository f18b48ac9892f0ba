/*
 * Lists, page by page, the users and organizations a LoadUserAndOrgProvider returns for a keyword,
 * and opens their cards unless a hook consumes the click. loadData resets the search: it trims the
 * keyword, disposes any page in flight, builds a new provider and clears the list. loadMore
 * fetches one page on an io thread and appends the matching items on the main thread. Reaching the
 * end of the list, or a page that leaves the list too short to scroll, calls loadMore again until
 * the provider reports complete. eCode and isManage take effect at the next loadData, because only
 * the provider constructor reads them.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quaviro.sled.business.LoadUserAndOrgProvider;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.view.OrganizationListItemView;
import com.quaviro.sled.view.UserListItemView;
import com.quaviro.sled.view.UserListItemViewWithDivider;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Searches the users and organizations under an organization (the root for null) by keyword;
 * the next page loads when the list is scrolled to its end. A click on an organization goes to
 * onOrganClick first, a click on a user to onAvatarClickListener first; otherwise their cards
 * open.
 */
public class ContactSearchChildOrganFragment extends CMBaseFragment {

    protected ListView listView;
    /**
     * Holds users and organizations in load order; the adapter reads it directly, so each change
     * is followed by notifyDataSetChanged.
     */
    protected final List<Object> dataList = new ArrayList<>();
    protected BaseAdapter adapter;
    protected String eCode;
    protected boolean isManage;
    /**
     * Returning Boolean.TRUE consumes the click; false or null lets the organization card open.
     */
    protected Method.Func1<DOrganizationModel, Boolean> onOrganClick;
    protected LoadUserAndOrgProvider provider;
    protected String keyword;
    /**
     * Non-null and not disposed while a page is being fetched; loadMore uses it to allow only one
     * fetch at a time.
     */
    protected Disposable loading;

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    public void setOnOrganClick(Method.Func1<DOrganizationModel, Boolean> onOrganClick) {
        this.onOrganClick = onOrganClick;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setBackgroundColor(0xFFFFFFFF);
        return listView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView.setAdapter(adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public Object getItem(int position) {
                return dataList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // There are two row types, so ListView recycles user rows only as user rows and
                // organization rows only as organization rows. getItemViewType returns 0 for a
                // user and 1 for anything else.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return dataList.get(position) instanceof DUserModel ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object item = dataList.get(position);
                if (item instanceof DUserModel) {
                    final DUserModel user = (DUserModel) item;
                    // convertView is always a recycled row of the same type, so the factory can
                    // reuse it.
                    convertView = UserListItemViewWithDivider.getView(getActivity(), convertView, user, UserListItemView.POST_DESCRIPTION);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onAvatarClickListener(user))
                                return;
                            ModuleApiManager.getContactApi().startContactUserCardActivity(getContext(), user.getUserId());
                        }
                    });
                } else {
                    final DOrganizationModel org = (DOrganizationModel) item;
                    convertView = OrganizationListItemView.getView(getActivity(), convertView, org);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onOrganClick != null && Boolean.TRUE.equals(onOrganClick.invoke(org)))
                                return;
                            ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getContext(), org.getOrgId());
                        }
                    });
                }
                return convertView;
            }
        });
        // A search asked for before the view existed runs now.
        if (provider != null)
            loadMore();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The count check stops an empty list from triggering on every scroll callback,
                // since 0 + 0 >= 0. With 20 rows, first 12 and 8 visible, 12 + 8 >= 20 asks for
                // more, and the busy check in loadMore drops repeated calls.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
                    loadMore();
            }
        });
    }

    /** Starts a new search for keyword under org; earlier results are dropped. */
    public void loadData(DOrganizationModel org, String keyword) {
        // A null keyword becomes "", which makes matches keep every organization.
        this.keyword = keyword == null ? "" : keyword.trim();
        if (loading != null)
            loading.dispose();
        loading = null;
        // A null org searches from the root, passed on as a null id.
        provider = new LoadUserAndOrgProvider(eCode, org == null ? null : org.getOrgId(), this.keyword, isManage);
        dataList.clear();
        // Before initViews the adapter is still null; initViews runs the first loadMore once it
        // finds the provider.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            loadMore();
        }
    }

    protected void loadMore() {
        // Returns without fetching when there is nothing to search, the provider is done, or a
        // fetch is still pending.
        if (provider == null || provider.isComplete() || (loading != null && !loading.isDisposed()))
            return;
        // Captured so that a page from a provider replaced by a later loadData can be recognized
        // and dropped.
        final LoadUserAndOrgProvider current = provider;
        loading = Observable.fromCallable(new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                List<Object> page = current.loadData();
                // A null page is turned into an empty list, because RxJava 2 treats a null from
                // fromCallable as an error.
                return page == null ? new ArrayList<Object>() : page;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> page) {
                        // A stale page from an earlier search is ignored and leaves loading as the
                        // newer search set it.
                        if (current != provider)
                            return;
                        for (Object item : page) {
                            if (matches(item))
                                dataList.add(item);
                        }
                        adapter.notifyDataSetChanged();
                        // Cleared before the possible loadMore below; otherwise the busy check
                        // would block that call.
                        loading = null;
                        // A page with no match may leave nothing to scroll: ask for the next one.
                        if (listView.getLastVisiblePosition() >= dataList.size() - 1)
                            loadMore();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Errors are only printed; dataList and the adapter stay as they were.
                        e.printStackTrace();
                    }
                });
    }

    /** Users come matched by the loader; organizations are kept when their name has the keyword. */
    protected boolean matches(Object item) {
        if (item instanceof DUserModel)
            return true;
        if (!(item instanceof DOrganizationModel))
            return false;
        String name = ((DOrganizationModel) item).getName();
        // The test is a case-insensitive substring match in the default locale, e.g. keyword "sal"
        // keeps "Sales Dept". An empty keyword keeps everything, and a null name is dropped unless
        // the keyword is empty.
        return TextUtils.isEmpty(keyword) || (name != null
                && name.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault())));
    }

    /** Hook for subclasses: returning true consumes the click on a user. */
    protected boolean onAvatarClickListener(BaseModel model) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Disposing stops a pending page from touching the list after the fragment is gone.
        if (loading != null)
            loading.dispose();
        super.onDestroy();
    }
}
