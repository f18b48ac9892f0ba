/*
 * Full-list screen opened from the search summary's more row. It reads the query from the
 * "searchValue" intent extra and builds an inline adapter over dataList. It then loads all
 * matching results on an IO thread and shows them on the main thread. As in the summary, the
 * EmailNotify account's conversation is left out, but there is no row limit. The subscription
 * field holds the running load, so a reload or view destruction disposes it first.
 */
package com.quaviro.message.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MessageSearchChatConversationFragment extends CMBaseFragment {

    protected View backView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected String searchValue;
    /**
     * Backing list that the adapter reads directly; each load refills it in place on the main
     * thread.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected Disposable subscription;


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_search_chat_conversation_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before loadData, whose deferred query reads this field.
        searchValue = getIntent().getStringExtra("searchValue");

        // The adapter must exist before loadData, because onNext calls
        // adapter.notifyDataSetChanged.
        initRecyclerView();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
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

    protected void initRecyclerView() {

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder = null;
                // Type 1 is a grouped conversation; any other type is a single message row, which
                // keeps its date visible here, unlike the summary.
                if(viewType != 1) {
                    MessageUnitySearchViewHolder searchViewHolder = new MessageUnitySearchViewHolder(getContext());
                    holder = searchViewHolder;
                } else {
                    MessageSearchChatConversationViewHolder searchViewHolder = new MessageSearchChatConversationViewHolder(getContext());
                    holder = searchViewHolder;
                }

                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The cast below relies on getItemViewType having chosen the holder from the same
                // entry at this position.
                Object obj = dataList.get(position);
                if (holder instanceof MessageSearchChatConversationViewHolder) {
                    MessageSearchChatConversationModel model = (MessageSearchChatConversationModel) obj;
                    MessageSearchChatConversationViewHolder viewHolder = (MessageSearchChatConversationViewHolder)holder;
                    viewHolder.setModel(searchValue, model);
                } else if (holder instanceof MessageUnitySearchViewHolder) {
                    DMessageModel model = (DMessageModel) obj;
                    MessageUnitySearchViewHolder viewHolder = (MessageUnitySearchViewHolder)holder;
                    viewHolder.setModel(searchValue, model);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                if (obj instanceof MessageSearchChatConversationModel) {
                    return 1;
                }

                return 0;
            }
        };
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 13));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops results from reaching an adapter whose view is gone.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroyView();
    }

    protected void loadData() {
        // Cancels an earlier load so an older result cannot overwrite a newer one.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // defer postpones the query until subscription, so it runs on the IO scheduler rather than
        // the calling thread.
        Observable.defer(new Callable<ObservableSource<? extends List<Object>>>() {
            @Override
            public Observable<List<Object>> call() {
                List<String> ignoreTalkWithId = new ArrayList<>();

                DAccountModel accountModel = DAccountModel.getByCode("EmailNotify");
                if (accountModel != null) {
                    ignoreTalkWithId.add(accountModel.getAccountId());
                }
                // Passing the activity lets the read loop stop once the activity is finishing.
                List<Object> data = MessageSearchAdapter.getMessageSearchDataWithIgnoreId(getActivity2(), searchValue, ignoreTalkWithId);

                return Observable.just(data);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<List<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that loadData and onDestroyView can cancel this load.
                        subscription = d;
                    }

                    @Override
                    public void onNext(List<Object> objects) {
                        // The list is cleared and refilled instead of replaced, because the
                        // adapter holds a reference to this same list.
                        dataList.clear();
                        dataList.addAll(objects);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only printed, and the list keeps its previous
                        // contents.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
