/*
 * Runs a paged keyword search over the messages of one conversation and shows the hits in a list,
 * leaving the query itself to subclasses through createPagerQuery. search() builds a new pager and
 * seeds the list with a single placeholder row. Binding that row calls loadMore(), which loads one
 * page off the main thread. Back on the main thread it swaps the placeholder for the results and
 * re-appends the placeholder while the pager has more pages. dataList, isLoading, modelPager and
 * searchSubscription are shared by these steps, and isLoading lets only one page load run at a
 * time.
 */
package com.quaviro.message.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.db.DModelPager;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.SearchMessageViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchMessageListFragment extends CMBaseFragment {

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView recyclerView;
    protected View emptyView;

    /**
     * Replaced by each search() that does not return early; loadMore() always loads from whichever
     * pager is current here.
     */
    protected DModelPager<DMessageModel> modelPager;
    /**
     * Rows of the list: DMessageModel hits, plus loadMoreObj as the last row while more pages
     * remain. The adapter reads this list directly, so every change here is followed by
     * notifyDataSetChanged.
     */
    protected List<Object> dataList = new ArrayList<>();
    // Placeholder item; binding it triggers loading of the next page
    protected Object loadMoreObj = new Object();
    /**
     * True from the start of a page load until its results arrive; stops repeated bindings of the
     * placeholder row from starting overlapping loads.
     */
    protected boolean isLoading = false;
    /**
     * The running page load; disposed when a new search or load starts and when the view is
     * destroyed, so a late page cannot land in a list rebuilt for another query.
     */
    protected Disposable searchSubscription;

    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected String keyWord;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_message_list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        // The conversation comes from the launching Intent, and the type falls back to a private
        // chat when the extra is absent. These values go into every createPagerQuery call.
        talkWithType = intent.getIntExtra("talkWithType", DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
        talkWithId = intent.getStringExtra("talkWithId");
        talkWithName = intent.getStringExtra("talkWithName");

        // Runs after the extras are read, and needs the recyclerView that initViews looks up.
        initRecyclerView();
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

    }

    protected void initRecyclerView(){
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            protected Disposable subscription;

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;

                // Type 0 is the placeholder row: an empty View whose only job is to be bound,
                // which starts loadMore().
                if(viewType == 0){
                    viewHolder = new RecyclerView.ViewHolder(new View(getContext())){};

                }
                else if(viewType == 1){
                    viewHolder = new SearchMessageViewHolder(getContext());
                }
                // Rows without layout params get full width and content height, so they span the
                // list.
                if(viewHolder.itemView.getLayoutParams() == null){
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if(holder.getItemViewType() == 0){
                    loadMore();
                }
                else if(holder.getItemViewType() == 1){
                    DMessageModel msg = (DMessageModel) dataList.get(position);
                    SearchMessageViewHolder searchMessageViewHolder = (SearchMessageViewHolder)holder;
                    searchMessageViewHolder.setModel(msg, keyWord);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                // Object.equals is identity here, so only the one loadMoreObj instance maps to
                // type 0.
                if(loadMoreObj.equals(obj)){
                    return 0;
                }
                else if(obj instanceof DMessageModel){
                    return 1;
                }
                else return -1;
            }
        });

        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 13));
    }

    public void search(String keyWord, boolean keywordCanEmpty){
        if(searchSubscription != null && !searchSubscription.isDisposed()){
            searchSubscription.dispose();
        }
        this.keyWord = keyWord;
        // A null or whitespace keyword always empties the list. With keywordCanEmpty false it
        // stops there; otherwise it goes on and builds a pager for the blank keyword.
        if(StringUtil.isNullOrWhiteSpace(keyWord)){
            dataList.clear();
            adapter.notifyDataSetChanged();
            if(!keywordCanEmpty){
                return;
            }
        }
        // Reset because the load disposed above never got to clear the flag; without this the new
        // placeholder would never start a load.
        isLoading = false;
        modelPager = createPagerQuery(talkWithType, talkWithId,talkWithName, keyWord);
        dataList.clear();
        // The list starts with only the placeholder, and the first page loads once that row is
        // bound.
        dataList.add(loadMoreObj);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.INVISIBLE);
    }

    public void loadMore(){
        if(isLoading){
            return;
        }
        isLoading = true;
        if(searchSubscription != null && !searchSubscription.isDisposed()){
            searchSubscription.dispose();
        }

        // Captured so the completion check below asks the pager that produced this page, even if
        // search() has since replaced modelPager.
        final DModelPager<DMessageModel> finalModelPager = modelPager;

        // load() runs on a computation thread, and the results are handled on the main thread,
        // where dataList and the adapter are touched.
        searchSubscription = Observable.just(finalModelPager).flatMap(new Function<DModelPager<DMessageModel>, ObservableSource<List<DMessageModel>>>() {
            @Override
            public ObservableSource<List<DMessageModel>> apply(DModelPager<DMessageModel> dModelPager) throws Exception {
                return Observable.just(dModelPager.load());
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DMessageModel>>() {
                    @Override
                    public void accept(List<DMessageModel> data) throws Exception {
                        isLoading = false;
                        // Placeholder out, page in, then placeholder back at the end only if the
                        // pager has more. For example, [p] plus 20 hits on an unfinished pager
                        // gives 20 hits then p; on a finished pager it gives just the 20 hits.
                        dataList.remove(loadMoreObj);
                        dataList.addAll(data);
                        if(!finalModelPager.isCompleted()){
                            dataList.add(loadMoreObj);
                        } else if(dataList.isEmpty()){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

    }

    @Override
    public void onDestroyView() {
        if(searchSubscription != null && !searchSubscription.isDisposed()){
            searchSubscription.dispose();
        }
        // Cleared so a recreated view can start loading again after the dispose above.
        isLoading = false;
        super.onDestroyView();
    }

    /**
     * Subclasses return a pager for the given conversation and keyword. As loadMore() uses it,
     * each load() call yields the next page, and isCompleted() reports when none remain.
     */
    protected abstract DModelPager<DMessageModel> createPagerQuery(int talkWithType, String talkWithId, String talkWithName, String keyWord);
}
