/*
 * Shows the items carried inside a combined-forward message as a list of collection-style rows,
 * with one view holder per content type. onViewCreated builds the adapter and calls initLoad,
 * which puts a single loader row in the list and starts loadData. loadData reads the models on an
 * io thread: from the stored message when msgId points at one, and otherwise from the Intent's
 * models extra. The result goes to onDataLoaded, which replaces the list with the models, or to
 * onDataLoadError, which shows either a full error text or a retry state in the loader row.
 * LoaderView's status (NORMAL, LOADING, COMPLETE, RELOAD) is the shared state that decides when a
 * load may start.
 */
package com.quaviro.message.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.CombineForwardMessageContent;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.UnityCollectionBlogViewHolder;
import com.quaviro.sled.view.UnityCollectionCombineViewHolder;
import com.quaviro.sled.view.UnityCollectionDiskViewHolder;
import com.quaviro.sled.view.UnityCollectionEmojiViewHolder;
import com.quaviro.sled.view.UnityCollectionFileViewHolder;
import com.quaviro.sled.view.UnityCollectionHrefViewHolder;
import com.quaviro.sled.view.UnityCollectionImageViewHolder;
import com.quaviro.sled.view.UnityCollectionLocationViewHolder;
import com.quaviro.sled.view.UnityCollectionMixViewHolder;
import com.quaviro.sled.view.UnityCollectionTextViewHolder;
import com.quaviro.sled.view.UnityCollectionVideoViewHolder;
import com.quaviro.sled.view.UnityCollectionVoiceViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChatCombineMessageListFragment extends CMBaseFragment {
    /**
     * Id of the message whose content is shown. It stays null when the Intent has no msgId extra,
     * and loadData then skips the database lookup.
     */
    private String msgId;
    /**
     * Subscription of the current load; disposed and cleared in onDestroyView so a result cannot
     * reach a destroyed view.
     */
    private Disposable loadDisposable;
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    protected View backView;
    protected RecyclerView recyclerView;
    protected TextView errorView;
    protected LoaderView loaderView;
    /**
     * Rows of the list: either the loaderView itself, used as its own row marker, or
     * UnityCollectionModel items.
     */
    protected List<Object> dataList = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_combine_message_list_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        errorView = (TextView) findViewById(R.id.errorView);

        // One LoaderView instance serves both as the list's loading row and as its identity marker
        // in dataList. Its reload text is the retry prompt shown in the RELOAD state.
        loaderView = new LoaderView(getContext());
        loaderView.reloadView.setText(UITools.getLocaleTextResource(R.string.load_failed_please_click_retry));


        if(getIntent().hasExtra("msgId")){
            msgId = getIntent().getStringExtra("msgId");
        }

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        loaderView.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the loader row in the RELOAD state; unlike initLoad, loadData leaves
                // the rows already in the list in place.
                loadData();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error view restarts through initLoad rather than loadData. After a failure
                // with no items, the loader status is still LOADING, so loadData alone would
                // return at once; initLoad resets the status to NORMAL first.
                initLoad();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        initRecyclerView();
        // initLoad needs the adapter that initRecyclerView creates, so this order matters.
        initLoad();
    }

    @Override
    public void onDestroyView() {
        if(loadDisposable != null){
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    protected void initRecyclerView(){
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                // 99 is the loader row. Every other view type is a model's content type. 101
                // reuses the same holder as CONTENT_TYPE_HREF, and unknown types get an empty view.
                if(viewType == 99){
                    viewHolder = new RecyclerView.ViewHolder(loaderView){};
                }
                else{
                    switch (viewType){
                        case UnityCollectionModel.CONTENT_TYPE_MIX:
                            viewHolder = new UnityCollectionMixViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_TEXT:
                            viewHolder = new UnityCollectionTextViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_VOICE:
                            viewHolder = new UnityCollectionVoiceViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_IMAGE:
                            viewHolder = new UnityCollectionImageViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_VIDEO:
                            viewHolder = new UnityCollectionVideoViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_HREF:
                            viewHolder = new UnityCollectionHrefViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_FILE:
                            viewHolder = new UnityCollectionFileViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_DISK:
                            viewHolder = new UnityCollectionDiskViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_BLOG:
                            viewHolder = new UnityCollectionBlogViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_COMBINE:
                            viewHolder = new UnityCollectionCombineViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_LOCATION:
                            viewHolder = new UnityCollectionLocationViewHolder(getActivity());
                            break;
                        case UnityCollectionModel.CONTENT_TYPE_EMOJI:
                            viewHolder = new UnityCollectionEmojiViewHolder(getActivity());
                            break;
                        case 101:
                            viewHolder = new UnityCollectionHrefViewHolder(getActivity());
                            break;
                        default:
                            viewHolder = new RecyclerView.ViewHolder(new View(getActivity())){};
                            break;
                    }
                }

                if(viewHolder.itemView.getLayoutParams() == null){
                    viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Binding the loader row starts a load only in the NORMAL state, so rebinding it
                // while LOADING, COMPLETE or RELOAD starts nothing. In RELOAD the user retries
                // through reloadView.
                if(holder.getItemViewType() == 99){
                    if(loaderView.getStatus() == LoaderView.Status.NORMAL){
                        loadData();
                    }
                }
                else {
                    if(holder instanceof UnityCollectionFragment.IUnityCollectionViewHolder){
                        // Reset first because a recycled holder may still be hidden by an earlier
                        // failed bind.
                        holder.itemView.setVisibility(View.VISIBLE);
                        UnityCollectionFragment.IUnityCollectionViewHolder collectionViewHolder = (UnityCollectionFragment.IUnityCollectionViewHolder)holder;
                        // A row that is not a UnityCollectionModel, or a model the holder cannot
                        // show, throws here; the row is then hidden instead of failing the whole
                        // list.
                        try{
                            UnityCollectionModel model = (UnityCollectionModel) dataList.get(position);
                            collectionViewHolder.setModel(model);
                        }
                        catch (Throwable e){
                            e.printStackTrace();
                            holder.itemView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object obj = dataList.get(position);
                // Compared by identity with the single loaderView instance.
                if(obj == loaderView){
                    return 99;
                }
                if(obj instanceof UnityCollectionModel){
                    UnityCollectionModel unityCollectionModel = (UnityCollectionModel)obj;
                    return unityCollectionModel.getContentType();
                }
                return 0;
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int pos = manager.findLastCompletelyVisibleItemPosition();
                    int count = manager.getItemCount();

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        LeftPaddingDividerItemDecoration decoration = new LeftPaddingDividerItemDecoration(adapter, 5);
        recyclerView.addItemDecoration(decoration);
    }

    protected void initLoad(){

        // Resets the list to just the loader row in the NORMAL state and hides the error view. The
        // bind that follows notifyDataSetChanged happens after the direct loadData call below has
        // set LOADING, so that bind does not start a second load.
        loaderView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        dataList.clear();
        dataList.add(loaderView);
        loaderView.setStatus(LoaderView.Status.NORMAL);
        adapter.notifyDataSetChanged();

        loadData();
    }

    protected void loadData(){
        // Only one load runs at a time; the loader status, not loadDisposable, is the guard.
        if(loaderView.getStatus() == LoaderView.Status.LOADING){
            return;
        }
        // Both empty and failed loads may have hidden the loader, so it is shown again.
        loaderView.setVisibility(View.VISIBLE);
        loaderView.setStatus(LoaderView.Status.LOADING);
        if(errorView.getVisibility() == View.VISIBLE){
            errorView.setVisibility(View.GONE);
        }

        // defer runs the lookup only on subscription, on an io thread. The callbacks run on the
        // main thread, where the list and views are changed.
        loadDisposable = Observable.defer(new Callable<ObservableSource<List<UnityCollectionModel>>>() {
            @Override
            public Observable<List<UnityCollectionModel>> call() {
                try {
                    List<UnityCollectionModel> list = null;
                    // The stored message is preferred. Its content is used only when the message
                    // exists and has type 24, and a null or empty list from it falls through to
                    // the Intent's models extra.
                    if(!TextUtils.isEmpty(msgId) ){
                        DMessageModel dMessageModel =  DMessageModel.getById(msgId);
                        // 24: combined-forward message
                        if(dMessageModel != null && dMessageModel.getMsgType() == 24){
                            CombineForwardMessageContent combineForwardMessageContent =  (CombineForwardMessageContent)dMessageModel.getMessageContent();
                            list = combineForwardMessageContent.getCollectionModels();
                        }
                    }
                    if(list == null || list.isEmpty()){
                        list = (List<UnityCollectionModel>) getIntent().getSerializableExtra("models");
                    }

                    // If the list is still null here, RxJava 2's refusal of null items makes
                    // just() throw. The catch below turns that into an error signal, so
                    // onDataLoadError runs.
                    return Observable.just(list);
                }
                catch (Throwable e){
                    e.printStackTrace();
                    return Observable.error(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UnityCollectionModel>>() {
                    @Override
                    public void accept(List<UnityCollectionModel> unityCollectionModels) throws Exception {
                        onDataLoaded(unityCollectionModels);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onDataLoadError(throwable);
                    }
                });
    }

    public void onDataLoaded(List<UnityCollectionModel> data){
        // The whole list, loader row included, is replaced by the models; for example, three
        // models give three rows and no loader row.
        dataList.clear();
        dataList.addAll(data);
        // COMPLETE stops any later binding of a loader row from loading again.
        loaderView.setStatus(LoaderView.Status.COMPLETE);
        // An empty result shows the no-related-content text in place of the list, and clicking
        // that text restarts through initLoad.
        if(dataList.isEmpty()){
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(UITools.getLocaleTextResource(R.string.no_related_content));
            loaderView.setVisibility(View.GONE);
        }
        // The hook runs before the adapter is refreshed.
        onLoadComplete();
        adapter.notifyDataSetChanged();
    }

    public void onDataLoadError(Throwable e){
        onLoadComplete();
        // The message comes from the exception, with the retry text as fallback. It is replaced by
        // the network-unavailable text when the network check fails.
        String errorMsg = CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.load_failed_please_click_retry));
        if(!NetworkUtil.checkNetwork(getActivity())){
            errorMsg = UITools.getLocaleTextResource(R.string.msg_fragment_network_unavailable);
        }

        // Counts only real items by copying the list without the loader row. With nothing loaded,
        // the error view takes over and the loader is hidden; otherwise the loader row switches to
        // RELOAD so the user can retry there. In the first case the status stays LOADING, which is
        // why the error view retries through initLoad.
        List<Object> checkList = new ArrayList<>();
        checkList.addAll(dataList);
        checkList.remove(loaderView);

        if(checkList.size() == 0){
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(errorMsg);
            loaderView.setVisibility(View.GONE);
        }
        else{
            loaderView.setStatus(LoaderView.Status.RELOAD);
        }

    }

    /**
     * Called after both success and failure; empty here, for subclasses to override.
     */
    protected void onLoadComplete(){

    }
}
