/*
 * Lets the user pick images, and optionally videos, from device storage, then returns the picks to
 * the calling activity as a result intent. initData reads the caller's extras before the layout is
 * inflated, and onViewCreated starts syncData. syncData queries MediaHelper cursors on a worker
 * thread under cursorLock, then binds the grid (ImageMapAdapter over imageList) and the album list
 * on the UI thread. Picking an album reopens the same shared cursors for that bucket through
 * openAlbum. Multi-select state lives in selectedFile, whose order matches each model's
 * selectedIndex, and the cursors are closed in onDestroy.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.adapter.ImageMapAdapter;
import com.quaviro.sled.adapter.QBaseAdapter;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.uitl.AnimUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.MediaHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.AlbumView;
import com.quaviro.sled.view.BucketModel;
import com.quaviro.sled.view.CheckedImageView;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ImageCheckedView;
import com.quaviro.sled.view.ViewUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the grid's scroll listener so that thumbnails are loaded only once scrolling stops,
 * instead of for every row that passes by.
 */
public class ImageSelectorFragment extends CMBaseFragment implements
        AbsListView.OnScrollListener {

    /**
     * Intent extra key; when true, the selection has no upper limit and the select-all row is
     * shown.
     */
    public static final String IGNORE_MAX_COUNT_FLAG = "ignore_max_count_flag";
    private static final String TAG = "ImageSelectorFragment";
    protected TextView headView, albumView, originSizeView, browserView, okView, allSelectTextView;
    protected View backView, originalLayout, allSelectLayout, albumRLayout;
    protected GridView imageGridView;
    protected CheckedImageView originChooseView, allSelectCheckView;
    /**
     * Replaced by the "max" extra; a negative value turns the limit off through ignoreMaxCount.
     */
    protected int maxCount = 9;
    protected boolean ignoreMaxCount = false;
    /**
     * Three localized labels, resolved once when the fragment instance is constructed.
     */
    protected final String[] menuItems = new String[]{UITools.getLocaleTextResource(R.string.standard_definition), UITools.getLocaleTextResource(R.string.high_definition), UITools.getLocaleTextResource(R.string.original)};
    /**
     * Ordered selection; the list position of each entry equals its selectedIndex. The same list
     * object is handed to ImageMapAdapter, so changes here show up on the next
     * notifyDataSetChanged.
     */
    protected ArrayList<FileModel> selectedFile;
    /**
     * 0 while the original-size box is checked, 1 otherwise; it is sent back as the
     * "imageDefinition" result extra.
     */
    protected int imageDefinition;
    protected ImageMapAdapter imageMapAdapter;
    protected QBaseAdapter<BucketModel> albumAdapter;
    protected boolean isMulit = false;
    /**
     * True only when the caller passed an "imageDefinition" extra; refreshUi uses it to show or
     * hide the original-size row.
     */
    protected boolean hasCompressMenu = false;
    /**
     * True while an album other than the first row is shown; the back button then reloads all
     * media instead of leaving.
     */
    protected boolean isExplore;
    private ListView albumListView;
    /**
     * Image and video cursors are opened lazily by syncData or replaced by openAlbum, always under
     * cursorLock, and closed in onDestroy.
     */
    private Cursor imageCursor;
    private Cursor videoCursor;
    /**
     * Last reported scroll window, kept so loadImages can use it when the scroll state becomes
     * idle.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    private boolean isSelectVideoEnable = false;
    /**
     * Backing list for the grid adapter; it is cleared when the content is replaced and appended
     * to otherwise.
     */
    private ArrayList<FileModel> imageList = new ArrayList<>();
    private boolean isSyncingData = false;
    private final Object cursorLock = new Object();
    /**
     * Set whenever the grid content is replaced, so the next onScroll with visible items loads the
     * first screen of thumbnails.
     */
    private boolean isFirstEnter = true;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup root,
                                 Bundle savedInstanceState) {
        // The extras are read before inflation, so flags such as isMulit and ignoreMaxCount are
        // set before any view setup reads them.
        initData();
        return inflater.inflate(R.layout.activity_image_selector, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing true makes the first bind replace imageList rather than append to it.
        syncData(true);
    }

    private void initData() {
        if (getIntent().hasExtra("fileData"))
            selectedFile = (ArrayList<FileModel>) getIntent().getSerializableExtra("fileData");
        if (selectedFile == null)
            selectedFile = new ArrayList<FileModel>();

        // Numbers the preselected files 0..n-1 in the order the caller sent them, so the grid
        // shows their pick order.
        if (!selectedFile.isEmpty()) {
            int index = 0;
            for (FileModel file : selectedFile) {
                file.setSelectedIndex(index);
                ++index;
            }
        }
        maxCount = getIntent().getIntExtra("max", 9);
        ignoreMaxCount = getIntent().getBooleanExtra(IGNORE_MAX_COUNT_FLAG, false);
        // For example, "max" = -1 makes the selection unlimited even when the flag extra is
        // absent.
        if (maxCount < 0) {
            ignoreMaxCount = true;
        }
        // Presence is checked separately because getIntExtra falls back to 1 when the key is
        // missing, which would hide whether the caller asked for the menu.
        hasCompressMenu = getIntent().hasExtra("imageDefinition");
        imageDefinition = getIntent().getIntExtra("imageDefinition", 1);
        isMulit = getIntent().getBooleanExtra("isMulit", false);
        isSelectVideoEnable = getIntent().getBooleanExtra("isSelectVideoEnable", false);
        isExplore = false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        headView = (TextView) findViewById(R.id.head_bar_title_view);
        backView = findViewById(R.id.back_view);
        albumView = (TextView) findViewById(R.id.album_view);
        browserView = (TextView) findViewById(R.id.pic_browser);
        okView = (TextView) findViewById(R.id.btn_ok);
        originalLayout = findViewById(R.id.original_layout);
        originChooseView = (CheckedImageView) findViewById(R.id.origin_choose_view);
        originSizeView = (TextView) findViewById(R.id.origin_size_view);
        allSelectLayout = findViewById(R.id.all_select_layout);
        allSelectCheckView = (CheckedImageView) findViewById(R.id.all_select_check_view);
        allSelectTextView = (TextView) findViewById(R.id.all_select_text_view);

        imageGridView = (GridView) findViewById(R.id.grid_image);
        imageGridView.setEmptyView(rootView.findViewById(R.id.result_llyt));
        albumRLayout = findViewById(R.id.layout_arrow);
        albumListView = (ListView) findViewById(R.id.ablum_arrow);
        ViewUtil.initListViewStyle(albumListView);
        // The bottom bar with preview, original-size and OK controls is only for multi-select.
        if (isMulit)
            findViewById(R.id.pic_browser_bottom).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.pic_browser_bottom).setVisibility(View.GONE);
        // Select-all is offered only when there is no count limit.
        allSelectLayout.setVisibility(!ignoreMaxCount ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the album list is open, back closes it first. If a single album is being
                // shown, the grid then reloads every bucket ("") and the title resets.
                if (albumRLayout.getVisibility() == View.VISIBLE) {
                    hideAlbum();
                    if (isExplore) {
                        isFirstEnter = true;
                        bindImageGridView(openAlbum(""), true);
                        headView.setText(UITools.getLocaleTextResource(R.string.recent_photo));
                        isExplore = false;
                    }
                } else {
                    onBackPressed();
                }
            }
        });
        albumView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeAlbum();
            }
        });

        browserView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing picked there is nothing to preview.
                if (selectedFile == null
                        || selectedFile.isEmpty())
                    return;
                Intent intent = ModuleApiManager.getDiskApi().getPicBrowserEditMainIntent(getActivity(), selectedFile, true);
                intent.putExtra("max", maxCount);
                startActivityForResult(intent, getBaseActivity().new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, final Intent data) {
                        // The returned list is read before resultCode is checked because both
                        // branches use it.
                        final ArrayList<FileModel> selectedFileModels = (ArrayList<FileModel>) data.getSerializableExtra("fileModels");
                        if (resultCode == Activity.RESULT_OK) {
                            boolean isOrigin = data.getBooleanExtra("isOrigin", false);
                            // isOrigin true maps to definition 0 and false to 1, the same encoding
                            // the original-size checkbox uses.
                            doSendSelectedFile(selectedFileModels, isOrigin ? 0 : 1);
                        } else {
                            // After 400 ms the selection is rebuilt from the preview's list. For
                            // each returned file, the first grid model with an equal getFile()
                            // gets the file's position in the returned list and is appended.
                            // Returned files with no match in imageList are not kept.
                            BaseApplication.uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 选中图片改变时
                                    unselectAll();
                                    if (selectedFileModels == null || selectedFileModels.isEmpty())
                                        return;
                                    for (FileModel f : selectedFileModels) {
                                        for (final FileModel fileModel : imageList) {
                                            if (fileModel.getFile().equals(f.getFile())) {
                                                fileModel.setSelectedIndex(selectedFileModels.indexOf(f));
                                                selectedFile.add(fileModel);
                                                break;
                                            }
                                        }
                                    }
                                    imageMapAdapter.notifyDataSetChanged();
                                    refreshUi();
                                }
                            }, 400);
                        }

                    }
                });
            }
        });

        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the box fires the change listener below, which updates imageDefinition.
                originChooseView.setChecked(!originChooseView.isChecked());
            }
        });

        originChooseView.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView checkedImgeView, boolean isChecked) {
                // Checked means original size (0), and the total selected size is shown beside it.
                if (isChecked) {
                    imageDefinition = 0;
                    originSizeView.setVisibility(View.VISIBLE);
                } else {
                    imageDefinition = 1;
                    originSizeView.setVisibility(View.GONE);
                }
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Method.Action action = new Method.Action() {
                    @Override
                    public void invoke() {
                        doSendSelectedFile(selectedFile, imageDefinition);
                    }
                };
                // On a mobile connection the selected files are summed from their on-disk lengths.
                // Above the threshold the user must confirm before sending.
                if (NetworkUtil.getNetworkState(getActivity2())
                        == NetworkUtil.NetworkState.MOBILE) {
                    // 1024 * 1024 * 100 = 104,857,600 bytes (100 MiB); the product fits in an int
                    // before widening to long.
                    long checkSize = 1024 * 1024 * 100;
                    long totalSize = 0;
                    for (FileModel fileModel : selectedFile) {
                        File file = new File(fileModel.getFilePath());
                        totalSize = totalSize + file.length();
                    }
                    if (totalSize > checkSize) {
                        CommonDialog2.Builder builder = new CommonDialog2.Builder(getActivity2());
                        builder.setTitle(UITools.getString(R.string.reminder));
                        builder.setMessage(UITools.getString(R.string.currently_non_wifi_environment_continued_uploading));
                        builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                            @Override
                            public void onClick(DialogInterface dlgInterface, View view, int which) {
                                // Only the positive button sends; any other button just dismisses
                                // the dialog.
                                if (which != DialogInterface.BUTTON_POSITIVE) {
                                    dlgInterface.dismiss();
                                    return;
                                }
                                action.invoke();
                            }
                        });
                        builder.setPositiveButton(R.string.ok);
                        builder.setNegativeButton(R.string.cancel);
                        builder.create().show();
                        return;
                    }
                }
                // Reached on non-mobile networks, or when the total is at or below the threshold.
                action.invoke();
            }
        });

        allSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAllSelectChangeClick();
            }
        });
    }

    /**
     * Finishes with RESULT_OK carrying the comma-joined paths, the FileModel list and the chosen
     * definition.
     */
    private void doSendSelectedFile(ArrayList<FileModel> fileModels,
                                    int imageDefinition) {
        Intent intent = new Intent();
        intent.putExtra("pathData", getPathString(fileModels));
        intent.putExtra("fileData", fileModels);
        intent.putExtra("imageDefinition", imageDefinition);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Single-select result: one path and a one-element list, with no imageDefinition extra.
     */
    protected void singleClick(FileModel fileModel) {
        ArrayList<FileModel> callBackFiles = new ArrayList<>();
        callBackFiles.add(fileModel);
        Intent intent = new Intent();
        intent.putExtra("pathData", fileModel.getFilePath());
        intent.putExtra("fileData", callBackFiles);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /** Closes the cursors and opens them on the album ("" for all); the album's first items. */
    private ArrayList<FileModel> openAlbum(String bucketId) {
        // The lock keeps the syncData worker from reading a cursor while it is being closed and
        // replaced here.
        synchronized (cursorLock) {
            if (imageCursor != null && !imageCursor.isClosed())
                imageCursor.close();
            if (videoCursor != null && !videoCursor.isClosed())
                videoCursor.close();
            imageCursor = MediaHelper.getImagesCursor(getActivity2(), bucketId);
            videoCursor = MediaHelper.getVideoCursor(getActivity2(), bucketId);
            imageCursor.moveToFirst();
            videoCursor.moveToFirst();
            // Runs on the calling UI thread, so an album switch queries the media store on the
            // main thread.
            return MediaHelper.getImageAndVideoList(getActivity(), imageCursor, videoCursor, bucketId, isSelectVideoEnable);
        }
    }

    protected void syncData(final boolean isFirst) {
        // The flag is set on the calling UI thread and cleared on the UI thread only after
        // binding, so a second call made during a load returns at once.
        if (isSyncingData) {
            return;
        }
        isSyncingData = true;
        // The query runs off the UI thread. Cursors are created only when null, so after an album
        // switch this reuses that album's cursors.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogPrint.debug(TAG, "");
                final ArrayList<FileModel> tmpData;
                synchronized (cursorLock) {
                    if (imageCursor == null) {
                        imageCursor = MediaHelper.getImagesCursor(getActivity2(), "");
                        imageCursor.moveToFirst();
                    }
                    if (videoCursor == null) {
                        videoCursor = MediaHelper.getVideoCursor(getActivity2(), "");
                        videoCursor.moveToFirst();
                    }
                    // The list is built while the lock is held, because it reads from the shared
                    // cursors.
                    tmpData = MediaHelper.getImageAndVideoList(getActivity(), imageCursor, videoCursor, "", isSelectVideoEnable);
                }
                // The bucket list does not touch the shared cursors, so it is read outside the
                // lock.
                final ArrayList<BucketModel> bucketList = MediaHelper.getBucketList(getActivity());
                // Binding touches views, so it is posted back to the UI thread. Clearing
                // isSyncingData there lets the next request start.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindImageGridView(tmpData, isFirst);
                        bindBucketListView(bucketList);
                        // refreshUi updates the multi-select bottom bar, which only exists in
                        // multi mode.
                        if (isMulit) {
                            refreshUi();
                        }
                        isSyncingData = false;
                    }
                });
            }
        }).start();
    }

    /**
     * 超出最大选择数量时返回false,否则切换选中状态并返回true
     *
     * @param fileModel 被点击的文件
     */
    protected boolean onImageitemChecked(FileModel fileModel) {
        // Deselecting sets the model's index to -1 and removes it. The renumbering loop below then
        // closes the gap, for example A0, B1, C2 minus B becomes A0, C1.
        if (selectedFile.contains(fileModel)) {
            fileModel.setSelectedIndex(-1);
            selectedFile.remove(fileModel);
        } else {
            // When the limit is reached a toast is shown and false is returned, so the caller
            // leaves the item view unchecked.
            if (ignoreMaxCount) {
                fileModel.setSelectedIndex(selectedFile.size());
                selectedFile.add(fileModel);
            } else if (selectedFile.size() >= maxCount) {
                Toast.makeText(getActivity(), R.string.you_beyond_image_num_litmit, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                fileModel.setSelectedIndex(selectedFile.size());
                selectedFile.add(fileModel);
            }
        }
        // refreshUi reads only the list size and file sizes, so it can run before the indices are
        // renumbered.
        refreshUi();
        int index = 0;
        for (FileModel file : selectedFile) {
            file.setSelectedIndex(index);
            ++index;
        }
        imageMapAdapter.notifyDataSetChanged();
        return true;
    }

    protected void changeAlbum() {
        // INVISIBLE is the state hideAlbum leaves, so that value means the album list is closed.
        if (albumRLayout.getVisibility() == View.INVISIBLE) {
            popAlbum();
        } else {
            hideAlbum();
        }
    }

    protected void refreshUi() {
        // For example, 3 picks give "OK(3)" without a limit and "OK(3/9)" with maxCount 9.
        if (ignoreMaxCount) {
            okView.setText(getString2(R.string.ok) + "(" + selectedFile.size() + ")");
        } else {
            okView.setText(getString2(R.string.ok) + "(" + selectedFile.size()
                    + "/" + maxCount + ")");
        }
        // Preview is possible only when something is selected.
        if (selectedFile.size() > 0) {
            browserView.setEnabled(true);
        } else {
            browserView.setEnabled(false);
        }
        if (selectedFile.isEmpty()) {
            originSizeView.setText(null);
        } else {
            // Sums the model-reported sizes, formatted by FileUtil for the original-size label.
            long countSize = 0;
            for (FileModel fileModel : selectedFile) {
                countSize = countSize + fileModel.getFileSize();
            }
            originSizeView.setText("(" + FileUtil.getFileSize(countSize) + ")");
        }
        originalLayout.setVisibility(hasCompressMenu ? View.VISIBLE : View.GONE);
        // Keeps the select-all checkbox in step with the counts after every change.
        setAllSelectStatus();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Thumbnails load only on SCROLL_STATE_IDLE, using the window last stored by onScroll.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:/* 停止滚动 */

                loadImages(mFirstVisibleItem, mVisibleItemCount);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        // 如果没有列表，启动后加载第一页
        if (isFirstEnter && visibleItemCount > 0) {
            loadImages(firstVisibleItem, visibleItemCount);
            isFirstEnter = false;
        }
    }

    /**
     * firstVisibleItem : 第一张可视图片的下标 visibleItemCount ：总共可视图片的数量
     */
    public void loadImages(int firstVisibleItem, int visibleItemCount) {
        // 可视的第一张图片 到 可视的最后一张图片 的下标
        for (int i = firstVisibleItem + visibleItemCount - 1; i >= firstVisibleItem; i--) {
            FileModel fileModel = (FileModel) imageMapAdapter.getItem(i);
            if (fileModel != null) {
                String urlTag = fileModel.getFilePath();
                if (!StringUtil.isNullOrWhiteSpace(urlTag)) {
                    // Item views are tagged with their file path, so only views currently attached
                    // to the grid are found and told to load.
                    View view = imageGridView.findViewWithTag(urlTag);
                    if (view != null) {
                        ImageCheckedView imageView = (ImageCheckedView) view;
                        imageView.loadImage();
                    }
                }
            }
        }
    }

    /**
     * Appends the new models, or replaces them when isFirst is true. Each selected entry whose
     * path matches a loaded model is swapped for that loaded instance at the same index, so later
     * contains/remove calls on selectedFile use the same objects the grid shows.
     */
    private void bindImageGridView(ArrayList<FileModel> arrayList, boolean isFirst) {
        if (arrayList == null)
            arrayList = new ArrayList<>();
        if (isFirst) {
            imageList.clear();
        }
        imageList.addAll(arrayList);
        if (!selectedFile.isEmpty()) {
            for (FileModel tmpModel : imageList) {
                int existIndex = -1;
                // The loop does not stop at a match, so the last selected entry with that path
                // wins.
                for (int i = 0, len = selectedFile.size(); i < len; ++i) {
                    FileModel selectedOne = selectedFile.get(i);
                    if (tmpModel.getFilePath().equals(selectedOne.getFilePath())) {
                        existIndex = i;
                    }
                }
                if (existIndex != -1) {
                    selectedFile.remove(existIndex);
                    selectedFile.add(existIndex, tmpModel);
                    tmpModel.setSelectedIndex(existIndex);
                }
            }
        }
        // The adapter and scroll listener are set up once; later loads only hand over the updated
        // list.
        if (imageMapAdapter != null) {
            imageMapAdapter.updateData(this.imageList);
        } else {
            imageMapAdapter = new ImageMapAdapter(getActivity(), this.imageList, selectedFile) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    final View itemView = super.getView(position, convertView, parent);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final FileModel fileModel = ((ImageCheckedView) itemView).getModel();
                            // 视频文件
                            if (fileModel.getFileType() == 2) {
                                long maxSize = 1024 * 1024 * 500;//500M
                                File file = new File(fileModel.getFilePath());
                                if (file.length() > maxSize) {
                                    BaseApplication.Instance.postToast(R.string.video_file_is_too_lager, Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            // Single mode returns at once. Multi mode flips the item's checked
                            // look only when onImageitemChecked accepted the change.
                            if (!isMulit) {
                                singleClick(fileModel);
                            } else if (onImageitemChecked(fileModel)) {
                                ((ImageCheckedView) itemView).click();
                            }
                        }
                    });
                    // Binding the last item of a list longer than 100 requests another sync that
                    // appends. The isSyncingData guard drops repeat requests while one is running.
                    if (position == getCount() - 1 && getCount() > 100) {
                        syncData(false);
                    }
                    return itemView;
                }
            };
            imageGridView.setAdapter(imageMapAdapter);
            imageGridView.setOnScrollListener(this);
        }
    }

    private void bindBucketListView(ArrayList<BucketModel> bucketModels) {
        if (bucketModels == null)
            return;
        // Only the first non-null bucket list is bound; later calls leave the existing adapter as
        // it is.
        if (albumAdapter == null) {
            albumAdapter = new QBaseAdapter<BucketModel>(getActivity(), bucketModels) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    AlbumView albumitem = AlbumView.getView(convertView, ImageSelectorFragment.this.getActivity());
                    final BucketModel bucketModel = (BucketModel) getItem(position);
                    albumitem.setModel(bucketModel);
                    albumitem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing an album closes the list and reopens the cursors for that
                            // bucket on the UI thread. The grid is then cleared and refilled, and
                            // position 0 counts as not exploring.
                            hideAlbum();
                            isFirstEnter = true;
                            // Concatenation turns the bucket id into the string form openAlbum and
                            // MediaHelper take.
                            ArrayList<FileModel> tmpData = openAlbum(bucketModel.bucketId + "");
                            isExplore = position != 0;
                            headView.setText(bucketModel.bucketName);
                            // The grid is emptied and notified before the new list is bound, so
                            // old items are not shown over the new album.
                            if (imageList != null)
                                imageList.clear();
                            imageMapAdapter.notifyDataSetChanged();
                            bindImageGridView(tmpData, true);
                        }
                    });

                    return albumitem;
                }
            };
            albumListView.setAdapter(albumAdapter);
        }
    }

    private void popAlbum() {
        // The panel is made visible before the slide-up animation so the animation has something
        // to draw.
        albumRLayout.setVisibility(View.VISIBLE);
        AnimUtil popUp = new AnimUtil(getActivity(), R.anim.translate_up_current).setLinearInterpolator();
        popUp.startAnimation(this.albumRLayout);
    }

    private void hideAlbum() {
        // The slide-down animation is started first, then the panel is set INVISIBLE, which is the
        // state changeAlbum tests for.
        AnimUtil hideDown = new AnimUtil(getActivity(), R.anim.translate_down).setLinearInterpolator();
        hideDown.startAnimation(this.albumRLayout);
        albumRLayout.setVisibility(View.INVISIBLE);
    }

    private String getPathString(ArrayList<FileModel> fileModels) {
        // An empty list gives "". Otherwise paths are joined with commas, for example three files
        // give "a,b,c".
        if (fileModels.size() <= 0)
            return "";
        String pathString = fileModels.get(0).getFilePath();
        for (int i = 1; i < fileModels.size(); i++) {
            pathString = pathString + "," + fileModels.get(i).getFilePath();
        }
        return pathString;
    }

    /**
     * 手机、SD卡扫描
     */
    private void updateMediaImage() {
        // Asks the media scanner to scan the external storage root and logs each scanned path and
        // URI when done.
        MediaScannerConnection.scanFile(getActivity(), new String[]{Environment
                .getExternalStorageDirectory().getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    protected void onAllSelectChangeClick() {
        // The checkbox is flipped first and its new state decides the action, then the bottom bar
        // is refreshed.
        allSelectCheckView.setChecked(!allSelectCheckView.isChecked());
        if (allSelectCheckView.isChecked()) {
            selectAll();
        } else {
            unselectAll();
        }
        refreshUi();
    }

    protected void selectAll() {
        // Appends every grid model not already picked, in grid order, with indices continuing from
        // the current count. This path applies no limit, because the row only appears when
        // ignoreMaxCount is set.
        for (FileModel fileModel : imageList) {
            if (!selectedFile.contains(fileModel)) {
                fileModel.setSelectedIndex(selectedFile.size());
                selectedFile.add(fileModel);
            }
        }
        imageMapAdapter.notifyDataSetChanged();
    }

    protected void unselectAll() {
        // Clears the selection and resets the index of every loaded model to -1.
        selectedFile.clear();
        for (FileModel file : imageList) {
            file.setSelectedIndex(-1);
        }
        imageMapAdapter.notifyDataSetChanged();
    }

    protected void setAllSelectStatus() {
        // Only the sizes are compared, so an empty grid with no selection also shows as all
        // selected.
        if (imageList.size() == selectedFile.size()) {
            allSelectCheckView.setChecked(true);
            allSelectTextView.setText(R.string.deselect_all);
        } else {
            allSelectCheckView.setChecked(false);
            allSelectTextView.setText(R.string.check_all);
        }
    }

    @Override
    public void onDestroy() {
        // Cursors are closed here because they are shared across album switches and are not closed
        // anywhere else once the screen goes away.
        if (imageCursor != null && !imageCursor.isClosed())
            imageCursor.close();
        if (videoCursor != null && !videoCursor.isClosed())
            videoCursor.close();
        super.onDestroy();
    }
}
