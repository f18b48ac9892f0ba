/*
 * Shows a paged list of group join applications in a RecyclerView. Rows can be deleted with a long
 * press, and a confirmation dialog clears them all. dataList mixes three kinds of entry: a fixed
 * spacer view at the top, GroupApplyModel rows, and the shared LoaderView as a trailing footer;
 * getItemViewType tells them apart by object identity. Binding drives paging: loadData resets the
 * pager and the list to spacer plus loader, and binding the loader in NORMAL status calls
 * loadMore. loadMore reads the next page off the main thread and puts the loader back only while
 * more pages remain.
 */
package com.quaviro.sled.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.GroupApplyItemViewHolder;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.model.GroupApplyModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.CommonPopupWindow;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactGroupApplyListFragment extends CMBaseFragment {
    protected View backView;
    protected View clearView;

    protected LoaderView loaderView;
    /**
     * Positions from the adapter index straight into this list, so every change to it must be
     * followed by a notify call before the RecyclerView reads it again.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected View holdSpaceHeadView;
    protected RecyclerView recyclerView;
    protected CommonPopupWindow popupWindow;

    protected TextView mEmptyView;

    /**
     * Recreated by each loadData so paging restarts from the first page; loadMore always reads
     * from whichever pager is current.
     */
    protected DModelPager<GroupApplyModel> modelPager;
    /**
     * Holds the in-flight page load; it is disposed before another load starts, on reload and in
     * onDestroyView, so a late result does not append to a list that has since been reset.
     */
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_group_apply_list_fragment, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        clearView = findViewById(R.id.clear_view);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        holdSpaceHeadView = new View(getActivity());
        // Spacer that is always the first list entry; its 8dp height is converted to pixels so the
        // gap scales with screen density.
        holdSpaceHeadView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(getActivity(), 8)));

        // A single LoaderView is both the list's footer entry and the footer item view, so it can
        // appear in dataList at most once.
        loaderView = new LoaderView(getContext());

        popupWindow = new CommonPopupWindow(getContext());
        mEmptyView = (TextView) findViewById(R.id.empty_view);

    }

    private void showEmptyView(){
        mEmptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showContentView(){
        mEmptyView.setVisibility(View.GONE);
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
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonDialog2 dialog = new CommonDialog2.Builder(getContext())
                        .setPositiveButton(UITools.getLocaleTextResource(R.string.ok))
                        .setNegativeButton(UITools.getLocaleTextResource(R.string.cancel))
                        .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                        .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view, int which) {
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    // After clearing, loadData resets the list to spacer plus
                                    // loader, and binding that loader re-queries, so the screen
                                    // shows what remains in storage.
                                    GroupApplyModel.clear();
                                    loadData();
                                }
                            }
                        })
                        .setMessage(UITools.getString(R.string.after_clearing_all_history_records_cannot_be_retrieved))
                        .create();
                dialog.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (null != subscription && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadData, which calls notifyDataSetChanged on it.
        initRecyclerView();
        loadData();
    }

    protected void initRecyclerView() {
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder;
                switch (viewType) {
                    case 1:
                        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass
                        // that only wraps the spacer view.
                        viewHolder = new RecyclerView.ViewHolder(holdSpaceHeadView) {
                        };
                        break;
                    case 2:
                        viewHolder = new RecyclerView.ViewHolder(loaderView) {
                        };
                        break;
                    default:
                        viewHolder = new GroupApplyItemViewHolder(getContext());
                        break;
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Binding the footer starts the next page only in NORMAL status; during LOADING or
                // after COMPLETE a rebind does nothing, so scrolling near the footer mid-load does
                // not start a second request.
                if (holder.itemView == loaderView) {
                    if (loaderView.getStatus() == LoaderView.Status.NORMAL) {
                        loadMore();
                    }
                } else if (holder instanceof GroupApplyItemViewHolder) {
                    final GroupApplyItemViewHolder itemViewHolder = (GroupApplyItemViewHolder) holder;
                    GroupApplyModel model = (GroupApplyModel) dataList.get(position);
                    itemViewHolder.setModel(model);
                    // A status change reported by one row refreshes the whole list, not just that
                    // position.
                    itemViewHolder.setOnStatusChangeListener(new Method.Action() {
                        @Override
                        public void invoke() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                    itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The popup offers a single entry, and the click handler recognises it
                            // by comparing the localized text.
                            final String[] items = new String[]{getString2(R.string.delete)};
                            popupWindow.showPopupWindow(v, null, items, new CommonPopupWindow.PopupWindowItemClickListener() {
                                @Override
                                public void itemClick(int position) {
                                    if (items[position].equals(getString2(R.string.delete))) {
                                        // The model is read from the holder at click time, so the
                                        // entry deleted and removed from dataList is the one the
                                        // row shows then.
                                        GroupApplyModel model = itemViewHolder.getModel();
                                        model.delete();
                                        dataList.remove(model);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            return true;
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                // Example: a fresh list of spacer and loader gives types 1 and 2; after a
                // non-final page of two rows it becomes spacer, row, row, loader, giving 1, 0, 0,
                // 2.
                if (obj == holdSpaceHeadView)
                    return 1;
                else if (obj == loaderView)
                    return 2;
                return 0;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
    }

    public void loadData() {
        showContentView();
        if (null != subscription && !subscription.isDisposed()) {
            subscription.dispose();
        }
        modelPager = new DModelPager<>(GroupApplyModel.getDefaultQuery());
        // loadData runs no query itself; NORMAL status lets the loader's first bind trigger
        // loadMore for page one.
        loaderView.setStatus(LoaderView.Status.NORMAL);

        dataList.clear();
        dataList.add(holdSpaceHeadView);
        dataList.add(loaderView);//可能没有第二页，所以也不一定会有加载更多

        adapter.notifyDataSetChanged();
    }

    public void loadMore() {
        loaderView.setStatus(LoaderView.Status.LOADING);
        if (null != subscription && !subscription.isDisposed()) {
            subscription.dispose();
        }
        // defer runs modelPager.load() only on subscription, so the blocking read happens on the
        // io scheduler; toList gathers the page into one list, which is handed over on the main
        // thread.
        subscription = Observable.defer(new Callable<ObservableSource<GroupApplyModel>>() {
            @Override
            public ObservableSource<GroupApplyModel> call() throws Exception {
                List<GroupApplyModel> data = modelPager.load();
                return Observable.fromIterable(data);
            }
        })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GroupApplyModel>>() {
                    @Override
                    public void accept(List<GroupApplyModel> lists) throws Exception {
                        // The loader is taken out first so new rows land after the existing ones,
                        // and it is appended again below only if another page exists.
                        dataList.remove(loaderView);
                        dataList.addAll(lists);
                        if (modelPager.isCompleted()) {
                            loaderView.setStatus(LoaderView.Status.COMPLETE);
                            // The loader has been removed here, so a size of one means only the
                            // spacer is left. For example, an empty first and last page leaves
                            // just the spacer and shows the empty view.
                            if (dataList.size()<=1){
                                showEmptyView();
                            }
                        } else {
                            // Back to NORMAL so that the next bind of the re-added footer fetches
                            // the following page.
                            loaderView.setStatus(LoaderView.Status.NORMAL);
                            dataList.add(loaderView);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

    }

}
