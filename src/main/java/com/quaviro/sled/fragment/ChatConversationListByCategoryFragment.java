package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.view.ChatConversationViewHolder;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.utils.MainThreadUtil;
import com.google.common.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class ChatConversationListByCategoryFragment extends CMBaseFragment {

    protected View backView;
    protected View unreadCountLayout;
    protected TextView unreadCountView;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;

    protected List<DChatConversationModel> dataList = new ArrayList<>();
    protected String categoryId;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_conversation_list_by_category_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        this.backView = findViewById(R.id.back_view);
        this.unreadCountLayout = findViewById(R.id.unread_count_layout);
        this.unreadCountView = (TextView) findViewById(R.id.unread_count_view);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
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

        this.categoryId = getIntent().getStringExtra("categoryId");

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ChatConversationViewHolder chatConversationViewHolder = new ChatConversationViewHolder(getActivity(), null, recyclerView) {
                    @Override
                    protected void refreshList() {
                        super.refreshList();

                        loadData();
                    }
                };
                RecyclerView.ViewHolder viewHolder = chatConversationViewHolder;
                if (viewHolder.itemView.getLayoutParams() == null) {
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                DChatConversationModel chatConversationModel = dataList.get(position);
                ChatConversationViewHolder chatConversationViewHolder = (ChatConversationViewHolder) holder;
                chatConversationViewHolder.setModel(chatConversationModel);
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        });

        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 8) {
            @Override
            protected void drawLine(Canvas c, int left, int top, int right, int bottom, Paint paint, int position) {
                Object obj = dataList.get(position);
                if (obj instanceof DChatConversationModel) {
                    Object preObj = dataList.get(position - 1);
                    if (preObj instanceof DChatConversationModel) {
                        super.drawLine(c, left, top, right, bottom, paint, position);
                    }
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonStatic.ACTION_MESSAGE_READED);
        registerReceiver(msgUnreadCountChangedReceiver, filter);

        setUnreadCount();

        ((CMBaseActivity)getBaseActivity()).registerEventBus(this);

        registerReceiver(refreshOneMsgReceiver, new IntentFilter(CommonStatic.ACTION_REFRESH_ONE_MSG));
    }

    protected BroadcastReceiver msgUnreadCountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setUnreadCount();
        }
    };

    @Subscribe
    public void onReceiveMsg(ReceiveMessageEvent event){
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setUnreadCount();
            }
        });
    }

    private BroadcastReceiver refreshOneMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainThreadUtil.runOnMainThread(()->{
                String msgId = intent.getStringExtra("msgId");
                boolean hasChanged = false;
                for(DChatConversationModel chatConversationModel : dataList){
                    if(chatConversationModel.getMessageModel() != null &&
                        chatConversationModel.getMessageModel().getMsgId().equals(msgId)){
                        chatConversationModel.getMessageModel().refresh();
                        hasChanged = true;
                        break;
                    }
                }

                if(hasChanged) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        loadData();
    }

    protected void loadData(){
        Observable.defer(new Callable<ObservableSource<List<DChatConversationModel>>>() {
            @Override
            public Observable<List<DChatConversationModel>> call() {
                List<DChatConversationModel> result = new ArrayList<>();

                List<DChatConversationModel> tmpList = ChatConversationManager.getInstance().getListByCategoryWithOrder(categoryId);
                for(DChatConversationModel model : tmpList){
                    if(model.isDelete()) continue;

                    result.add(model);
                }

                return Observable.just(result);
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DChatConversationModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<DChatConversationModel> data) {
                        dataList.clear();
                        dataList.addAll(data);
                        Collections.sort(dataList);

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    protected void setUnreadCount(){
        int unreadCount = ChatConversationManager.getInstance().getUnreadCount();
        if(unreadCount > 0) {
            unreadCountView.setText("" + unreadCount);
            unreadCountLayout.setVisibility(View.VISIBLE);
        }else{
            unreadCountView.setText(null);
            unreadCountLayout.setVisibility(View.INVISIBLE);
        }
    }
}
