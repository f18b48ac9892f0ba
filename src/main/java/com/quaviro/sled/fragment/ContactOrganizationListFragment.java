/*
 * Shows a department's users and sub-departments as a paged list, loading each page on a
 * background thread and appending it on the main thread. All rows live in the shared dataList:
 * DUserModel and DOrganizationModel items, String headers, the splitHolder divider marker, the
 * moreLoaderView footer and, once loading ends, a user-count row. The adapter picks a row view
 * from what each list item is. setOrgId must come before init(), and init() or onViewCreated,
 * whichever runs second, builds the adapter and starts loadData(). A content observer on user data
 * only flags a change, and the next resume rebuilds the list from the first page.
 */
package com.quaviro.sled.fragment;

import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.business.LoadUserAndOrgProvider;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.view.BGWatermarkView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.OrganizationListItemView;
import com.quaviro.sled.view.SplitLineView;
import com.quaviro.sled.view.TotalCountView;
import com.quaviro.sled.view.UserListItemView;
import com.quaviro.sled.view.UserListItemViewWithDivider;
import com.quaviro.sled.view.ViewUtil;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactOrganizationListFragment extends CMBaseFragment{

    private static final String TAG = "ContactOrganizationListFragment";
    protected LayoutInflater inflater;
    protected String eCode, orgId;
    /**
     * Mixed row list whose order is the display order; getItemViewType classifies entries by
     * runtime class or, for the footer and divider marker, by identity.
     */
    protected List<Object> dataList = new ArrayList<Object>();
    private ListView mListView;
    protected View rootView;
    protected BGWatermarkView watermarkView;
    protected BaseAdapter adapter;
    /**
     * Set once by init(); onViewCreated checks it so the adapter is built whether init() runs
     * before or after the view exists.
     */
    protected boolean isInited = false;

    /**
     * One shared footer instance, used both as a row view and as a marker inside dataList, so it
     * is found and removed by identity.
     */
    private LoaderView moreLoaderView;
    private LoaderView firstLoadView;
    protected View firstLoadLayout;
    protected boolean isManage = false;
    /**
     * The pending page load; loadMore and onDestroy dispose it first so at most one load can
     * deliver into dataList.
     */
    protected Disposable subscription;

    /**
     * Recreated on every loadData(), so a reload starts paging over rather than continuing the
     * previous provider.
     */
    protected LoadUserAndOrgProvider mLoadProvider;

    protected Object lastOrgan;
    /**
     * Identity marker for a divider row; any other Object would not match getItemViewType's type 4
     * check.
     */
    protected Object splitHolder = new Object();
    /**
     * Set by dataChangedObserver and cleared in onFragmentResume after a refresh.
     */
    protected boolean hasChanged;

    /**
     * 设置部门信息
     * @param eCode 企业编码
     * @param orgId 部门id
     */
    public void setOrgId(String eCode, String orgId) {
        // loadData() passes these values to a new provider and the count row reads them, so they
        // must be set before init() or refresh().
        this.eCode = eCode;
        this.orgId = orgId;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.contact_organization_list_fragment_layout, null);
        rootView.bringToFront();
        rootView.setBackgroundColor(0xfff2f2f2);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView)findViewById(R.id.lv_contact_organization_list_fragment);
        watermarkView = (BGWatermarkView) findViewById(R.id.watermark_view);

        firstLoadLayout = findViewById(R.id.loader_root_view);
        // Hidden until loadData() shows it; a tap on it restarts loading from the first page,
        // whatever status it shows.
        firstLoadLayout.setVisibility(View.GONE);
        firstLoadView = (LoaderView) findViewById(R.id.status_view_base_refresh);
        firstLoadView.setBackgroundColor(Color.TRANSPARENT);
        firstLoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        moreLoaderView = new LoaderView(getContext());
        moreLoaderView.setBackgroundColor(Color.TRANSPARENT);
        moreLoaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Footer taps only retry after a failure; while loading or at the end a tap is
                // ignored so no duplicate request starts.
                if(moreLoaderView.getStatus() != LoaderView.Status.RELOAD)
                    return;
                loadMore();
            }
        });

        ViewUtil.initListViewStyle(mListView);
        // Covers the case where init() ran before this view existed and could not build the
        // adapter then.
        if(isInited){
            setListAdapter();
        }
        Uri uri = ContentProvider.createDUri(DUserModel.class, null);
        // The true flag also reports changes on descendant URIs of the user model URI.
        registerContentObserver(uri, true, dataChangedObserver);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager.hideSoftInputFromWindow();
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                watermarkView.scroll_XY(0, getScrollY());
            }
            // Estimates scroll offset assuming every row is as tall as the first visible one:
            // first visible position 3, row height 60 and top -20 give 20 + 180 = 200.
            public int getScrollY(){
                View c = mListView.getChildAt(0);
                if (c == null) {
                    return 0;
                }
                int firstVisiblePosition = mListView.getFirstVisiblePosition();
                int top = c.getTop();
                return -top + firstVisiblePosition * c.getHeight() ;
            }
        });
        watermarkView.setVisibility(SystemConfigModel.isShowContactWatermark() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only records the change; the reload waits for onFragmentResume so changes while the fragment
     * is hidden cost one refresh.
     */
    ContentObserver dataChangedObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            hasChanged = true;
        }
    };

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if(hasChanged){
            // refresh() replaces the adapter and reloads from the first page, discarding loaded
            // pages.
            refresh();
            hasChanged = false;
        }
    }

    /**
     * Repeated calls do nothing; a refresh must go through refresh() instead.
     */
    public void init(){
        if(isInited)
            return;

        isInited = true;
        if(rootView != null){
            setListAdapter();
        }
    }

    protected void setListAdapter() {
        // Emptied before the new adapter is attached so it never sees rows from the previous load.
        dataList.clear();
        mListView.setAdapter(adapter = new BGAdapter() {
            @Override
            protected int getPaddingLeftDip() {
                return 12 ;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object obj = dataList.get(position);
                View rowView = super.getView(position, convertView, parent);
                // Identity comparison; for the row whose item is lastOrgan, its last SplitLineView
                // is hidden after the base class builds the row.
                if(lastOrgan == obj){
                    ArrayList<SplitLineView> finded = ViewUtil.findViewsByType(rowView, SplitLineView.class);
                    if(finded.size() > 0)
                        finded.get(finded.size() - 1).setVisibility(View.GONE);
                }
                return rowView;
            }



            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // Types 0 to 5 come from getItemViewType; type -1 falls through and returns
                // convertView unchanged.
                switch (getItemViewType(position)){
                    case 0:{
                        final DUserModel model = (DUserModel) dataList.get(position);
                        // A true result from onAvatarClickListener consumes the click, letting a
                        // subclass replace the default card opening.
                        convertView = UserListItemViewWithDivider.getView(getActivity(), convertView, model, UserListItemView.POST_DESCRIPTION);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onAvatarClickListener(model))
                                    return;
                                onUserClick(model);
                            }
                        });
                        convertView.findViewById(R.id.photo_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onAvatarClickListener(model))
                                    return;
                                ModuleApiManager.getContactApi().startContactUserCardActivity(getContext(), model.getUserId());
                            }
                        });
                        break;
                    }
                    case 1:{
                        final DOrganizationModel orgModel = (DOrganizationModel) dataList.get(position);
                        convertView = OrganizationListItemView.getView(getActivity(), convertView, orgModel);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike user rows, a click on the organization row itself goes to
                                // onOrganClick without asking onAvatarClickListener.
                                onOrganClick(orgModel);
                            }
                        });
                        convertView.findViewById(R.id.photo_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onAvatarClickListener(orgModel))
                                    return;
                                ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getContext(), orgModel.getOrgId());
                            }
                        });
                        break;
                    }
                    case 2:{
                        String title = (String) dataList.get(position);
                        // Header views are reused when the ListView recycles one of the same type;
                        // only the text changes.
                        if(convertView == null){
                            convertView = inflater.inflate(R.layout.list_group_head2, null);
                        }
                        TextView tv = (TextView) convertView.findViewById(R.id.text_view);
                        tv.setText(title);
                        break;
                    }
                    case 3:{
                        // Binding the footer while it is NORMAL fetches the next page; loadMore
                        // switches it to LOADING at once, so rebinding the same row does not start
                        // a second load.
                        convertView = moreLoaderView;
                        if(moreLoaderView.getStatus() == LoaderView.Status.NORMAL){
                            loadMore();
                        }
                        break;
                    }
                    case 4:{
                        if(convertView == null){
                            convertView = inflater.inflate(R.layout.list_group_split, null);
                        }
                        break;
                    }
                    case 5:{
                        // A new view each time; a count of -1 or less keeps the row in place but
                        // invisible.
                        TotalCountView countView = new TotalCountView(getContext());
                        int userCount = TotalCountView.getUserCount(eCode, orgId);
                        if(userCount <= -1){
                            countView.setVisibility(View.INVISIBLE);
                        }else{
                            countView.setUserCount(userCount);
                            countView.setVisibility(View.VISIBLE);
                        }
                        convertView = countView;
                        break;
                    }
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return dataList.get(position);
            }

            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object object = dataList.get(position);
                if(object instanceof DUserModel){
                    return 0;
                }else if(object instanceof DOrganizationModel){
                    return 1;
                }else if(object instanceof String){
                    return 2;
                }else if(object == moreLoaderView){
                    return 3;
                } else if(object == splitHolder){
                    return 4;
                } else if(object instanceof TotalCountView.UserTotalCount){
                    return 5;
                }
                // Unknown entries get -1; no code here adds such entries to dataList.
                return -1;
            }

            @Override
            public int getViewTypeCount() {
                // Must stay equal to the number of types 0 to 5 returned above.
                return 6;
            }
        });
        loadData();
    }

    protected void loadData() {
        // Shows the full-screen loader and hides the list, so the old rows are not visible during
        // the first page.
        mLoadProvider = new LoadUserAndOrgProvider(eCode, orgId, null, isManage());
        firstLoadLayout.setVisibility(View.VISIBLE);
        firstLoadView.setVisibility(View.VISIBLE);
        firstLoadView.setStatus(LoaderView.Status.LOADING);
        mListView.setVisibility(View.GONE);
        moreLoaderView.setStatus(LoaderView.Status.NORMAL);
        // dataList holds only the footer, which onNext removes before adding the first page.
        dataList.clear();
        dataList.add(moreLoaderView);
        // The list was just set to GONE, so this check sends control to loadMore().
        if(mListView.getVisibility() != View.VISIBLE){
            loadMore();
        }else{
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Only user and organization rows count; headers, divider markers, the footer and the count
     * row do not.
     */
    private boolean hasData() {
        if(dataList == null || dataList.isEmpty()){
            return false;
        }
        for(Object obj : dataList){
            if(obj instanceof DUserModel || obj instanceof DOrganizationModel)
                return true;
        }
        return false;
    }

    /**
     * With no loaded rows a failure shows the full-screen retry; otherwise the footer is put back
     * at the end in RELOAD so a tap retries only the next page.
     */
    protected void showReloadView() {
        if(!hasData()){
            firstLoadLayout.setVisibility(View.VISIBLE);
            firstLoadView.setStatus(LoaderView.Status.RELOAD);
            mListView.setVisibility(View.GONE);
        }else{
            mListView.setVisibility(View.VISIBLE);
            firstLoadLayout.setVisibility(View.GONE);
            if(!dataList.contains(moreLoaderView)){
                dataList.add(moreLoaderView);
            }
            moreLoaderView.setStatus(LoaderView.Status.RELOAD);
            adapter.notifyDataSetChanged();
        }
    }

    protected void loadMore() {
        moreLoaderView.setStatus(LoaderView.Status.LOADING);
        // Cancels an older load so its result cannot be appended after this one.
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        // defer runs mLoadProvider.loadData() at subscription time on an io thread; results arrive
        // on the main thread where dataList and views are touched.
        Observable.defer(new Callable<ObservableSource<List<Object>>>() {
            @Override
            public ObservableSource<List<Object>> call() throws Exception {
                List<Object> nextList = mLoadProvider.loadData();
                return Observable.just(nextList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Object>>() {
                    @Override
                    public void onSubscribe(Disposable subscription) {
                        ContactOrganizationListFragment.this.subscription = subscription;
                    }

                    @Override
                    public void onNext(List<Object> nextList) {
                        // The footer is taken off so the new page is appended after real rows.
                        dataList.remove(moreLoaderView);
                        // A divider goes in only where the kind changes across the page boundary:
                        // previous page ending with a user and new page starting with an
                        // organization yields user, divider, organization. Changes inside one page
                        // get no divider here.
                        if(!dataList.isEmpty() && !nextList.isEmpty()){
                            Object lastObj = dataList.get(dataList.size() - 1);
                            Object newObj = nextList.get(0);
                            if(lastObj instanceof DUserModel && newObj instanceof DOrganizationModel){
                                dataList.add(splitHolder);
                            }else if(lastObj instanceof DOrganizationModel && newObj instanceof DUserModel){
                                dataList.add(splitHolder);
                            }
                        }
                        dataList.addAll(nextList);
                        // Empty after appending means nothing at all was loaded, so the
                        // full-screen loader shows an empty message and the list stays hidden.
                        if(dataList.isEmpty()){
                            firstLoadLayout.setVisibility(View.VISIBLE);
                            firstLoadView.setStatus(LoaderView.Status.EMPTY, getString2(R.string.no_related_content));
                        }else{
                            mListView.setVisibility(View.VISIBLE);
                            firstLoadLayout.setVisibility(View.GONE);
                        }
                        // When the provider reports completion, a count row is appended to a
                        // non-empty list and the footer is left out as END; otherwise the footer
                        // goes back as NORMAL so scrolling to it loads the next page.
                        if(mLoadProvider.isComplete()){
                            if(dataList != null && dataList.size() > 0)
                                dataList.add(new TotalCountView.UserTotalCount(0));
                            moreLoaderView.setStatus(LoaderView.Status.END);
                        }else{
                            dataList.add(moreLoaderView);
                            moreLoaderView.setStatus(LoaderView.Status.NORMAL);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug(TAG, "onError e:" + e);
                        // Failures go to showReloadView, which chooses between full-screen and
                        // footer retry.
                        showReloadView();
                    }

                    @Override
                    public void onComplete() {
                        LogPrint.debug(TAG, "onCompleted");
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Disposing stops the callback from touching dataList and views after the fragment is
        // destroyed.
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
        super.onDestroy();
    }

    public void refresh() {
        setListAdapter();
    }

    public boolean isManage() {
        return isManage;
    }

    public void setManage(boolean manage) {
        isManage = manage;
    }

    protected void onUserClick(DUserModel model){
        ModuleApiManager.getContactApi().startContactUserCardActivity(getContext(), model.getUserId());
    }

    protected void onOrganClick(DOrganizationModel model){
        ModuleApiManager.getContactApi().startContactOrganizationCardActivity(getContext(), model.getOrgId());
    }

    /**
     * Hook for subclasses; returning true consumes avatar and user-row clicks, and this default
     * returns false.
     */
    protected boolean onAvatarClickListener(BaseModel model){
        return false;
    }
}
