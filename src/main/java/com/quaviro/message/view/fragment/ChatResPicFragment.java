/*
 * Shows a three-column grid of the image resources of one conversation and opens a picture browser
 * at the tapped item. onViewCreated reads the conversation id and type from the intent, sets up
 * the grid and adapter, and calls loadData. loadData fetches the resources through MessageHelper
 * on a computation thread, reverses their order, and appends them to dataList on the main thread.
 * The id and type can also be set from outside through the setters, which is what
 * ChatResImageAndVideoFragment does after the child is attached.
 */
package com.quaviro.message.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.MessageResourceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.view.ChatResPicItemViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

public class ChatResPicFragment extends CMBaseFragment {
    protected GridLayoutManager layoutManager;
    protected ProgressBar progressView;
    protected RecyclerView recyclerView;
    protected View emptyLayout;

    protected RecyclerView.Adapter adapter;

    /**
     * This list is both the adapter's data and the full set handed to the picture browser, so its
     * order decides both the grid order and the browser's page order.
     */
    protected ArrayList<MessageResourceModel> dataList = new ArrayList<>();

    protected String talkWithId;
    /**
     * -1 marks an unset type and matches the default read from the intent.
     */
    protected int talkWithType = -1;
    protected Disposable subscription;

    @Override
    protected View onCreateView2(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_res_pic_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        progressView = (ProgressBar) findViewById(R.id.progress_view);
        emptyLayout = findViewById(R.id.empty_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        talkWithId = intent.getStringExtra("talkWithId");
        // Any value set earlier through setTalkWithType is replaced by the intent value here.
        talkWithType = intent.getIntExtra("talkWithType", -1);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ChatResPicItemViewHolder(getContext());
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final ChatResPicItemViewHolder chatResPicItemViewHolder = (ChatResPicItemViewHolder) holder;
                final MessageResourceModel msgResModel = dataList.get(position);
                chatResPicItemViewHolder.setModel(msgResModel);
                chatResPicItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 查看大图
                        ArrayList<FileModel> fileData = new ArrayList<>();
                        // The browser receives every loaded resource rather than only the tapped
                        // one, so the user can swipe through all of them starting at currIndex.
                        for (MessageResourceModel resModel : dataList) {
                            fileData.add(resModel.getFileModel());
                        }
                        Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(baseActivity, fileData);
                        intent.putExtra("isView", true);
                        // position is captured when the row is bound, so it stays a valid index
                        // only while dataList is unchanged.
                        intent.putExtra("currIndex", position);
                        intent.putExtra("talkWithType", talkWithType);
                        intent.putExtra("talkWithId", talkWithId);
                        intent.putExtra("isFromVideoPicMain", true);
                        baseActivity.startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        };
        recyclerView.setAdapter(adapter);

        loadData();
    }

    @Override
    public void onDestroyView() {
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        super.onDestroyView();
    }

    protected void loadData(){
        progressView.setVisibility(View.VISIBLE);

        Observable.defer(new Callable<ObservableSource<ArrayList<MessageResourceModel>>>() {
            @Override
            public ObservableSource<ArrayList<MessageResourceModel>> call() throws Exception {
                // The query uses talkWithId as it is when the deferred call runs on the background
                // thread, not when loadData is called.
                ArrayList<MessageResourceModel> data = MessageHelper.getImageMessageResoueces(talkWithId);
                // Reverses the order MessageHelper returns; for example [a, b, c] is shown as c,
                // b, a.
                Collections.reverse(data);
                return Observable.just(data);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<MessageResourceModel>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ArrayList<MessageResourceModel> data) {
                        // New results are appended to what is already in dataList, with no clear
                        // beforehand.
                        dataList.addAll(data);
                        progressView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // The empty view is only ever shown here, never hidden, and only when
                        // nothing at all has been loaded.
                        if(dataList.size() == 0)
                            emptyLayout.setVisibility(View.VISIBLE);
                    }
                });
    }
}
