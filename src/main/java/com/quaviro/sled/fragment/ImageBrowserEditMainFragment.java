/*
 * A preview screen for a list of files passed in through the intent. Images show in zoomable pages
 * and videos in a player, above a horizontal thumbnail strip; the user toggles which files are
 * selected, can open an image editor and an "original" option, and gets the selected list back as
 * the result. onViewCreated wraps each incoming FileModel in a SelectedFileModel, and both the
 * ViewPager adapter and the RecyclerView adapter read that one shared fileModels list by index.
 * selectPosition links the current page to the highlighted thumbnail: page swipes and thumbnail
 * taps both go through onPositionChange, and updatePositionSelectState then refreshes the badge,
 * the send label and the size label. pageAdapter is created in initViewPage, so it must exist
 * before onViewCreated reaches its last line.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.photoview.PhotoView;
import com.quaviro.sled.photoview.PhotoViewAttacher;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StatusBarUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.CheckedImageView;
import com.quaviro.sled.view.MyVideoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

public class ImageBrowserEditMainFragment extends CMBaseFragment {
    /**
     * Intent extra key holding a serializable ArrayList<FileModel> to preview.
     */
    public static final String FILE_MODELS = "file_models";
    /**
     * When this extra is false, tapping the badge does nothing, the thumbnail strip is hidden and
     * the send label carries no count.
     */
    public static final String SHOW_MAX_COUNT = "show_max_count";

    private ViewPager viewPager;
    private TextView positionTextView;
    private ImagePageAdapter pageAdapter;

    private View bottomLayout;
    private RecyclerView recyclerView;
    private View imageEditBtn;
    private View imageOriginalBtn;
    private TextView originSizeTextView;
    private TextView sendBtn;
    private View recyclerViewRoot;
    private CheckedImageView checkedImageView;
    private LinearLayoutManager linearLayoutManager;

    private RelativeLayout titleLayout;

    /**
     * Read from the "max" extra, defaulting to 9; in the shown code it is used only as the
     * denominator in the send button label.
     */
    private int maxCount;

    /**
     * Shared by both adapters, so index i is both page i and thumbnail i.
     */
    private ArrayList<SelectedFileModel> fileModels = new ArrayList<>();

    /**
     * True while the title and bottom bars are hidden; it is flipped only when a bar animation
     * ends.
     */
    private boolean curFullScreen = false;

    /**
     * Index of the current page; it must be a valid index into fileModels whenever
     * updatePositionSelectState, the edit button or finishAndGoBack reads it.
     */
    private int selectPosition = 0;

    /**
     * Returned as the "isOrigin" extra; updateOriginImageSize resets it to false when nothing is
     * selected.
     */
    private boolean isOrigin = false;
    private boolean showMaxCount;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_edit_browser_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        // Starts with the non-full-screen window flags, because curFullScreen is still false here.
        setStatusBarFullTransparent(curFullScreen);
        maxCount = getIntent().getIntExtra("max", 9);
        showMaxCount = getIntent().getBooleanExtra(SHOW_MAX_COUNT, true);
        setStatusBarHeight();

        // If the extra is missing or empty, the list stays empty and updatePositionSelectState is
        // skipped, since it would call fileModels.get(0) on an empty list.
        ArrayList<FileModel> fileModels = (ArrayList<FileModel>) intent.getSerializableExtra(FILE_MODELS);
        if (fileModels != null && !fileModels.isEmpty()) {
            for (FileModel fileModel : fileModels) {
                // Every incoming file starts out selected.
                this.fileModels.add(new SelectedFileModel(fileModel, true));
            }
            updatePositionSelectState();
        }
        // Notifies after the list is filled, so the pager's count reflects the new entries.
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = (ViewPager) findViewById(R.id.image_edit_view_page);
        positionTextView = (TextView) findViewById(R.id.image_edit_position);
        bottomLayout = findViewById(R.id.image_edit_bottom);
        imageEditBtn = findViewById(R.id.image_edit_edit);
        imageOriginalBtn = findViewById(R.id.image_edit_original);
        originSizeTextView = (TextView) findViewById(R.id.origin_size_view);
        sendBtn = (TextView) findViewById(R.id.btn_send_image_edit);
        recyclerViewRoot = findViewById(R.id.image_edit_main_recycler_root);
        checkedImageView = (CheckedImageView) findViewById(R.id.origin_choose_view);
        initViewPage();
        initImageList();
    }

    private void initViewPage() {
        // Swipes go through onPositionChange so the strip and the badge follow the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onPositionChange(position);
            }
        });
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        pageAdapter = new ImagePageAdapter();
        viewPager.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();
    }

    private void initImageList() {
        recyclerView = (RecyclerView) findViewById(R.id.image_edit_recycler_view);
        // Horizontal and not reversed, so index 0 sits at the left edge.
        linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.image_edit_browser_item_layout, null);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                SelectedFileModel selectedFileModel = fileModels.get(position);
                final FileModel fileModel = selectedFileModel.getFileModel();
                ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.image_edit_item_image);
                // Wraps the absolute path as a file URI for the image loader.
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(fileModel.getFile().getAbsolutePath()), imageView);
                FrameLayout frameLayout = (FrameLayout) holder.itemView.findViewById(R.id.image_edit_root);
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)frameLayout.getLayoutParams();
                if(flp != null){
                    // Every item gets a 14dp left margin, so gaps between thumbnails are 14dp; the
                    // last one also gets 14dp on the right so the strip ends with the same
                    // spacing.
                    if(position==fileModels.size()-1){//最后一个视图，设置右边距
                        flp.setMargins(UnitConverter.dip2px(14),0,UnitConverter.dip2px(14),0);
                    }else {
                        flp.setMargins(UnitConverter.dip2px(14),0,0,0);
                    }
                }
                final FrameLayout imageEditBgRoot = (FrameLayout) holder.itemView.findViewById(R.id.image_edit_bg_root);
                // Binding the current item also sets the edit and original buttons: they are shown
                // only when its fileType is 1, the same rule updatePositionSelectState applies.
                if (selectPosition == position) {
                    if (fileModel.getFileType() != 1) {
                        imageEditBtn.setVisibility(View.INVISIBLE);
                        imageOriginalBtn.setVisibility(View.INVISIBLE);
                    } else {
                        imageEditBtn.setVisibility(View.VISIBLE);
                        imageOriginalBtn.setVisibility(View.VISIBLE);
                    }
                    imageEditBgRoot.setBackgroundColor(ATCompileUtil.ATColor.COMMON_BG);
                } else {
                    imageEditBgRoot.setBackgroundColor(Color.parseColor("#00000000"));
                }
                FrameLayout notSelectedLayout = (FrameLayout)holder.itemView.findViewById(R.id.image_edit_no_selected);
                // The overlay marks a thumbnail whose file is deselected.
                if(selectedFileModel.isSelected) {
                    notSelectedLayout.setVisibility(View.GONE);
                }else{
                    notSelectedLayout.setVisibility(View.VISIBLE);
                }
                imageEditBgRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time; this stays correct because each
                        // change rebinds every item through notifyDataSetChanged.
                        onPositionChange(position);
                    }
                });
                View videoView = holder.itemView.findViewById(R.id.image_edit_video);
                // fileType 2 gets a marker here, and the same type gets a video player in
                // ImagePageAdapter.
                if (fileModel.getFileType() == 2) {
                    videoView.setVisibility(View.VISIBLE);
                } else {
                    videoView.setVisibility(View.GONE);
                }
            }
            @Override
            public int getItemCount() {
                return fileModels.size();
            }
        });
    }

    /**
     * Picks a neighbour to scroll to so the item beside the chosen one is revealed. Example: with
     * 10 items and thumbnails 3..6 visible, choosing 6 scrolls to 7 and choosing 3 scrolls to 2.
     */
    private void onPositionChange(int position) {
        selectPosition = position;
        updatePositionSelectState();

        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int scrollToPosition = position;

        // The first and last items scroll to themselves, because there is no neighbour beyond
        // them.
        if(position == recyclerView.getAdapter().getItemCount() - 1 || position == 0){
            scrollToPosition = position;
        }else {
            // The strip's end is not yet visible and the chosen item is one of the last two
            // visible, so it aims one item to the right.
            if(lastVisibleItemPosition != recyclerView.getAdapter().getItemCount() -1 && (position == lastVisibleItemPosition ||
                    position == lastVisibleItemPosition - 1)){
                scrollToPosition = position + 1;
            }else if((firstVisibleItemPosition == position || firstVisibleItemPosition == position - 1) && position != 0){
                scrollToPosition = position - 1;
            }else if(position == lastVisibleItemPosition || position == lastVisibleItemPosition - 1){
                scrollToPosition = position + 1;
            }
        }

        // Falls back to the chosen position whenever the computed target is outside the adapter's
        // range.
        if(scrollToPosition >= recyclerView.getAdapter().getItemCount() || scrollToPosition < 0){
            scrollToPosition = position;
        }
        // Scrolls and rebinds only while the strip is shown, i.e. when showMaxCount is true.
        if(recyclerViewRoot.getVisibility() == View.VISIBLE) {
            recyclerView.smoothScrollToPosition(scrollToPosition);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // When the call came from a swipe, the pager is already on this page and is left alone.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, false);
        }
    }

    /**
     * Requires a non-empty list. The badge shows the current file's rank among the selected files,
     * or an unselected background with no text.
     */
    private void updatePositionSelectState() {
        SelectedFileModel selectedFileModel = fileModels.get(selectPosition);
        if (!selectedFileModel.isSelected) {
            positionTextView.setBackgroundResource(R.drawable.image_browser_unselect);
            positionTextView.setText("");
        } else {
            positionTextView.setBackgroundResource(R.drawable.common_bg_dot);
            positionTextView.setText("" + getShowSelectPosition());
        }
        int selectedCount = getSelectedCount();
        if(selectedCount > 0) {
            if (showMaxCount) {
                // For example, 2 selected with maxCount 9 gives the send label plus "（2/9）" in
                // full-width parentheses.
                sendBtn.setText(UITools.getLocaleTextResource(R.string.send) + "（" + selectedCount + "/" + maxCount + "）");
            } else {
                sendBtn.setText(UITools.getLocaleTextResource(R.string.send));
            }
        }else{//没选，显示空发送按钮
            sendBtn.setText(UITools.getLocaleTextResource(R.string.send));
        }
        // Strip visibility is reapplied on every update, based only on showMaxCount.
        if(showMaxCount) {
            recyclerViewRoot.setVisibility(View.VISIBLE);
        }else{
            recyclerViewRoot.setVisibility(View.GONE);
        }
        int buttonVisibility = selectedFileModel.getFileModel().getFileType() == 1 ? View.VISIBLE : View.INVISIBLE;
        imageEditBtn.setVisibility(buttonVisibility);
        imageOriginalBtn.setVisibility(buttonVisibility);
        // Runs last because it may clear isOrigin and uncheck the box when nothing is selected.
        updateOriginImageSize();
    }

    /**
     * Counts selected entries at indices 0 through selectPosition inclusive. Example: flags [true,
     * false, true, true] with selectPosition 3 give 3.
     */
    private int getShowSelectPosition() {
        int count = 0;
        for (int i = 0; i < fileModels.size() && i <= selectPosition; i++) {
            SelectedFileModel selectedFileModel = fileModels.get(i);
            if (selectedFileModel.isSelected) {
                count++;
            }
        }
        return count;
    }

    private int getSelectedCount() {
        int count = 0;
        for (SelectedFileModel selectedFileModel : fileModels) {
            if (selectedFileModel.isSelected) {
                count++;
            }
        }
        return count;
    }


    /**
     * The window lays content behind the status bar, so the top bar is pushed down by the status
     * bar height; each call adds that height again. The cast assumes the bar sits in a
     * FrameLayout.
     */
    private void setStatusBarHeight() {
        titleLayout = (RelativeLayout) findViewById(R.id.status_bar_height);
        if (titleLayout != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + StatusBarUtil.getStatusBarHeight(getActivity()), lp.rightMargin, lp.bottomMargin);
            titleLayout.setLayoutParams(lp);
        }
    }

    /**
     * Animates both bars in or out, chosen by curFullScreen. Each createAnim call also switches
     * the window flags and attaches an end listener that flips curFullScreen.
     */
    private void doFullScreenChange() {
        Animation titleAnimation = createAnim(R.anim.push_up_out, R.anim.push_down_in);
        Animation bottomAnimation = createAnim(R.anim.push_bottom_out, R.anim.push_up_in);
        // Removes the bottom animation's listener so curFullScreen flips once per change; two
        // listeners would flip it twice and cancel out.
        bottomAnimation.setAnimationListener(null);

        // Overrides the 300ms duration set inside createAnim.
        titleAnimation.setDuration(500L);
        bottomAnimation.setDuration(500L);
        titleLayout.startAnimation(titleAnimation);
        bottomLayout.startAnimation(bottomAnimation);
    }

    /**
     * Returns the "in" animation when the bars are currently hidden, and the "out" animation
     * otherwise.
     */
    private Animation createAnim(int outRes, int inRes) {
        AlphaAnimation mDisappearAlphaAnime = new AlphaAnimation(1, 0);

        Animation animation;
        if (curFullScreen) {
            animation = AnimationUtils.loadAnimation(getContext(), inRes);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), outRes);
        }

        // Switches the window to the target state as the animation starts; the end listener
        // applies the same state again after flipping curFullScreen.
        setStatusBarFullTransparent(!curFullScreen);
        animation.setDuration(300);
        // fillAfter keeps the bars at their final offset, since the views are never made GONE.
        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Until this runs, curFullScreen still holds the old state, so a tap during the
                // animation picks the same direction again.
                curFullScreen = !curFullScreen;
                setStatusBarFullTransparent(curFullScreen);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Back always finishes with RESULT_CANCELED but still attaches the current selection and
        // isOrigin; returning true consumes the event.
        finishAndGoBack(Activity.RESULT_CANCELED);
        return true;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndGoBack(Activity.RESULT_CANCELED);
            }
        });

        findViewById(R.id.btn_send_image_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send finishes with RESULT_OK, carrying the same data as a cancel.
                finishAndGoBack(Activity.RESULT_OK);
            }
        });
        findViewById(R.id.image_edit_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback reads selectPosition again when it fires, and stores the edited
                // file there as a new selected entry.
                final SelectedFileModel selectedFileModel = fileModels.get(selectPosition);
                ModuleApiManager.getDiskApi().startImageEditActivity(getBaseActivity(), selectedFileModel.getFileModel().getFile(), new Method.Action1<File>() {
                    @Override
                    public void invoke(File file) {
                        fileModels.set(selectPosition, new SelectedFileModel(FileModel.loadFile(file), true));
                        // Both adapters are notified; the pager rebuilds every page because
                        // getItemPosition returns POSITION_NONE, so the edited image appears.
                        updatePositionSelectState();
                        recyclerView.getAdapter().notifyDataSetChanged();
                        pageAdapter.notifyDataSetChanged();
                    }
                }, null);
            }
        });
        findViewById(R.id.image_edit_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning original on also selects the current file; turning it off leaves the
                // selection unchanged.
                isOrigin = !isOrigin;
                checkedImageView.setChecked(isOrigin);
                SelectedFileModel selectedFileModel = fileModels.get(selectPosition);
                if (isOrigin && !selectedFileModel.isSelected) {
                    selectedFileModel.isSelected = true;
                }
                updatePositionSelectState();
                if(recyclerViewRoot.getVisibility() == View.VISIBLE) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
        ((ViewGroup)positionTextView.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge area toggles selection of the current file only when counts are shown.
                if(!showMaxCount){
                    return;
                }
                SelectedFileModel selectedFileModel = fileModels.get(selectPosition);
                selectedFileModel.setSelected(!selectedFileModel.isSelected);
                updatePositionSelectState();
                // The strip is rebound after a 100ms delay rather than at once.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(recyclerViewRoot.getVisibility() == View.VISIBLE) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                },100);
            }
        });
    }

    /**
     * With nothing selected, the current file alone is returned, so the result list has one entry
     * whenever fileModels is non-empty; otherwise the selected files are returned in list order.
     */
    private void finishAndGoBack(int resultCode) {
        Intent data = new Intent();
        data.putExtra("isOrigin", isOrigin);
        int selectedCount = getSelectedCount();
        ArrayList<FileModel> list = new ArrayList<>();
        if(selectedCount <= 0){
            list.add(fileModels.get(selectPosition).getFileModel());
        }else {
            for (SelectedFileModel selectedFileModel : fileModels) {
                if (selectedFileModel.isSelected) {
                    list.add(selectedFileModel.getFileModel());
                }
            }
        }
        data.putExtra("fileModels", list);
        setResult(resultCode, data);
        finish();
    }

    /**
     * Builds one page per entry: a video player inside a FrameLayout for fileType 2, and a
     * zoomable PhotoView for anything else.
     */
    private class ImagePageAdapter extends PagerAdapter {
        private int mChildCount = 0;
        @Override
        public void notifyDataSetChanged() {
            // Resets mChildCount from the list size before the base class asks each page for its
            // position.
            mChildCount = fileModels.size();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FileModel fileModel = fileModels.get(position).getFileModel();
            View view;
            if (fileModel.getFileType() == 2) {
                // Play, end and pause each toggle the bars through doFullScreenChange.
                FrameLayout frameLayout = new FrameLayout(getActivity());
                MyVideoView videoView = new MyVideoView(getActivity());
                videoView.setOnVideoViewPlayStateChangeListener(new MyVideoView.OnVideoViewPlayStateChangeListener() {
                    @Override
                    public void onPlay() {
                        doFullScreenChange();
                    }

                    @Override
                    public void onPlayEnd() {
                        doFullScreenChange();
                    }

                    @Override
                    public void onPlayPause() {
                        doFullScreenChange();
                    }
                });
                videoView.setOnVideoViewListener(new MyVideoView.OnVideoViewListener() {
                    @Override
                    public void onShowController(MyVideoView myVideoView) {
                    }

                    @Override
                    public void onHideController(MyVideoView myVideoView) {
                    }
                });
                // Every player gets the same id, R.id.video_view.
                videoView.setId(R.id.video_view);
                videoView.init(fileModel);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                flp.gravity = Gravity.CENTER;
                videoView.setLayoutParams(flp);
                frameLayout.addView(videoView);
                container.addView(frameLayout);
                view = frameLayout;
            } else {
                PhotoView imageView = new PhotoView(getContext());
                // Starts each image unzoomed and fitted to the page.
                imageView.setScale(1);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(fileModel.getFile().getAbsolutePath()), imageView);
                imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        // A tap on the photo shows or hides the bars.
                        doFullScreenChange();
                    }
                });
                // Tags the view with its File.
                imageView.setTag(fileModel.getFile());
                container.addView(imageView);
                view = imageView;
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            if (fileModels.size() > 0) {
                mChildCount--;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                // Pages are removed only when the key is a View, which is always true for keys
                // made by instantiateItem.
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            // Reads the live list size, so it always matches the strip's getItemCount.
            return fileModels.size();
        }
    }

    /**
     * Pairs a FileModel with its selected flag; the outer class reads and writes isSelected
     * directly as well as through its accessors.
     */
    private class SelectedFileModel {
        private FileModel fileModel;
        private boolean isSelected;

        public SelectedFileModel(FileModel fileModel, boolean isSelected) {
            this.fileModel = fileModel;
            this.isSelected = isSelected;
        }

        public FileModel getFileModel() {
            return fileModel;
        }

        public void setFileModel(FileModel fileModel) {
            this.fileModel = fileModel;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * When isOrigin is on, shows the summed size of the selected files. Example: selected files of
     * 1,000,000 and 500,000 bytes pass 1,500,000 to FileUtil.getFileSize, and the result is shown
     * in parentheses.
     */
    private void updateOriginImageSize() {
        if(!isOrigin || fileModels == null || fileModels.isEmpty()){
            originSizeTextView.setVisibility(View.INVISIBLE);
            return;
        }
        originSizeTextView.setVisibility(View.VISIBLE);
        long totalSize = 0;
        for (SelectedFileModel selectedFileModel : fileModels) {
            FileModel fileModel = selectedFileModel.getFileModel();
            if (selectedFileModel.isSelected) {
                totalSize += fileModel.getFileSize();
            }
        }
        if(getSelectedCount() > 0){
            originSizeTextView.setVisibility(View.VISIBLE);
            originSizeTextView.setText("(" + FileUtil.getFileSize(totalSize) + ")");
        }else{
            originSizeTextView.setVisibility(View.INVISIBLE);
            // Unchecks original once the last selection is removed, so the result never reports
            // original with an empty selection.
            if(isOrigin){
                isOrigin = false;
                checkedImageView.setChecked(isOrigin);
            }
        }
    }

    // 沉浸式状态栏
    protected void setStatusBarFullTransparent(boolean isFullScreen) {
        // On API 21+ the content is laid out behind a transparent status bar, and FLAG_FULLSCREEN
        // is added or cleared to hide or show that bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置系统UI元素的可见性
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 全透明实现
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (isFullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            window.setStatusBarColor(Color.TRANSPARENT);// 设置状态栏颜色 全透明
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//如果API大于19小于21，使用窗口应用
            Window window = getActivity().getWindow();
            // 状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // 半透明转沉浸式状态栏
    protected void setHalfTransparent() {
        // Unlike setStatusBarFullTransparent, this adds FLAG_TRANSLUCENT_STATUS on API 21+ too, so
        // the system keeps a translucent status bar over the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);// 将内容呈现在状态栏后面
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 状态栏透明
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//如果API大于19小于21，使用窗口应用
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 状态栏透明
        }
    }
}
