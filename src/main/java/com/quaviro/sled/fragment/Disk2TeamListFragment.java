/*
 * Shows the team list from DiskSdkClient.getTeamList in a PageRefreshListView wrapped by a
 * swipe-refresh layout, and opens a team's files when a row is tapped. The list's own paging and
 * pull-refresh are switched off. Loading is driven by onRefresh, which fetches on the io scheduler
 * and feeds the result back through reset and loadDataAfter. onCreateView2 must build the list
 * before onViewCreated attaches the adapter and starts the first refresh. Tapping a team pushes a
 * Disk2TeamFileListFragment onto the host's back stack, passing on this fragment's mode, read-only
 * flag and listeners.
 */
package com.quaviro.sled.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskTeamModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.Disk2TeamItemView;
import com.quaviro.sled.view.LinkSwipeRefreshLayout;
import com.quaviro.sled.view.PageRefreshListView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class Disk2TeamListFragment extends CMBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected PageRefreshListView listView;

    /**
     * Forwarded to each team file list this fragment opens; it stays NORMAL unless setOperateMode
     * is called before a row is tapped.
     */
    protected Disk2MainFragment.OperateMode operateMode = Disk2MainFragment.OperateMode.NORMAL;

    /**
     * Also forwarded to each opened team file list; only rows tapped after setReadOnly see the new
     * value.
     */
    protected boolean readOnly = false;

    protected LinkSwipeRefreshLayout diskFileListSwipeRefreshLayout;

    /**
     * Handed to each pushed child and also called with that child right after the push is queued,
     * so the host can follow deeper pages.
     */
    protected Method.Action1<CMBaseFragment> onGoNextFragmentListener;
    protected Method.Func2<DiskModel, Boolean, Boolean> onDiskModelSelectedListener;
    protected Method.Action1<Disk2ItemView> onBindingDiskItemViewListener;//用于处理ItemView事件

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.disk2_team_list_fragment_layout, null);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.list_layout);
        createListView(view);
        frameLayout.addView(listView);
        return view;
    }
    private void createListView(View convertView) {
        listView = new PageRefreshListView(getActivity()) {
            // Identity token placed in extraObject to mark a result as coming from the cache.
            Object loadCacheMark = new Object();
            boolean loadFirst = true;

            @Override
            public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                // Only the first call consults loadFromCache. When that yields rows, they are
                // returned with loadCacheMark set; later calls fetch from the server.
                if (loadFirst) {
                    loadFirst = false;
                    List<Object> cacheData = loadFromCache();
                    if (cacheData != null && cacheData.size() > 0) {
                        extraObject.set(loadCacheMark);
                        return cacheData;
                    }
                }

                List<Object> ret = new ArrayList<Object>();
                ret.addAll(DiskSdkClient.getInstance().getTeamList());
                return ret;
            }

            @Override
            public void loadDataAfter(List<Object> data, Exception e, OObject<Object> extraObject) {
                // Cached results are recognised by identity with loadCacheMark and trigger
                // setRefreshState before the base handling runs.
                if (extraObject.get() == loadCacheMark)
                    setRefreshState();
                else {
                    if (data != null) {
                        int size = data.size();
                    }
                }
                super.loadDataAfter(data, e, extraObject);
            }

            protected List<Object> loadFromCache() {
                return null;
            }
        };
        listView.setBackgroundColor(Color.WHITE);
        // A page size of Integer.MAX_VALUE and disabled refresh leave all loading to onRefresh,
        // which supplies the whole team list at once.
        listView.setPageSize(Integer.MAX_VALUE);
        listView.setDisableRefresh(true);
        diskFileListSwipeRefreshLayout = (LinkSwipeRefreshLayout) convertView.findViewById(R.id.disk_file_list_swipe_refresh_layout);
        // Tells the swipe layout whether the list can still scroll up, so a pull refreshes only at
        // the very top. Example: first visible position 0 with its top at -20px returns true, and
        // the pull scrolls the list instead.
        diskFileListSwipeRefreshLayout.setCanChildScrollUpListener(new LinkSwipeRefreshLayout.CanChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // An empty or missing list counts as being at the top, so a pull can always
                // refresh it.
                if (listView == null || listView.getListView() == null || listView.getListView().getChildCount() <= 0)
                    return false;
                if (listView.getListView().getFirstVisiblePosition() > 0)
                    return true;
                View firstView = listView.getListView().getChildAt(0);
                return (firstView.getTop() < 0);
            }
        });

        diskFileListSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Disk2TeamListFragment.this.onRefresh();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must be set before the first refresh hands rows to the list.
        initListView();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner for refreshes started from code as well as for those started by a
        // pull.
        if (!diskFileListSwipeRefreshLayout.isRefreshing())
            diskFileListSwipeRefreshLayout.setRefreshing(true);
        // Cancels an earlier fetch so that only the latest result reaches the list.
        if(loadDataDisposable != null && !loadDataDisposable.isDisposed())
            loadDataDisposable.dispose();
        Observable.create(new ObservableOnSubscribe<List<DiskTeamModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DiskTeamModel>> emitter) throws Exception {
                List<DiskTeamModel> diskModel = DiskSdkClient.getInstance()
                        .getTeamList();
                // A null or empty result still emits an empty list, so onNext clears the list and
                // stops the spinner.
                if (diskModel == null || diskModel.isEmpty()) {
                    emitter.onNext(new ArrayList<>());
                    return;
                }
                emitter.onNext(diskModel);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DiskTeamModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDataDisposable = d;
                    }

                    @Override
                    public void onNext(List<DiskTeamModel> diskTeamModels) {
                        diskFileListSwipeRefreshLayout.setRefreshing(false);
                        ArrayList<Object> data = new ArrayList<>();
                        data.addAll(diskTeamModels);

                        // reset clears the old rows before loadDataAfter adds the new ones. The
                        // fresh OObject holds no cache mark, so the fetched-data path is taken.
                        listView.reset();
                        listView.loadDataAfter(data,null,new OObject<Object>());
                    }

                    @Override
                    public void onError(Throwable e) {
                        diskFileListSwipeRefreshLayout.setRefreshing(false);
                        // On failure the spinner stops and the list is left empty.
                        listView.reset();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initListView() {
        listView.setAdapter(listView.new BaseAdapter() {
            @Override
            protected int getPaddingLeftDip() {
                return 12;
            }
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                View refreshHeader = super.getView2(position, convertView, parent);
                if (refreshHeader != null)
                    return refreshHeader;
                DiskTeamModel teamModel = (DiskTeamModel) getItem(position);
                // A recycled view is reused; otherwise a new team row is created.
                Disk2TeamItemView itemView = (Disk2TeamItemView) (convertView == null ? new Disk2TeamItemView(getActivity()) : convertView);
                itemView.setModel(teamModel);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The child gets the mode and read-only flag as they stand at the moment
                        // of the tap.
                        Disk2TeamFileListFragment childF = new Disk2TeamFileListFragment();
                        childF.setOperateMode(operateMode);
                        childF.setTitle(teamModel.getName());
                        childF.setTeamModel(teamModel);
                        childF.setReadOnly(readOnly);
                        pushChildFragment("teamRoot", childF);
                    }
                });
                return itemView;
            }
        });
    }

    /**
     * Adds childF to fragment_layout through the fragment manager that hosts this fragment. It
     * goes on top of what is there and onto the back stack under id, with slide animations for
     * push and pop, so back returns to the team list. The navigation listener is told after the
     * commit is queued, and the selection and item-binding listeners are handed on as they are,
     * null included.
     */
    protected void pushChildFragment(String id, Disk2FileListFragment childF) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        ft.add(R.id.fragment_layout, childF, id);
        ft.addToBackStack(id);
        ft.commitAllowingStateLoss();
        if (onGoNextFragmentListener != null) {
            childF.setOnGoNextFragmentListener(onGoNextFragmentListener);
            onGoNextFragmentListener.invoke(childF);
        }
        childF.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
        childF.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
    }

    /**
     * Sets the navigation listener that pushChildFragment passes to each child.
     */
    public void setListener(Method.Action1<CMBaseFragment> listener) {
        onGoNextFragmentListener = listener;
    }

    public void setOnDiskModelSelectedListener(Method.Func2<DiskModel, Boolean, Boolean> onDiskModelSelectedListener) {
        this.onDiskModelSelectedListener = onDiskModelSelectedListener;
    }

    public Method.Action1<Disk2ItemView> getOnBindingDiskItemViewListener() {
        return onBindingDiskItemViewListener;
    }

    public void setOnBindingDiskItemViewListener(Method.Action1<Disk2ItemView> onBindingDiskItemViewListener) {
        this.onBindingDiskItemViewListener = onBindingDiskItemViewListener;
    }

    /**
     * Current team-list subscription. Each onRefresh replaces it after disposing the previous one,
     * and onDestroy disposes it too.
     */
    protected Disposable loadDataDisposable;

    public void setOperateMode(Disk2MainFragment.OperateMode operateMode) {
        this.operateMode = operateMode;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public void onDestroy() {
        // Stops a running fetch so that its callbacks do not reach a destroyed view.
        if(loadDataDisposable!=null&&!loadDataDisposable.isDisposed())
            loadDataDisposable.dispose();
        super.onDestroy();
    }
}
