/*
 * Shows one folder of a cloud disk, or of a share link, as a paged list where the user can open
 * subfolders and file details, delete, select, upload and sort. A refresh runs loadData and then
 * loadDataing on an io thread, fetching up to PAGE_SIZE rows from DiskSdkClient starting at
 * rowIndex. It hands the rows to the PageRefreshListView on the main thread, and the list's
 * loadDataAfter calls the fragment's loadDataAfter to advance rowIndex. Tapping a folder builds a
 * child instance of this class for that folder, copies the mode, share, filter and listener
 * settings into it, and pushes it onto the fragment back stack. Local broadcasts for finished
 * uploads and moved files call reload; they are registered in onAttach and removed in onDetach,
 * and the chosen sort order is kept in shared preferences and sent with each getFileList request.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.interfaces.IDiskListCommon;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.DiskSerializeUtil;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.Disk2ItemView;
import com.quaviro.sled.view.Disk2SearchBarView;
import com.quaviro.sled.view.LinkSwipeRefreshLayout;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IDiskListCommon is met by getAllData and notifyDataChanged, which read and redraw the same
 * listView; the OnRefreshListener onRefresh is also what reload and the swipe gesture run.
 */
public class Disk2FileListFragment extends CMBaseFragment implements IDiskListCommon, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The preference file and key are shared by the static setSortType and by getOrders, so every
     * instance reads the order saved from any context.
     */
    private static final String DISK_SORT_SP_KEY_NAME = "disk2_sort_type_sp_key_name";
    private static final String DISK_SORT_SP_NAME = "disk2_sort_type_sp_name";

    /**
     * Rows per server request, also set as the list's page size so both agree; after one full page
     * the next request starts at rowIndex 200.
     */
    protected static final int PAGE_SIZE = 200;
    /**
     * JSON key posted as true on the event bus by postEvent.
     */
    public final static String SHOE_DISK_GUIDE_EVENT_BUS_FLAG = "shoe_disk_guide_event_bus_flag";

    /**
     * Read in initList to decide on the header search bar, and passed on to each child folder.
     */
    protected boolean hasSearchBar = false;

    protected LinkSwipeRefreshLayout diskFileListSwipeRefreshLayout;

    protected SearchBarView searchBarView;

    protected ViewGroup listLayout;

    /**
     * The child fragment sets this to the folder id; showOperateSheet uses it as the target path
     * when currentDirectoryModel is null.
     */
    protected String currentDirectory;

    /**
     * When empty, no getFileList request is made and rowIndex is neither reset nor advanced.
     */
    protected String currentDirectoryId;

    /**
     * Null for a fragment built without a folder model; otherwise its path is the upload and
     * new-folder target.
     */
    protected DiskModel currentDirectoryModel;

    /**
     * When true, onViewCreated starts the first reload.
     */
    protected boolean autoLoadData = true;

    /**
     * The operate button appears only if this is true, the mode is NORMAL, readOnly is false and
     * there is no shareModel.
     */
    protected boolean uploadable = false;

    protected boolean isEditable = false;

    protected boolean isOrderable = true;

    /**
     * Passed to openFileDetail when a file is tapped.
     */
    protected boolean isShowSaveBtn;

    protected PageRefreshListView listView;

    /**
     * The child fragment sets this to the folder's name; the upload receiver compares the upload's
     * target directory against it.
     */
    protected String path;

    /**
     * The subscription of the running refresh, disposed before each new refresh and in onDestroy
     * so that only the latest fetch reaches the list.
     */
    protected Disposable loadDataDisposable;

    /**
     * Reset in loadData, advanced by the page size in loadDataAfter, and lowered by one when a
     * detail screen removes an item.
     */
    protected int rowIndex; // 从第几个记录开始取, 从0开始

    /**
     * When set, rows come from getShareFileList, the operate button stays hidden, and detail
     * screens receive the share link and model.
     */
    protected DiskShareModel shareModel;

    /**
     * Written by the upload receiver; loadDataing marks any row whose size equals this upload's
     * size as previewable.
     */
    protected UploadDiskModel lastUploadModel;
    protected Disk2MainFragment.OperateMode operateMode = Disk2MainFragment.OperateMode.NORMAL;

    /**
     * Passed to every item view and child fragment; it also keeps the operate button hidden.
     */
    protected boolean readOnly = false;

    /**
     * Receives each child fragment before it is pushed, and is handed on to that child.
     */
    protected Method.Action1<CMBaseFragment> onGoNextFragmentListener;

    /**
     * Called with a model and a flag: false from a plain tap, true from the multi-choose and share
     * actions. On a tap, a true return consumes the click.
     */
    protected Method.Func2<DiskModel, Boolean, Boolean> onDiskModelSelectedListener;

    /**
     * Called last when an item view is bound, so it can change anything set before it.
     */
    protected Method.Action1<Disk2ItemView> onBindingDiskItemViewListener;

    /**
     * Sees each fetched page before per-row fields are set; while it is set, the copy and move
     * flags are not derived from download and delete rights.
     */
    protected Method.Action1<List<DiskModel>> onInitDiskModelListener;

    /**
     * When non-null it overrides getFilter for requests, and it is copied into child folders.
     */
    public String mFilter;

    /**
     * Stores every broadcast upload, even when path is empty, and reloads only when the upload's
     * target directory ends with this folder's path, e.g. target "/docs/b" with path "b".
     */
    protected BroadcastReceiver uploadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastUploadModel = (UploadDiskModel) intent.getSerializableExtra("model");
            if (TextUtils.isEmpty(path))
                return;
            if (lastUploadModel.getTargetDir().endsWith(path)) {
                reload();
            }
        }
    };

    /**
     * Any file-move broadcast reloads this folder, whichever folder the move touched.
     */
    protected BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    /**
     * Shows the spinner if it is not already running, then refreshes. It needs the views from
     * initViews, because diskFileListSwipeRefreshLayout is dereferenced.
     */
    public void reload() {
        if (!diskFileListSwipeRefreshLayout.isRefreshing()) {
            diskFileListSwipeRefreshLayout.setRefreshing(true);
        }
        ((Disk2FileListFragment.this)).onRefresh();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflateView, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout params from the XML are not applied against
        // container.
        return inflateView.inflate(R.layout.disk2_list_fragment, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter intentFilter = new IntentFilter("DISK_SDK_UPLOAD_SUCCESS_ACTION");
        // Both receivers are registered with the application's LocalBroadcastManager, so only the
        // unregister in onDetach ends their delivery.
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(uploadSuccessReceiver, intentFilter);
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(reloadReceiver, new IntentFilter("DISK_SDK_FILE_MOVE_ACTION"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(uploadSuccessReceiver);
        LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(reloadReceiver);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listLayout = (ViewGroup) findViewById(R.id.list_layout);

        diskFileListSwipeRefreshLayout = (LinkSwipeRefreshLayout) findViewById(R.id.disk_file_list_swipe_refresh_layout);
        diskFileListSwipeRefreshLayout.setCanChildScrollUpListener(new LinkSwipeRefreshLayout.CanChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // An empty or missing list can't scroll, so the swipe gesture is allowed.
                if (listView != null && listView.getListView() != null && listView.getListView().getChildCount() > 0) {
                    // Any row above the first visible one means the list is scrolled down, so the
                    // refresh gesture must not start.
                    if (listView.getListView().getFirstVisiblePosition() > 0)
                        return true;

                    View firstView = listView.getListView().getChildAt(0);
                    // With row 0 visible but scrolled by 10 pixels, its top is -10, which returns
                    // true and still blocks the gesture.
                    return firstView.getTop() < 0;
                }
                return false;
            }
        });
        diskFileListSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe runs the same refresh as reload, without forcing the spinner on.
                Disk2FileListFragment.this.onRefresh();
            }
        });

        // Builds listView inside listLayout, so it must run after listLayout has been found above.
        initList();

        // 上传、新建文件夹、回收站
        if (operateMode == Disk2MainFragment.OperateMode.NORMAL && uploadable && !readOnly && shareModel == null) {
            // Shown only when all four conditions above hold; otherwise the button keeps the
            // visibility set in the layout.
            View operateView = findViewById(R.id.disk_operate_view);
            operateView.setVisibility(View.VISIBLE);
            operateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOperateSheet();
                }
            });
        }
    }

    /** Upload files into this folder, make a folder in it, or open the trash of its space. */
    protected void showOperateSheet() {
        // The sheet is hidden by hand in the callback, before the chosen action starts.
        final ActionSheet actionSheet = new ActionSheet(getActivity());
        actionSheet.show(new String[]{UITools.getString("upload"), UITools.getString("new_folder"), UITools.getString("trash")}, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer which) {
                actionSheet.hide();
                // The path of this folder; the own root's is its current directory ("/").
                final String dirPath = currentDirectoryModel != null ? currentDirectoryModel.getPath() : currentDirectory;
                // The indexes follow the label array: 0 upload, 1 new folder, any other index
                // trash.
                if (which == 0) {
                    // The picker's "paths" array is uploaded to dirPath, the folder path captured
                    // when the sheet item was tapped, and only for an OK result.
                    Intent intent = ModuleApiManager.getDiskApi().generateNewLocalFileIntent(getActivity(), 1);
                    getBaseActivity().startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK)
                                Disk2Util.upload(getActivity(), data.getStringArrayExtra("paths"), dirPath);
                        }
                    });
                } else if (which == 1) {
                    // The entered name is created under dirPath and currentDirectoryId, and this
                    // folder reloads when mkdirs reports success.
                    new CommonDialog(getActivity()).showCommonDialog(UITools.getString("new_folder"), true, UITools.getString("folder_name"), null, new Method.Action1<String>() {
                        @Override
                        public void invoke(String name) {
                            Disk2Util.mkdirs(getActivity(), dirPath, currentDirectoryId, name, null, new Method.Action() {
                                @Override
                                public void invoke() {
                                    reload();
                                }
                            }, null);
                        }
                    });
                } else {
                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2TrashListFragment.class);
                    intent.putExtra(INTENT_TITLE_FLAG, UITools.getString("trash"));
                    // The trash screen receives this folder's id as "directory".
                    intent.putExtra("directory", currentDirectoryId);
                    // Items restored there show here on return.
                    getBaseActivity().startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            reload();
                        }
                    });
                }
            }
        });
    }

    /**
     * Disposes any running fetch, then calls the fragment's loadData and loadDataing directly on
     * an io thread. Because it skips the list's own loadDataing, a refresh never uses
     * loadFromCache.
     */
    public void onRefresh() {
        if (loadDataDisposable != null && !loadDataDisposable.isDisposed())
            loadDataDisposable.dispose();

        Observable.create(new ObservableOnSubscribe<List<Object>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Object>> e) throws Exception {
                // Any exception from the fetch becomes onError, which the observer handles on the
                // main thread.
                try {
                    loadData();
                    List<Object> datas = loadDataing(new OObject<Object>());
                    e.onNext(datas);
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Saved right away, so a later refresh or onDestroy can cancel this one.
                        loadDataDisposable = d;
                    }

                    @Override
                    public void onNext(List<Object> datas) {
                        listView.resetWithoutNotify();
                        // The list is reset without a notify and refilled, and the single notify
                        // below redraws it. The incoming OObject is fresh and never the cache
                        // marker, so the list's loadDataAfter passes a non-empty page on to the
                        // fragment's loadDataAfter, which advances rowIndex once.
                        listView.loadDataAfter(datas, null, new OObject<Object>());
                        listView.getAdapter().notifyDataSetChanged();
                        // The spinner stops only after the redraw.
                        diskFileListSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        diskFileListSwipeRefreshLayout.setRefreshing(false);
                        // With a directory id, loadData has already set rowIndex to 0 before the
                        // fetch, so a failed refresh clears the list; without an id, any rows
                        // already shown stay.
                        if (rowIndex == 0) {
                            listView.reset();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views exist by now, so reload can use the swipe layout.
        if (autoLoadData) {
            reload();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps a late result from touching the list after the fragment is
        // destroyed.
        if (loadDataDisposable != null && !loadDataDisposable.isDisposed())
            loadDataDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void initList() {
        listView = new PageRefreshListView(getActivity()) {
            // A private sentinel compared by identity, used to tell a cached page from a fetched
            // one in loadDataAfter.
            Object loadCacheMark = new Object();
            // Limits the cache attempt to the first load only.
            boolean loadFirst = true;

            @Override
            public void loadData() {
                super.loadData();
                // After the list's own reset, the fragment's loadData sets rowIndex back to 0 for
                // a fresh listing.
                Disk2FileListFragment.this.loadData();
            }

            @Override
            public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                if (loadFirst) {
                    loadFirst = false;
                    List<Object> cacheData = loadFromCache();
                    // An empty or null cache falls through to the server; the default
                    // loadFromCache returns null, so by default every load goes to the server.
                    if (cacheData != null && cacheData.size() > 0) {
                        extraObject.set(loadCacheMark);
                        return cacheData;
                    }
                }
                return Disk2FileListFragment.this.loadDataing(extraObject);
            }

            @Override
            public void loadDataAfter(List<Object> datas, Exception exception, OObject<Object> extraObject) {
                // Any load through the list, such as a page turn, also stops the swipe spinner.
                if (diskFileListSwipeRefreshLayout.isRefreshing()) {
                    diskFileListSwipeRefreshLayout.setRefreshing(false);
                }
                // A cached page skips the fragment's loadDataAfter, so rowIndex stays put and the
                // next server page still starts at its first row; empty pages skip it as well.
                if (extraObject.get() == loadCacheMark) {
                    setRefreshState();
                } else if (datas != null && datas.size() > 0)
                    Disk2FileListFragment.this.loadDataAfter(datas, extraObject);
                // The base class runs in every case, after the fragment's bookkeeping.
                super.loadDataAfter(datas, exception, extraObject);
            }

            @Override
            protected void onRefresh(boolean isManual) {
                // Only a manual refresh takes the base path; an automatic one fetches the next
                // page.
                if (isManual)
                    super.onRefresh(isManual);
                else
                    loadDataMore();
            }

        };

        // The header is added before the list is attached to the layout.
        if (isHasSearchBar())
            addHeaderView();

        listLayout.addView(listView);
        // The list's own pull-to-refresh is off; the surrounding swipe layout drives refreshes.
        listView.setDisableRefresh(true);
        listView.setPageSize(PAGE_SIZE);
        listView.setAdapter(listView.new BaseAdapter() {
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // Rows the base adapter builds itself win; only when it returns null does the
                // fragment build the row.
                View superReturnView = super.getView2(position, convertView, parent);
                if(superReturnView != null)
                    return superReturnView;
                Object obj = listView.getDataList().get(position);
                int viewType = getItemViewType(position);
                return Disk2FileListFragment.this.getView2(obj, viewType, position, convertView, parent);
            }

            @Override
            public int getItemViewType(int position) {

                // While refreshing, positions past the end of the data list go to the base adapter
                // instead of indexing the list.
                if(diskFileListSwipeRefreshLayout.isRefreshing() && position >= listView.getDataList().size()){
                    return super.getItemViewType(position);
                }
                Object obj = listView.getDataList().get(position);
                // A null from the fragment means no custom type, so the base type is used.
                Integer type = Disk2FileListFragment.this.getItemViewType(obj);
                if(type != null)
                    return type;
                return super.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                // The fragment's default is null, so the base count is used unless a subclass
                // overrides it.
                Integer count = Disk2FileListFragment.this.getViewTypeCount();
                if(count != null)
                    return count;
                return super.getViewTypeCount();
            }
        });
    }

    protected SearchBarView createSearchBarView() {
        // The sort button opens sortList, and this folder reloads once an order is chosen.
        searchBarView = new Disk2SearchBarView(getActivity()) {
            @Override
            public void onSortClickListener(View view) {
                sortList(    getContext(), new Method.Action1<String>() {
                    @Override
                    public void invoke(String s) {
                        reload();
                    }
                });
            }

            @Override
            public void onStartSearchListener(Intent intent) {
                if (intent != null) {
                    // A search started from multi-select mode is sent single-select mode in its
                    // intent.
                    if (operateMode == Disk2MainFragment.OperateMode.SELECT_MULTIPLE) {
                        intent.putExtra("operateMode", Disk2MainFragment.OperateMode.SELECT);
                    }
                }
            }
        };
        return searchBarView;
    }

    protected void addHeaderView() {
        // The search bar becomes the list's first header row, so data positions come after it.
        listView.getListView().addHeaderView(createSearchBarView());
    }

    protected void loadData() {
        // Without a directory id, rowIndex is left as it was.
        if (!TextUtils.isEmpty(currentDirectoryId)) {
            rowIndex = 0;
        }
    }
    /**
     * Default filter, used only when mFilter is null; subclasses can return their own.
     */
    protected String getFilter() {
        return null;
    }

    protected void setFilter(String filter) {
        this.mFilter = filter;
    }

    /**
     * Runs on an io thread during a refresh. The share listing passes no rowIndex or PAGE_SIZE,
     * while the own-disk listing asks for one page from rowIndex with the saved order and the
     * current filter.
     */
    protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
        LogPrint.debug("tryUpdateSortName", "3 tryUpdateSortName:" + mode.name());
        List<Object> data = new ArrayList<>();
        List<DiskModel> remoteData = null;
        if (shareModel != null) {
            remoteData = DiskSdkClient.getInstance().getShareFileList(shareModel, currentDirectoryId);
        } else {
            if (!TextUtils.isEmpty(currentDirectoryId)) {
                String  filter = mFilter != null ? mFilter : getFilter();
                remoteData = DiskSdkClient.getInstance().getFileList(currentDirectoryId, filter, getOrders(), rowIndex, PAGE_SIZE);
                // Until the guide flag is set, each non-empty page schedules another guide event.
                if (remoteData != null && !remoteData.isEmpty() && !DiskSerializeUtil.getHasBeenShownDiskGuide3()) {
                    postEvent();
                }
            }
        }

        if (onInitDiskModelListener != null) {
            // The listener gets the raw page before any row is changed below.
            onInitDiskModelListener.invoke(remoteData);
        }
        for (DiskModel m : remoteData) {
            // Matching is by size alone, so any row with the same byte count as the last upload
            // becomes previewable.
            if (lastUploadModel != null && lastUploadModel.getSize() == m.getSize()) {
                // 最新上传尝试过预览
                m.setPreviewAble(true);
            }
            // Each row records the folder it was listed in.
            m.setCurrentDirectoryId(currentDirectoryId);
            // With no init listener, download rights also grant copy, and delete rights also grant
            // move.
            if (onInitDiskModelListener == null) {
                if (m.isDownloadAble())
                    m.setCopyAble(true);
                if (m.isDeleteAble())
                    m.setMoveable(true);
                // 其他权限比如在线预览, 无需赋值
            }
        }
        // The page is returned as plain objects so the list adapter can hold any row type.
        data.addAll(remoteData);
        return data;
    }

    private void postEvent() {

        // Posted 300 ms later through rootView, so the event bus post runs on the main thread and
        // any exception is only printed.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(SHOE_DISK_GUIDE_EVENT_BUS_FLAG, true);
                    CommonEventBus.getInstance().getEventBus().post(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }


    /**
     * Default is no cache; a subclass can return rows to show on the list's first load before the
     * server is asked.
     */
    protected List<Object> loadFromCache() throws Exception {
        return null;
    }

    protected void loadDataAfter(List<Object> data, OObject<Object> extraObject) {
        if (!TextUtils.isEmpty(currentDirectoryId)) {
            // Counts only server pages; with 200 rows and then 137, rowIndex ends at 337.
            rowIndex += data.size();
        }
    }

    public void refreshList() {
        // Goes through the list's loadData, so rowIndex restarts at 0 and the folder reloads from
        // the first row.
        listView.loadData();
    }


    protected View getView2(Object obj, int viewType, int position, View convertView, ViewGroup parent) {
        // Only type 0 gets a disk row here; other types return null from this default.
        if (viewType == 0) {
            final DiskModel model = (DiskModel) obj;
            return getDiskItemView(model, convertView);
        }
        return null;
    }

    protected Disk2ItemView getDiskItemView(DiskModel model, View convertView) {
        final DiskModel finalModel = model;
        View view = convertView;
        // A recycled view is reused as it is; only type 0 rows come here, so it is already a
        // Disk2ItemView.
        if (view == null) {
            view = new Disk2ItemView(getActivity()) {
                @Override
                public void showOptionBarLayout() {
                    // Opening one row's option bar closes every other open bar in the list, so at
                    // most one shows at a time.
                    List<Disk2ItemView> disk2ItemViewList = ViewUtil.findViewsByType(listView, Disk2ItemView.class);
                    for (Disk2ItemView tmpView : disk2ItemViewList) {
                        if (tmpView == this)
                            continue;
                        if (tmpView.optionBarLayout.getVisibility() == View.VISIBLE) {
                            tmpView.hideOptionBarLayout();
                        }
                    }
                    super.showOptionBarLayout();
                }
            };

        }
        Disk2ItemView itemView = (Disk2ItemView) view;
        // A recycled view still holds the previous row's state, so every setting is applied again
        // on each bind.
        itemView.setOperateMode(operateMode);
        itemView.setModel(model);
        itemView.setReadOnly(readOnly);
        itemView.setShareModel(shareModel);
        if (operateMode == Disk2MainFragment.OperateMode.SELECT_MULTIPLE) {
            // The multi-choose action reports the bound model with true and redraws the list so
            // selection marks update.
            itemView.setMultipleChooseAction(new Method.Action1<DiskModel>() {
                @Override
                public void invoke(DiskModel selected) {
                    if (onDiskModelSelectedListener != null) {
                        onDiskModelSelectedListener.invoke(finalModel, true);
                        listView.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }

        // onclick
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection listener sees the tap first; a true return consumes it and skips
                // navigation.
                if (onDiskModelSelectedListener != null && onDiskModelSelectedListener.invoke(finalModel, false)) {
                    listView.getAdapter().notifyDataSetChanged();
                    return;
                }
                // Type "D" rows open as folders; everything else opens as a file.
                if ("D".equals(finalModel.getType())) {
                    Disk2FileListFragment childF = createChildFragment(finalModel);
                    // 回调
                    if (onGoNextFragmentListener != null) {
                        childF.setOnGoNextFragmentListener(onGoNextFragmentListener);
                        onGoNextFragmentListener.invoke(childF);
                    }

                    if (onInitDiskModelListener != null) {
                        childF.setOnInitDiskModelListener(onInitDiskModelListener);
                    }

                    // The folder id serves as both the fragment tag and the back-stack name.
                    pushChildFragment(finalModel.getId(), childF);
                    if (onGoNextFragmentListener != null)
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.getAdapter().notifyDataSetChanged();
                            }
                        }, 150);
                } else {
                    // newPreviewAble opens the detail at once; otherwise previewAble decides, and
                    // with neither a no-permission toast is shown.
                    if (finalModel.isNewPreviewAble()) {
                        openFileDetail(finalModel, isShowSaveBtn);
                    } else if(!finalModel.isPreviewAble()){
						BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.operat_not_permission), Toast.LENGTH_SHORT);
                        return;
                    }else {
						openFileDetail(finalModel, isShowSaveBtn);
					}
                }
            }
        });

        // 删除
        final Method.Action deleteSuccessCallback = new Method.Action() {
            @Override
            public void invoke() {
                // A successful delete reloads the folder from its first row.
                refreshList();
            }
        };

        itemView.setDeleteAction(new Method.Action() {
            @Override
            public void invoke() {
                Disk2Util.delete(getActivity(), finalModel, deleteSuccessCallback);
            }
        });

        if (itemView.hasDeleteAction()) {
            // The long-press menu exists only for rows that report a delete action, and its single
            // item runs that action.
            itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(getString2(R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (itemView.getDeleteAction() != null) {
                                itemView.getDeleteAction().invoke();
                            }
                            // Returning false leaves the menu click to Android's normal handling
                            // after the delete starts.
                            return false;
                        }
                    });
                }
            });
        }

        // 分享
        if (operateMode == Disk2MainFragment.OperateMode.SELECT) {
            itemView.setOnShareClickListener(new Method.Func1<DiskModel, Boolean>() {
                @Override
                public Boolean invoke(DiskModel diskModel) {
                    if (onDiskModelSelectedListener != null) {
                        onDiskModelSelectedListener.invoke(finalModel, true);
                        return true;
                    }
                    return false;
                }
            });
        }

        // 绑定item view
        if (onBindingDiskItemViewListener != null) {
            // Called after all the settings above, so the binding listener can override any of
            // them.
            onBindingDiskItemViewListener.invoke((Disk2ItemView) view);
        }

        return (Disk2ItemView)view;
    }

    protected Disk2FileListFragment createChildFragment(DiskModel model) {
        Disk2FileListFragment childF = new Disk2FileListFragment();
        // The folder name becomes both title and path, and its id both currentDirectory and
        // currentDirectoryId; rights come from the folder model, while the mode, share and filter
        // settings come from this fragment.
        childF.setTitle(model.getName());
        childF.setPath(model.getName());
        childF.setCurrentDirectory(model.getId());
        childF.setCurrentDirectoryId(model.getId());
        childF.setCurrentDirectoryModel(model);
        childF.setIsUploadAble(model.isUploadAble());
        childF.setEditable(model.isEditable());
        childF.setHasSearchBar(hasSearchBar);
        childF.setReadOnly(readOnly);
        childF.setOperateMode(operateMode);
        childF.setShareModel(shareModel);
        childF.setFilter(mFilter);

        childF.setOnDiskModelSelectedListener(onDiskModelSelectedListener);
        childF.setOnBindingDiskItemViewListener(onBindingDiskItemViewListener);
        return childF;
    }

    /**
     * Opens the detail without the save button.
     */
    protected void openFileDetail(final DiskModel model) {
        openFileDetail(model, false);
    }

    protected void openFileDetail(final DiskModel model, boolean isShowSaveBtn) {
        Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2DetailFragment.class);
        // For a shared folder, the detail also gets the share link and model.
        if (shareModel != null) {
            intent.putExtra("shareLink", shareModel.getLink());
            intent.putExtra("shareModel", shareModel);
        }

        intent.putExtra("diskModel", model);
        intent.putExtra("isShowSaveBtn", isShowSaveBtn);
        getBaseActivity().startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // A detail result of 99 removes this exact model from the visible list without
                // reloading. It has left the server's list too, so the next page starts one row
                // earlier.
                if (resultCode == 99) {
                    listView.getDataList().remove(model);
                    rowIndex--;
                    listView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    protected void pushChildFragment(String id, Disk2FileListFragment childF) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Slide animations for entering, exiting and popping the back stack.
        ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit);
        // The child is added over this fragment rather than replacing it, so this list stays in
        // place beneath.
        ft.add(R.id.fragment_layout, childF, id);
        ft.addToBackStack(id);
        // Commits even after state was saved; Android may then lose this transaction if the
        // activity is restored.
        ft.commitAllowingStateLoss();
    }

    protected Integer getItemViewType(Object obj) {
        // DiskModel rows are type 0, the type getView2 builds; anything else gets null and falls
        // back to the base adapter.
        if (obj instanceof DiskModel) {
            return 0;
        }
        return null;
    }

    /**
     * Null makes the adapter use the base class's count.
     */
    protected Integer getViewTypeCount() {
        return null;
    }

    public void setOnGoNextFragmentListener(Method.Action1<CMBaseFragment> listener) {
        this.onGoNextFragmentListener = listener;
    }

    public void setOnDiskModelSelectedListener(Method.Func2<DiskModel, Boolean, Boolean> listener) {
        this.onDiskModelSelectedListener = listener;
    }

    public Method.Action1<Disk2ItemView> getOnBindingDiskItemViewListener() {
        return onBindingDiskItemViewListener;
    }

    public void setOnBindingDiskItemViewListener(Method.Action1<Disk2ItemView> onBindingDiskItemViewListener) {
        this.onBindingDiskItemViewListener = onBindingDiskItemViewListener;
    }

    public Method.Action1<List<DiskModel>> getOnInitDiskModelListener() {
        return onInitDiskModelListener;
    }

    public void setOnInitDiskModelListener(Method.Action1<List<DiskModel>> onInitDiskModelListener) {
        this.onInitDiskModelListener = onInitDiskModelListener;
    }

    public String getCurrentDirectory() {
        return currentDirectory;
    }

    public void setCurrentDirectory(String currentDirectory) {
        this.currentDirectory = currentDirectory;
    }

    public String getCurrentDirectoryId() {
        return currentDirectoryId;
    }

    public void setCurrentDirectoryId(String currentDirectoryId) {
        this.currentDirectoryId = currentDirectoryId;
    }

    public DiskModel getCurrentDirectoryModel() {
        return currentDirectoryModel;
    }

    public void setCurrentDirectoryModel(DiskModel currentDirectoryModel) {
        this.currentDirectoryModel = currentDirectoryModel;
    }

    public boolean isUploadAble() {
        return uploadable;
    }

    public void setIsUploadAble(boolean isUploadAble) {
        this.uploadable = isUploadAble;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public boolean isOrderable() {
        return isOrderable;
    }

    public void setOrderable(boolean orderable) {
        isOrderable = orderable;
    }

    public boolean isHasSearchBar() {
        return hasSearchBar;
    }

    public void setHasSearchBar(boolean hasSearchBar) {
        this.hasSearchBar = hasSearchBar;
    }

    public void setOperateMode(Disk2MainFragment.OperateMode operateMode) {
        this.operateMode = operateMode;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public DiskShareModel getShareModel() {
        return shareModel;
    }

    public void setShareModel(DiskShareModel shareModel) {
        this.shareModel = shareModel;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public static void setSortType(Context context,String typeStr) {
        SharedPreferences shared = context.getSharedPreferences(DISK_SORT_SP_NAME, Context.MODE_PRIVATE);
        // commit() writes the order synchronously before returning.
        shared.edit().putString(DISK_SORT_SP_KEY_NAME,typeStr).commit();
    }

    protected String getOrders() {
        // Returns null until an order has been saved; it needs an attached activity.
        SharedPreferences preferences = getBaseActivity().getSharedPreferences(DISK_SORT_SP_NAME, Context.MODE_PRIVATE);
        return preferences.getString(DISK_SORT_SP_KEY_NAME,null);
    }


    public PageRefreshListView getListView() {
        return listView;
    }

    public static void sortList (Context context,Method.Action1<String> callback){
        ActionSheet actionSheet = new ActionSheet(context);
        // The labels are matched by text below, so each must differ from the others.
        final String[] sorts = new String[]{UITools.getLocaleTextResource(R.string.sort_by_name),UITools.getLocaleTextResource(R.string.sort_by_size), UITools.getLocaleTextResource(R.string.sort_by_time),UITools.getLocaleTextResource(R.string.sort_by_type)};
        actionSheet.show(sorts, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer integer) {
                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject chosenRule = new JSONObject();
                    JSONObject typeRule = new JSONObject();
                    typeRule.put("by", "type");
                    typeRule.put("ascending", true);
                    // The type rule always comes first, so rows are grouped by type and then
                    // ordered by the chosen key.
                    jsonArray.put(typeRule);
                    // chosenRule is added to the array while still empty and filled in below. This
                    // works because the array holds the object itself, so toString() sees the
                    // filled fields.
                    jsonArray.put(chosenRule);
                    // Choosing size gives
                    // [{"by":"type","ascending":true},{"by":"size","ascending":true}]; time is the
                    // only descending key.
                    if(sorts[integer].equals(UITools.getLocaleTextResource(R.string.sort_by_name))) {
                        chosenRule.put("by", "name");
                        chosenRule.put("ascending", true);
                    } else if(sorts[integer].equals(UITools.getLocaleTextResource(R.string.sort_by_size))) {
                        chosenRule.put("by", "size");
                        chosenRule.put("ascending", true);
                    } else if(sorts[integer].equals(UITools.getLocaleTextResource(R.string.sort_by_time))) {
                        chosenRule.put("by", "modifiedTime");
                        chosenRule.put("ascending", false);
                    } else if(sorts[integer].equals(UITools.getLocaleTextResource(R.string.sort_by_type))) {
                        chosenRule.put("by", "ext");
                        chosenRule.put("ascending", true);
                    }

                    String type = jsonArray.toString();
                    if (callback != null) {
                        callback.invoke(type);
                    }

                    setSortType(context,type);
                    // The sheet hides only if every step above succeeded; an exception is printed
                    // and leaves it open.
                    actionSheet.hide();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public List<Object> getAllData() {
        // Null before initList has run.
        if (listView == null) return null;
        return listView.getDataList();
    }

    @Override
    public void notifyDataChanged() {
        // Does nothing before initList has run.
        if (listView == null) return;
        listView.getAdapter().notifyDataSetChanged();
    }
}
