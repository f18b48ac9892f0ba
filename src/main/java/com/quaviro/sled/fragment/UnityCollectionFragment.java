/*
 * Shows the user's collected items as one scrolling list that grows a page at a time. dataList
 * holds the loaded models and a LoaderView, which is always kept as the last entry. When the
 * adapter binds that loader row while its status is NORMAL, loadData runs. loadData takes its
 * cursor from the last dated model and inserts the new page just before the loader. Each model's
 * content type picks its row holder. Row taps open the detail screen, and a row's delete menu
 * calls deleteItem, which removes the row only after the server confirms.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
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

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * "My collections": everything the user collected, newest first, a page at a time as the list
 * is scrolled to its end. Each content type has its row; a row opens its detail and its long
 * press menu can delete it.
 */
public class UnityCollectionFragment extends CMBaseFragment {

    /**
     * A row of the collection list.
     */
    public interface IUnityCollectionViewHolder {
        /**
         * The row's root view; the default long-click method below attaches its listener to it.
         */
        View getView();

        /**
         * May throw on content the row cannot show; onBindViewHolder catches this and hides the
         * row.
         */
        void setModel(UnityCollectionModel model);

        UnityCollectionModel getModel();

        /**
         * Runs when the row's own delete menu entry is chosen; the fragment wires it to
         * deleteItem.
         */
        void setOnDeleteMenuClickListener(Method.Action onDeleteMenuClickListener);

        void setOnClickListener(View.OnClickListener listener);

        default void setOnLongClickListener(View.OnLongClickListener listener) {
            getView().setOnLongClickListener(listener);
        }
    }

    /**
     * A page shorter than this tells loadData that the server has nothing more, so the loader
     * stops asking.
     */
    protected static final int PAGE_SIZE = 20;
    /**
     * View type of the loader row; it must differ from every content type, or that content would
     * be built as the loader.
     */
    protected static final int LOADER_TYPE = 99;

