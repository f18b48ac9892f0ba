/*
 * Shows the file messages of one conversation as a searchable list. The conversation id comes from
 * the intent in onViewCreated. loadData runs on a computation thread: it reads up to 300 of the
 * newest file messages from the database, filters them in memory by the search text, and hands the
 * result back on the main thread to replace dataList and refresh the adapter. Each edit to the
 * search bar that changes the trimmed text starts a new load and disposes the previous one.
 * Tapping a row opens the file detail screen, and the cancel view closes the screen.
 */
package com.quaviro.message.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.StorageFileDetailFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ChatResFileItemViewHolder;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.SearchBarView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class ChatResFileFragment extends CMBaseFragment {
    protected RecyclerView recyclerView;
    protected SearchBarView searchBarView;
    protected View searchBarLayout;
    protected View cancelSearchView;
    protected ProgressBar progressView;
    protected View emptyLayout;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView.Adapter adapter;

    /**
     * Holds only DMessageModel items, since onBindViewHolder casts each entry to that type; it is
     * replaced wholesale on each successful load.
     */
    protected ArrayList<Object> dataList = new ArrayList<>();

    protected String talkWithId;

    /**
     * The single in-flight load; loadData and onDestroyView dispose it so an older or orphaned
     * result cannot write into the list or the views.
     */
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_res_file_fragment, null);
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The 250 ms delay gives the layout time to settle before the cancel view is measured and
        // animated.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                doCancelSearchAnim();
            }
        }, 250);
    }

    @Override
    protected void initViews() {
        super.initViews();

        searchBarLayout = rootView.findViewById(R.id.search_bar_layout);
        searchBarView = (SearchBarView) rootView.findViewById(R.id.search_bar_view);
        progressView = (ProgressBar) findViewById(R.id.progress_view);
        emptyLayout = findViewById(R.id.empty_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cancelSearchView = findViewById(R.id.cancel_search_view);

        setSearchBarView();
    }

    /**
     * Grows the cancel view's width from 0 to its natural width over 300 ms by rewriting its
     * layout params on each animation frame, so the view slides in next to the search bar.
     */
    public void doCancelSearchAnim() {
        cancelSearchView.setVisibility(View.VISIBLE);

        // A 0 spec means unspecified size with no limit, so the measured width is the width the
        // content wants rather than its current width.
        cancelSearchView.measure(0, 0);
        int width = cancelSearchView.getMeasuredWidth();

        final ViewGroup.LayoutParams cancelSearchLp = cancelSearchView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(0, width).setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cancelSearchLp.width = (Integer) animation.getAnimatedValue();

                cancelSearchView.setLayoutParams(cancelSearchLp);
            }
        });
    }

    protected void setSearchBarView() {
        searchBarView.setHint(UITools.getLocaleTextResource(R.string.search));
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        searchBarView.addTextChangedListener(new TextWatcher() {
            // Starts as the empty string to match the initial empty search bar, so the first real
            // change is detected.
            String lastWhereValue = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming and comparing mean that whitespace-only edits do not reload; for
                // example "rep" followed by "rep " trims to the same value and returns early.
                String newWhereValue = s.toString().trim();
                if(newWhereValue.equals(lastWhereValue))
                    return;
                lastWhereValue = newWhereValue;
                loadData(lastWhereValue);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the keyboard as soon as the user starts dragging the list, but not on
                // programmatic scrolls.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    InputMethodManager.hideSoftInputFromWindow();
                }
            }
        });

        cancelSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager.hideSoftInputFromWindow();
                finish();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before loadData(null) below, because the query filters on talkWithId.
        talkWithId = getIntent().getStringExtra("talkWithId");

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every row uses the same holder type, so viewType is ignored and each row gets a
                // full-width, wrap-content item view.
                ChatResFileItemViewHolder viewHolder = new ChatResFileItemViewHolder(getContext());
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // getItemViewType below returns 1 for every position, so this branch runs for
                // every row.
                if(holder.getItemViewType() == 1){
                    final ChatResFileItemViewHolder chatResPicItemViewHolder = (ChatResFileItemViewHolder) holder;
                    final DMessageModel msgModel = (DMessageModel) dataList.get(position);
                    // Passes the raw search bar text, which is untrimmed, while loadData filtered
                    // with the trimmed value.
                    chatResPicItemViewHolder.setModel(msgModel, searchBarView.getText().toString());
                    chatResPicItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileMessageContent messageContent = (FileMessageContent) msgModel.getMessageContent();
                            //查看文件
                            Intent intent = NormalFragmentActivity.makeIntent(getContext(), StorageFileDetailFragment.class);
                            // The download URL is passed under the key fileId, and the name and
                            // size are sent with it, so the detail screen does not have to look
                            // the message up.
                            intent.putExtra("fileId", messageContent.getDownloadUrl());
                            intent.putExtra("name", messageContent.getFileName());
                            intent.putExtra("size", messageContent.getSize());
                            getContext().startActivity(intent);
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
                return 1;
            }
        };
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
        // A null search value skips the text filter, so the first load shows all file messages of
        // the conversation, up to the limit.
        loadData(null);

        // Opens the keyboard on the search box straight away so the user can type without tapping
        // it first.
        InputMethodManager.showSoftInput(searchBarView.getTextboxView());
    }

    @Override
    public void onDestroyView() {
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        super.onDestroyView();
    }

    /**
     * whereValue may be null or empty; either way every queried row is kept.
     */
    protected void loadData(final String whereValue){
        progressView.setVisibility(View.VISIBLE);

        // Cancels the previous search so that a slower earlier query cannot overwrite the results
        // of the latest one.
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();

        // defer postpones the query until subscription, so the database work runs on the
        // computation scheduler and not on the calling main thread.
        Observable.defer(new Callable<ObservableSource<List<DMessageModel>>>() {
            @Override
            public ObservableSource<List<DMessageModel>> call() throws Exception {
                ConditionGroup typeConditionGroup = ConditionGroup.clause();
                // 3: file messages
                typeConditionGroup.or(DMessageModel_Table.msg_type.eq(3));

                // The order is descending by send time, newest first, and the limit is applied
                // before the text filter, so a search only looks at the 300 newest file messages.
                Where<DMessageModel> query = new Select().from(DMessageModel.class)
                        .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                        .and(typeConditionGroup)
                        .orderBy(DMessageModel_Table.send_time, false)
                        .limit(300);
                List<DMessageModel> list = query.queryList();
                for(Iterator<DMessageModel> iterator = list.iterator();iterator.hasNext();){
                    DMessageModel msgModel = iterator.next();
                    // The cast relies on the query returning only msg_type 3 rows, whose content
                    // is FileMessageContent.
                    FileMessageContent fileMessageContent = (FileMessageContent) msgModel.getMessageContent();
                    // The match is a case-sensitive substring test on the file name or the sender
                    // name. For example, "plan" matches "Q3 plan.pdf" but not "Plan.pdf" unless
                    // the sender name contains "plan".
                    if(!TextUtils.isEmpty(whereValue)){
                        boolean isMatch = false;
                        if(fileMessageContent.getFileName() != null && fileMessageContent.getFileName().contains(whereValue))
                            isMatch = true;
                        if(msgModel.getFromName() != null && msgModel.getFromName().contains(whereValue))
                            isMatch = true;
                        if(!isMatch)
                            iterator.remove();
                    }
                }
                return Observable.just(list);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DMessageModel>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The assignment happens at subscribe time, before any result arrives, so
                        // a later loadData can cancel this load while it is still running.
                        subscription = d;
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<DMessageModel> data) {
                        // Clearing before adding makes each load replace the list rather than
                        // extend it.
                        dataList.clear();
                        dataList.addAll(data);
                        progressView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // Toggled both ways on every result, so the empty view disappears again
                        // when a later search finds files.
                        emptyLayout.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
