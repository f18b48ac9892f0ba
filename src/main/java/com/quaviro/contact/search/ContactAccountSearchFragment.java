/*
 * Full-screen account search whose results come from a local paged query. Each text change calls
 * loadData, which cancels any running load, builds a new DModelPager for the keyword and leaves
 * only the loader row in the list. Binding that row while its status is NORMAL calls loadMore,
 * which loads the next page on the io scheduler, replaces the loader row with the new accounts and
 * re-adds it until the pager reports completion. The list holds DAccountModel items plus the
 * loaderView object itself, which the adapter uses as the marker for the loading row. A search
 * that finishes with no results switches to a "no related content" text view.
 */
package com.quaviro.contact.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DAccountViewHolder;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.ContactAccountCardFragment;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactAccountSearchFragment extends CMBaseFragment {
    protected View backView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected SearchBarView searchBarView;
    /**
     * Holds DAccountModel entries and, while more pages may follow, the loaderView object as its
     * last entry.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected LoaderView loaderView;
    /**
     * Replaced on every keyword change; loadMore always reads the current pager through this
     * field.
     */
    protected DModelPager modelPager;
    /**
     * Set by loadMore and disposed by both loadData and loadMore, so at most one page load is
     * running.
     */
    protected Disposable subscription;
    private TextView errorView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_account_search_fragment, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        loaderView = new LoaderView(getContext());
        errorView  = (TextView) findViewById(R.id.errorView);
        // The screen starts with the list visible and the error text hidden.
        showContentView();
    }

    private void showErrorView() {
        // The list is cleared first so nothing stays behind the error text.
        dataList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        errorView.setText(UITools.getLocaleTextResource(R.string.no_related_content));
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showContentView() {
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRecyclerView();

        searchBarView.setHint(getString2(R.string.input_search_keyword_please));
        // afterTextChanged fires for every edit, including the insertion below, so each change
        // restarts the search from its first page.
        searchBarView.getTextboxView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loadData(s.toString());
            }
        });
        searchBarView.getTextboxView().requestFocus();

        // A keyword from the "searchValue" extra is inserted into the box, and the watcher above
        // then starts the first search, so the watcher must be registered before this.
        String searchValue = getIntent().getStringExtra("searchValue");
        if(!TextUtils.isEmpty(searchValue)) {
            ViewUtil.insertText(searchBarView.getTextboxView(), searchValue);
        }
    }

    protected void initRecyclerView() {
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                switch (viewType) {
                    case 1:
                        // Type 1 wraps the single shared loaderView, which is why the list holds
                        // that object at most once.
                        viewHolder = new RecyclerView.ViewHolder(loaderView) {};
                        break;
                    default:
                        DAccountViewHolder accountViewHolder = new DAccountViewHolder(getContext());
                        viewHolder = accountViewHolder;
                        accountViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DAccountModel accountModel = accountViewHolder.getModel();
                                if(accountModel == null) {
                                    return;
                                }
                                // Followed or system accounts are handled by ContactHelper; any
                                // other account opens an account card screen for its id.
                                if(accountModel.isFollow() || accountModel.isSystem()) {
                                    ContactHelper.AccountClickHandle(activity, accountModel);
                                }
                                else {
                                    Intent intent = NormalFragmentActivity.makeIntent(activity, ContactAccountCardFragment.class);
                                    intent.putExtra("accountId", accountModel.getAccountId());
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        break;
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Binding the loader row is the paging trigger; loadMore sets LOADING first, so
                // rebinding the row while a page loads starts no second load.
                if(holder.itemView == loaderView) {
                    if(loaderView.getStatus() == LoaderView.Status.NORMAL){
                        loadMore();
                    }
                }
                else if(holder instanceof DAccountViewHolder) {
                    DAccountViewHolder accountViewHolder = (DAccountViewHolder) holder;
                    // Every position other than the loader holds a DAccountModel, since only those
                    // and loaderView are added to dataList.
                    DAccountModel accountModel = (DAccountModel) dataList.get(position);
                    accountViewHolder.setModel(accountModel);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                // Compared by identity: the loaderView object in the list marks the loading row.
                if(obj == loaderView) {
                    return 1;
                }
                return 0;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    manager.findLastCompletelyVisibleItemPosition();
                    manager.getItemCount();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void loadData(String keyword) {
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // A fresh pager for the new keyword makes paging start over from the first page.
        modelPager = new DModelPager<DAccountModel>(DAccountModel.geAllQuery(keyword));

        // With NORMAL status and loaderView as the only entry, the adapter binds the loader row,
        // which calls loadMore for the first page.
        loaderView.setStatus(LoaderView.Status.NORMAL);
        dataList.clear();
        dataList.add(loaderView);
        showContentView();
        adapter.notifyDataSetChanged();
    }

    public void loadMore() {
        loaderView.setStatus(LoaderView.Status.LOADING);

        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // defer calls modelPager.load() only on subscription, so the query runs on the io thread;
        // toList then delivers the page as one list, or the error, to the BiConsumer.
        subscription = Observable.defer(new Callable<ObservableSource<DAccountModel>>() {
            @Override
            public ObservableSource<DAccountModel> call() throws Exception {
                List<DAccountModel> data = (List<DAccountModel>) modelPager.load();
                return Observable.fromIterable(data);
            }
        })
        .toList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BiConsumer<List<DAccountModel>, Throwable>() {
            @Override
            public void accept(List<DAccountModel> lists, Throwable throwable) throws Exception {
                // The loader row is removed in both outcomes, so new items land before it and it
                // can be re-added at the end.
                dataList.remove(loaderView);
                if (throwable != null) {
                    // After an error the loader stays COMPLETE and is not re-added, so no more
                    // pages load until the text changes.
                    loaderView.setStatus(LoaderView.Status.COMPLETE);
                    if (dataList.isEmpty()) {
                        showErrorView();
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                dataList.addAll(lists);
                // The error view shows only when the pager is finished and nothing matched at all;
                // an empty page with more to come keeps the loader row.
                if(modelPager.isCompleted() && dataList.isEmpty()){
                    showErrorView();
                }
                if(!dataList.isEmpty()){
                    showContentView();
                }
                // For a two-page result, the first call adds page one and re-adds the NORMAL
                // loader, whose binding loads page two; once isCompleted reports true the loader
                // becomes COMPLETE and is left out of the list.
                if(modelPager.isCompleted()) {
                    loaderView.setStatus(LoaderView.Status.COMPLETE);
                }
                else {
                    loaderView.setStatus(LoaderView.Status.NORMAL);
                    dataList.add(loaderView);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
