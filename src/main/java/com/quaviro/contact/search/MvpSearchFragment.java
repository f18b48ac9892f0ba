/*
 * Provides the shared search screen: a search bar, a pull-to-refresh list with a paging footer,
 * and an error/empty text view, all driven by a ContactSearchPresenter through the
 * ContactSearchView callbacks. A search calls initLoad, which resets the presenter and leaves only
 * the loaderView footer in the list. When subclasses bind that footer they call loadData, and the
 * presenter answers with onDataLoaded, onDataLoadError or pleaseInputSearchKey. onDataLoaded
 * copies the presenter's full result list and re-adds the footer while more pages remain, so
 * scrolling to the footer loads the next page. Subclasses supply the row views, binding, empty
 * texts and presenter.
 */
package com.quaviro.contact.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.contact.presenter.ContactSearchPresenter;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;
import com.hannesdorfmann.mosby.mvp.MvpFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class MvpSearchFragment extends MvpFragment<ContactSearchView, ContactSearchPresenter> implements ContactSearchView, SwipeRefreshLayout.OnRefreshListener {
    protected RecyclerView recyclerView;
    protected SearchBarView searchBarView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView errorView;
    protected View backView;

    protected String searchValue;

    /**
     * Holds the presenter's results and, while more can load, the loaderView object itself as the
     * last entry; getItemViewType tells the two apart by identity.
     */
    protected List<Object> dataList = new ArrayList<>();
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    protected LoaderView loaderView;
    /**
     * This flag is true from loadData until a presenter callback arrives, and its only effect is
     * to block onRefresh.
     */
    private boolean isLoading;

    public MvpSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_user_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backView = view.findViewById(R.id.back_view);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        ViewUtil.initSwipeRefreshLayoutStyle(swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        errorView = view.findViewById(R.id.errorView);
        searchBarView = view.findViewById(R.id.search_bar_view);
        initRecyclerView();
        loaderView = new LoaderView(getContext());
        // The footer's retry view calls loadData directly, reusing the presenter's current search
        // state.
        loaderView.reloadView.setText(UITools.getLocaleTextResource(R.string.load_failed_please_click_retry));
        loaderView.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        searchBarView.setHint(getPresenter().getSearchHintText());

        searchBarView.setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String searchWord) {
                searchValue = searchWord;
                initLoad();
                return true;
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLoad();
            }
        });
        // A keyword passed by the launching activity is typed into the bar and searched at once.
        // With no keyword, pull-to-refresh stays off until a load completes.
        searchValue = getActivity().getIntent().getStringExtra("searchValue");
        if (!TextUtils.isEmpty(searchValue)) {
            ViewUtil.insertText(searchBarView.getTextboxView(), searchValue);
            initLoad();
            swipeRefreshLayout.setEnabled(true);
        }else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected  void initRecyclerView() {
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return onRealCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                onRealBindViewHolder(holder, position);
            }

            @Override
            public int getItemCount() {
               return dataList.size();
            }

            public int getItemViewType(int position) {
                final Object obj = dataList.get(position);
                // Type 1 marks the footer row; subclasses compare against the same value in their
                // create and bind methods.
                return obj == loaderView ? 1 : 0;
            }
        };
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setAdapter(adapter);

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    layoutManager.findLastCompletelyVisibleItemPosition();
                    layoutManager.getItemCount();
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        this.recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 0));
    }

    @Override
    public void onRefresh() {
        // Refresh restarts from the first page with the current keyword, not the bar text. A pull
        // during a load waits for that load, which also ends the spinner.
        if (isLoading) {
            return;
        }
        presenter.initSearch(searchValue);
        dataList.clear();
        dataList.add(loaderView);
        loadData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Setting status NORMAL with the footer as the only entry means the first page is requested
     * when the footer is bound after notifyDataSetChanged, not here.
     */
    protected void initLoad() {
        loaderView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        presenter.initSearch(searchBarView.getText().toString());
        dataList.clear();
        dataList.add(loaderView);
        loaderView.setStatus(LoaderView.Status.NORMAL);
        adapter.notifyDataSetChanged();
    }

    protected void loadData() {
        loaderView.setVisibility(View.VISIBLE);
        // The footer switches to LOADING before the request so that rebinding the footer cannot
        // start a second request, since subclasses load only from NORMAL.
        loaderView.setStatus(LoaderView.Status.LOADING);
        isLoading = true;
        presenter.loadData();

        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        // The keyboard is closed each time a page load starts, including loads triggered by the
        // footer.
        InputMethodManager.hideSoftInputFromWindow();
    }

    @Override
    public void onDataLoaded(boolean isEnd) {
        isLoading = false;
        dataList.clear();
        // The presenter's data replaces the list wholesale, so it must hold all pages loaded so
        // far, not just the newest one.
        dataList.addAll(presenter.getData());
        swipeRefreshLayout.setEnabled(true);
        // When loading has ended with no results, refresh is disabled and the error view shows the
        // keyword-specific text if a keyword was set, or the general text otherwise. When more can
        // load, the footer is re-added in NORMAL status so reaching it loads the next page.
        if (isEnd) {
            loaderView.setStatus(LoaderView.Status.COMPLETE);
            if(dataList.isEmpty()){
                swipeRefreshLayout.setEnabled(false);
                errorView.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(searchValue)){
                    errorView.setText(provideSearchNoData());
                }else {
                    errorView.setText(provideNoData());
                }
                loaderView.setVisibility(View.GONE);
            }
        }else {
            loaderView.setStatus(LoaderView.Status.NORMAL);
            dataList.add(loaderView);
        }
        onLoadComplete();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDataLoadError(Throwable e) {
        isLoading = false;
        onLoadComplete();
        String errorMsg = CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.load_failed_please_click_retry));
        // With no network, the presenter's message is replaced by the network-unavailable text.
        if (!NetworkUtil.checkNetwork(getActivity())) {
            errorMsg = UITools.getLocaleTextResource(R.string.msg_fragment_network_unavailable);
        }
        // If nothing is shown yet, the error view takes over, and tapping it restarts the search
        // through initLoad. If results are already listed, only the footer switches to RELOAD, and
        // its retry view calls loadData.
        if (presenter.getData().size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(errorMsg);
            loaderView.setVisibility(View.GONE);
        }else {
            loaderView.setStatus(LoaderView.Status.RELOAD);
        }
    }

    protected void onLoadComplete() {
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void pleaseInputSearchKey() {
        String noSearchWork = UITools.getLocaleTextResource(R.string.input_search_keyword_please);
        BaseApplication.Instance.postToast(noSearchWork, Toast.LENGTH_SHORT);
        isLoading = false;
        // The prompt goes into the error view only when the bar is empty and the list holds
        // nothing or only the footer, for example [loaderView] after a search with blank text.
        // Results already on screen stay.
        if(TextUtils.isEmpty(searchBarView.getText().toString()) && (dataList.isEmpty() || dataList.size() == 1 && dataList.get(0) instanceof View)){
            loaderView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(noSearchWork);
        }
        // Clears the refresh spinner in case the request came from a pull.
        onLoadComplete();
    }
}
