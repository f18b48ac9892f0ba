/*
 * Shows a searchable list of enterprises from RegionEnterprisesModel.getList(), with the search
 * bar placed as the first row of the list instead of in the layout. onViewCreated builds the
 * adapter and then loads the unfiltered list. Each edit of the search text starts a new load,
 * which filters on an io thread and replaces the rows on the main thread. dataList is shared by
 * the adapter and the loader, and after each reset it holds the search bar view followed by the
 * results. Tapping a row first offers the enterprise to a selection callback popped from a static
 * stack in onCreate; otherwise it opens the contact organization list for that enterprise's eCode.
 */
package com.quaviro.friendenterprise;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DEnterpriseViewHolder;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.SearchBarView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RegionEnterpriseListFragment extends CMBaseFragment {
    /**
     * A caller pushes a callback here before the fragment is created, and onCreate pops the top
     * one, so each pushed callback is taken by one instance, last pushed first. If the stack is
     * empty, onSelectedListener stays null.
     */
    public static Stack<Method.Func1<DEnterpriseModel, Boolean>> onSelectedListenerStack = new Stack<Method.Func1<DEnterpriseModel, Boolean>>();

    /**
     * Read only in initViews to show or hide headBarLayout, so it must be set before that runs.
     */
    protected boolean isShowHeader = true;
    public void setShowHeader(boolean showHeader) {
        isShowHeader = showHeader;
    }
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected SearchBarView searchBarView;
    protected RecyclerView recyclerView;
    /**
     * Raw list that mixes the SearchBarView at index 0 with the loaded models; getItemViewType
     * tells them apart.
     */
    protected List dataList = new ArrayList();
    /**
     * Kept so that a newer search can dispose a load still running before it delivers older
     * results.
     */
    protected Disposable loadDisposable;
    //选择企业时的回调，返回true表示已处理
    protected Method.Func1<DEnterpriseModel, Boolean> onSelectedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(onSelectedListenerStack.size() > 0)
            onSelectedListener = onSelectedListenerStack.pop();
    }

    protected View backView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.region_enterprise_list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadData, because onNext calls
        // adapter.notifyDataSetChanged on it.
        initRecyclerView();
        loadData(null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        // Created in code rather than found in the layout, because it is shown as row 0 of the
        // list and scrolls with the rows.
        searchBarView = new SearchBarView(getActivity());
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        headBarLayout.setVisibility(isShowHeader ? View.VISIBLE : View.GONE);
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

        searchBarView.getTextboxView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new load, including clearing the text; an empty string loads
                // the full list because the filter is skipped for empty text.
                loadData(s.toString());
            }
        });
    }

    protected void initRecyclerView() {
        // Puts the search bar into dataList before the adapter is attached, so it shows even
        // before any data arrives; searchBarView must already have been created by initViews.
        resetDataList();
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>(){
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Type 0 wraps the single search bar view in a plain holder; every other position
                // becomes an enterprise row.
                if(viewType == 0)
                    return new RecyclerView.ViewHolder(searchBarView) {};
                return new DEnterpriseViewHolder(getContext());
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Object item = dataList.get(position);
                // The search bar holder needs no binding, so only enterprise rows are handled.
                if(holder instanceof DEnterpriseViewHolder){
                    DEnterpriseModel model = (DEnterpriseModel) item;
                    DEnterpriseViewHolder h = (DEnterpriseViewHolder) holder;
                    h.setModel(model);
                    h.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no listener, or one that returns false, the tap falls through
                            // to opening the organization list with this row's eCode.
                            if(onSelectedListener != null){
                                if(onSelectedListener.invoke(model)){
                                    return;
                                }
                            }

                            Intent intent = ModuleApiManager.getContactApi().makeContactOrganizationListIntent(getActivity());
                            intent.putExtra("eCode", model.getECode());
                            startActivity(intent);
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
                // Compares by identity, so only the exact searchBarView instance gets type 0.
                return obj == searchBarView ? 0 : 1;
            }
        };
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    protected void loadData(final String searchText){
        // Cancels the previous load so that a slower, older query cannot overwrite the results for
        // the latest text.
        if(loadDisposable != null && !loadDisposable.isDisposed())
            loadDisposable.dispose();

        Observable
            .create(new ObservableOnSubscribe<List<RegionEnterprisesModel>>() {
                @Override
                public void subscribe(ObservableEmitter<List<RegionEnterprisesModel>> emitter) throws Exception {
                    try {
                        // Runs on the io scheduler set by subscribeOn below, so this call does not
                        // run on the UI thread.
                        List<RegionEnterprisesModel> data = RegionEnterprisesModel.getList();
                        if(!TextUtils.isEmpty(searchText)){
                            List<RegionEnterprisesModel> rsData = new ArrayList<>();
                            for(RegionEnterprisesModel item : data){
                                // Case-sensitive substring match on the name first and the short
                                // name second; the else-if adds an item only once even when both
                                // match. For example, the text "ab" matches a name "xaby" but not
                                // "XAB".
                                if(!TextUtils.isEmpty(item.getName()) && item.getName().contains(searchText)){
                                    rsData.add(item);
                                } else if(!TextUtils.isEmpty(item.getShortName()) && item.getShortName().contains(searchText)){
                                    rsData.add(item);
                                }
                            }
                            // When the search text is empty this step is skipped and the
                            // unfiltered list is emitted.
                            data = rsData;
                        }
                        emitter.onNext(data);
                        emitter.onComplete();
                    }catch (Throwable ex){
                        ex.printStackTrace();
                        emitter.onError(ex);
                    }
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<List<RegionEnterprisesModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Stored at subscribe time, before any result, so the next loadData call can
                    // cancel this load.
                    RegionEnterpriseListFragment.this.loadDisposable = d;
                }

                @Override
                public void onNext(List<RegionEnterprisesModel> datas) {
                    // Runs on the main thread because of observeOn. The list is rebuilt from
                    // scratch, so an empty result leaves only the search bar row.
                    resetDataList();
                    dataList.addAll(datas);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    // A failure shows a short toast, and the rows from the previous load stay as
                    // they were.
                    BaseApplication.Instance.postToast(
                        CustomException.formatMessage(
                            e,
                            UITools.getString(R.string.load_failed)),
                            Toast.LENGTH_SHORT);
                }

                @Override
                public void onComplete() {
                }
            });
    }

    protected void resetDataList(){
        dataList.clear();
        // Re-adds the search bar as the first element after clearing, which the adapter relies on
        // for row 0.
        dataList.add(searchBarView);
    }
}
