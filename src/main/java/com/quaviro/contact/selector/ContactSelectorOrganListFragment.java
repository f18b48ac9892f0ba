/*
 * Lists one organization level in pages. init creates a LoadUserAndOrgProvider for the enterprise
 * code and organization id; each page is then loaded on an IO thread and appended to dataList on
 * the main thread, with its rows marked checked from the selector's result. Scrolling to the last
 * row asks for the next page, only one load runs at a time, and loading stops once the provider
 * reports it is complete. setOrgId must come before init, and the OnListener must be set before
 * the list is drawn, since every row view comes from it.
 */
package com.quaviro.contact.selector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quaviro.sled.business.LoadUserAndOrgProvider;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the selector's organization tree: the departments and users under an
 * organization, page by page as the list is scrolled. The tree draws the rows through OnListener.
 */
public class ContactSelectorOrganListFragment extends ContactSelectorBaseContentFragment {

    public interface OnListener {
        View onCreateUserItemView(DUserModel userModel, View convertView);

        View onCreateOrgItemView(DOrganizationModel model, View convertView);
    }

    protected String eCode;
    protected String orgId;
    protected boolean hasSelfEnterprise;
    protected OnListener onListener;
    protected LoadUserAndOrgProvider provider;
    protected BaseAdapter adapter;
    /**
     * The running page load. While it is live it blocks new loads, and it is disposed together
     * with the fragment.
     */
    protected Disposable loading;

    public void setOrgId(String eCode, String orgId) {
        this.eCode = eCode;
        this.orgId = orgId;
    }

    public void setHasSelfEnterprise(boolean hasSelfEnterprise) {
        this.hasSelfEnterprise = hasSelfEnterprise;
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    /** Starts the level from its first page. */
    public void init() {
        // Restarts paging from the first page with a fresh provider and empty rows.
        provider = new LoadUserAndOrgProvider(eCode, orgId, null, false);
        dataList.clear();
        loadNextPage();
    }

    protected void loadNextPage() {
        // No load happens before init, after the last page, or while one is in flight, so onScroll
        // firing many times during a fling starts only one request.
        if (provider == null || provider.isComplete() || (loading != null && !loading.isDisposed()))
            return;
        loading = Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> emitter) {
                // Runs on the IO thread. A null page counts as empty so the subscriber still runs.
                List<Object> page = provider.loadData();
                emitter.onNext(page == null ? new ArrayList<Object>() : page);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> page) {
                        // Appended on the main thread, where the adapter reads the list.
                        dataList.addAll(page);
                        // Only the new page is marked, because earlier rows were marked when they
                        // arrived.
                        setDataListChecked(page);
                        notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                        // The fragment may already be detached when the error arrives.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Failed to load contacts", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new BaseAdapter() {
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
                // Two view types, users and organizations, so a recycled view is only handed to
                // the matching callback.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return dataList.get(position) instanceof DUserModel ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object row = dataList.get(position);
                // Any row that is not a user is cast to an organization.
                if (row instanceof DUserModel)
                    return onListener.onCreateUserItemView((DUserModel) row, convertView);
                return onListener.onCreateOrgItemView((DOrganizationModel) row, convertView);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more once the last row is visible. The empty check keeps an empty list
                // from asking, since init already loads the first page.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
                    loadNextPage();
            }
        });
        return listView;
    }

    @Override
    void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running load so its callback no longer touches the list after the fragment is
        // destroyed.
        if (loading != null)
            loading.dispose();
    }
}