    protected RecyclerView recyclerView;
    protected LoaderView loaderView;
    /**
     * Holds models followed by the LoaderView as its last element, which is why the element type
     * is Object.
     */
    protected final List<Object> dataList = new ArrayList<>();
    /**
     * Non-null and not disposed while a page request is running; loadData checks this to avoid a
     * second request.
     */
    protected Disposable loadDisposable;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen is built in code: a title bar on top and the list filling the rest.
        LinearLayout layout = new LinearLayout(getActivity2());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFF2F2F2);

        TextView titleView = new TextView(getActivity2());
        int pad = UnitConverter.dip2px(getActivity2(), 14);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xFF1E88E5);
        titleView.setText(UITools.getString("my_collection"));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title acts as the back button.
                onBackPressed();
            }
        });
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = new RecyclerView(getActivity2());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity2()));
        // A height of 0 with weight 1 lets the list take all the height left below the title.
        layout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The reload button of the loader retries the same page, because loadData recomputes the
        // cursor from what is already shown.
        loaderView = new LoaderView(getActivity2());
        loaderView.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // Added once here; every later page is inserted before it, so it stays last.
        dataList.add(loaderView);
        recyclerView.setAdapter(new CollectionAdapter());
    }

    /**
     * Asks for the page after the last shown item (the first page when none is shown).
     */
    protected void loadData() {
        // A request still running makes this call a no-op, so repeated loader binds don't send
        // duplicate pages.
        if (loadDisposable != null && !loadDisposable.isDisposed())
            return;
        loaderView.setStatus(LoaderView.Status.LOADING);
        // The scan goes backwards past the loader and any models without a date. With models dated
        // 1000 then 900, the cursor is 900. With no dated model, it stays null and the first page
        // is asked for.
        Long cursor = null;
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Object item = dataList.get(i);
            if (item instanceof UnityCollectionModel && ((UnityCollectionModel) item).getCreatedDate() != null) {
                cursor = ((UnityCollectionModel) item).getCreatedDate().getTime();
                break;
            }
        }
        loadDisposable = UamApiService.queryUnityCollectionList(cursor, PAGE_SIZE, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<List<UnityCollectionModel>>>() {
                    @Override
                    public void accept(DataResult2<List<UnityCollectionModel>> result) {
                        // Cleared first, so the reload button or a later loader bind can ask
                        // again.
                        loadDisposable = null;
                        if (!result.isSuccess()) {
                            // A server failure shows its message on the loader, which then offers
                            // reload.
                            loaderView.setStatus(LoaderView.Status.RELOAD, result.getMessage());
                            return;
                        }
                        // Null data counts as an empty page.
                        List<UnityCollectionModel> page = result.getData() == null ? new ArrayList<UnityCollectionModel>() : result.getData();
                        // Inserting at size()-1 keeps the loader after the new models.
                        dataList.addAll(dataList.size() - 1, page);
                        // With 20 models the loader returns to NORMAL and the next bind asks for
                        // more. With 7 it is COMPLETE. It is EMPTY when nothing but the loader is
                        // in the list, that is, the first page came back empty.
                        if (page.size() < PAGE_SIZE)
                            loaderView.setStatus(dataList.size() == 1 ? LoaderView.Status.EMPTY : LoaderView.Status.COMPLETE);
                        else
                            loaderView.setStatus(LoaderView.Status.NORMAL);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        loadDisposable = null;
                        // A network error leaves the list as it was and offers reload.
                        loaderView.setStatus(LoaderView.Status.RELOAD);
                    }
                });
    }

    /**
     * The row stays until the server reports success; a failure only shows a toast.
     */
    protected void deleteItem(final UnityCollectionModel model) {
        UamApiService.Instance.deleteUnityCollection(model.getItemId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<Object>>() {
                    @Override
                    public void accept(DataResult2<Object> result) {
                        if (!result.isSuccess()) {
                            showToast(result.getMessage());
                            return;
                        }
                        // indexOf matches by equals. If the model is no longer in the list (-1),
                        // nothing changes.
                        int index = dataList.indexOf(model);
                        if (index >= 0) {
                            dataList.remove(index);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        showToast(UITools.getString("handle_fail"));
                    }
                });
    }

    protected void showToast(String text) {
        android.widget.Toast.makeText(getActivity2(), text, android.widget.Toast.LENGTH_SHORT).show();
    }

    protected void openDetail(UnityCollectionModel model) {
        Intent intent = NormalFragmentActivity.makeIntent(getActivity2(), UnityCollectionDetailFragment.class);
        intent.putExtra("model", model);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Disposing the running page request stops its callbacks from touching views of a
        // destroyed fragment.
        super.onDestroy();
        if (loadDisposable != null)
            loadDisposable.dispose();
    }

    /**
     * Picks the row holder for a model's content type; HREF and COMMON_1 share the link row.
     */
    protected RecyclerView.ViewHolder createViewHolder(int contentType) {
        switch (contentType) {
            case UnityCollectionModel.CONTENT_TYPE_TEXT:
                return new UnityCollectionTextViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_VOICE:
                return new UnityCollectionVoiceViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_IMAGE:
                return new UnityCollectionImageViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_VIDEO:
                return new UnityCollectionVideoViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_HREF:
            case UnityCollectionModel.CONTENT_TYPE_COMMON_1:
                return new UnityCollectionHrefViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_FILE:
                return new UnityCollectionFileViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_DISK:
                return new UnityCollectionDiskViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_BLOG:
                return new UnityCollectionBlogViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_MIX:
                return new UnityCollectionMixViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_LOCATION:
                return new UnityCollectionLocationViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_COMBINE:
                return new UnityCollectionCombineViewHolder(getActivity2());
            case UnityCollectionModel.CONTENT_TYPE_EMOJI:
                return new UnityCollectionEmojiViewHolder(getActivity2());
            // Unknown types get an empty view that is not an IUnityCollectionViewHolder, so
            // binding leaves it blank.
            default:
                return new RecyclerView.ViewHolder(new View(getActivity2())) {
                };
        }
    }

    protected class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            Object item = dataList.get(position);
            // The loader is found by identity; every other entry is cast to a model and typed by
            // its content type.
            return item == loaderView ? LOADER_TYPE : ((UnityCollectionModel) item).getContentType();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = viewType == LOADER_TYPE
                    ? new RecyclerView.ViewHolder(loaderView) {
                    }
                    : createViewHolder(viewType);
            // Rows built without layout params get full width and wrap-content height.
            if (holder.itemView.getLayoutParams() == null)
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The loader row is bound when it scrolls into view, so reaching the end asks for the
            // next page.
            if (holder.getItemViewType() == LOADER_TYPE) {
                // Showing the loader row is what asks for the next page.
                if (loaderView.getStatus() == LoaderView.Status.NORMAL)
                    loadData();
                return;
            }
            if (!(holder instanceof IUnityCollectionViewHolder))
                return;
            final UnityCollectionModel model = (UnityCollectionModel) dataList.get(position);
            IUnityCollectionViewHolder collectionHolder = (IUnityCollectionViewHolder) holder;
            // Holders are recycled, so a row hidden by an earlier failed bind is shown again
            // before the new model is set.
            holder.itemView.setVisibility(View.VISIBLE);
            try {
                collectionHolder.setModel(model);
            } catch (Throwable e) {
                // Content that cannot be read hides its row rather than the list.
                e.printStackTrace();
                holder.itemView.setVisibility(View.GONE);
                return;
            }
            // The click and delete listeners are set on each bind, so they capture the model now
            // at this position.
            collectionHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(model);
                }
            });
            collectionHolder.setOnDeleteMenuClickListener(new Method.Action() {
                @Override
                public void invoke() {
                    deleteItem(model);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
