/*
 * Shows a swipeable full-screen pager of files, where entries of file type 2 become video players
 * and every other entry becomes an image page that loads a thumbnail or the full file in the
 * background. initData pops the file list handed over through the static fileDataStack and reads
 * display options from the launching intent. initViews builds the pager and ImagePagerAdapter, and
 * initListeners wires the close, option, show-all and delete buttons. Page changes flow from the
 * pager listener into the adapter, which keeps currIndex, the page counter and the video players
 * in step. A broadcast receiver queues withdrawn messages, and handleCancelMsg closes the browser
 * when the shown file belongs to one of them, deferring the check while the user drags.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.animate.AnimationUtil;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.FileOptionSheet;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.ProgressListener;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.BaseImageView;
import com.quaviro.sled.view.BaseViewPager;
import com.quaviro.sled.view.MyVideoView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.extension.ThumbObject;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

public class ImageBrowserFragment extends CMBaseFragment {
    public static final String TALK_WITH_ID = "talkWithId";

    public static final String TALK_WITH_TYPE = "talkWithType";

    /**
     * Hand-off channel for the file list: initData pops the top list when the browser starts, so
     * each pushed list is consumed by one browser, and an empty stack leaves the browser with an
     * empty list.
     */
    public static Stack<List<FileModel>> fileDataStack = new Stack<>();

    protected ImagePagerAdapter adapter;

    protected View closeView;

    protected TextView headTitle;

    protected View tipView;

    protected View icOperateView;

    protected View showAllImageView;

    protected View delView;

    protected boolean deleteEnable;

    protected BaseViewPager viewPager;

    protected List<FileModel> dataList;

    /**
     * Index of the page treated as current; it starts from the intent's "currIndex" extra,
     * setPrimaryItem keeps it in step with the pager, and imageOperate reads it to pick the file
     * for the option sheet.
     */
    protected int currIndex;

    /**
     * Last state reported by onPageScrollStateChanged; the cancel receiver reads it to avoid
     * closing the browser in the middle of a drag.
     */
    protected int scrollState;

    /**
     * Requested thumbnail size, passed both as the ThumbObject cache key and to FileStorageClient
     * when a thumbnail has to be downloaded.
     */
    protected int thumbImageHeight = 1280;

    protected int thumbImageWidth = 720;

    protected boolean readOnly;

    /**
     * Stays true until the pager first reports a primary item; while true, getView autoplays the
     * video on the starting page and onChangeIndex leaves the players alone.
     */
    protected boolean videoFirstStartFlag = true;

    /**
     * Applies only to that first autoplay, set on the starting page's video before play() is
     * called.
     */
    protected boolean videoMuteOnFirstPlay = false;

    protected boolean isCollectEnable;

    /**
     * Withdrawn messages received by broadcast; handleCancelMsg compares each of them against the
     * files in dataList.
     */
    protected List<DMessageModel> cancelMsgList = new ArrayList<>();

    protected String talkWithId;

    /**
     * -1 means no conversation type was supplied, which makes canShowImageRes return false.
     */
    protected int talkWithType = -1;

    private boolean isFromVideoPicMain = false;

    /**
     * Queues every reported message, and handles the queue at once unless a drag is in progress;
     * in that case onPageScrollStateChanged handles it when the pager settles or goes idle.
     */
    protected BroadcastReceiver onCancelMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return ;
            }
            DMessageModel msgModel = (DMessageModel) intent.getSerializableExtra("msg");
            cancelMsgList.add(msgModel);
            if(scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                handleCancelMsg();
            }
        }
    };

    /**
     * Mirrors the video controller's visibility on the close button, but only when the reporting
     * player belongs to the page being shown, so players on neighbouring pages cannot toggle it;
     * the check compares object identity.
     */
    protected MyVideoView.OnVideoViewListener onVideoViewListener = new MyVideoView.OnVideoViewListener() {
        @Override
        public void onShowController(MyVideoView view) {
            if (view.getFileModel() == dataList.get(viewPager.getCurrentItem()))
                closeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideController(MyVideoView view) {
            if (view.getFileModel() == dataList.get(viewPager.getCurrentItem()))
                closeView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Fades out the page counter; showPageInfo schedules it one second after each counter update.
     */
    protected Runnable hidePageInfo = new Runnable() {
        @Override
        public void run() {
            AnimationUtil.hide(headTitle, 200, null);
        }
    };

    /**
     * Clears any locked orientation so the browser can rotate, then reads the intent options and
     * file list before returning the inflated layout.
     */
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Resources resources = getActivity2().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.orientation = Configuration.ORIENTATION_UNDEFINED;
        configuration.setTo(configuration);
        initData();
        return inflater.inflate(R.layout.activity_image_browser, null);
    }

    /**
     * After rotation, when the current entry's file type is 1, every page is rebuilt through
     * notifyDataSetChanged; the bounds checks cover an empty list or an index past its end.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(dataList != null && !dataList.isEmpty() && viewPager != null && viewPager.getCurrentItem() < dataList.size()) {
            FileModel fileModel = dataList.get(viewPager.getCurrentItem());
            if(fileModel != null && fileModel.getFileType() == 1) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Defaults when extras are absent: first page, editable, no delete button, collect enabled and
     * unmuted first play.
     */
    protected void initData(){
        Intent intent = getIntent();
        currIndex = intent.getIntExtra("currIndex", 0);
        readOnly = intent.getBooleanExtra("readOnly", false);
        deleteEnable = intent.getBooleanExtra("deleteEnable", false);
        isCollectEnable = intent.getBooleanExtra("isCollectEnable", true);
        videoMuteOnFirstPlay = intent.getBooleanExtra("videoMuteOnFirstPlay", false);
        isFromVideoPicMain = intent.getBooleanExtra("isFromVideoPicMain", false);
        talkWithId = intent.getStringExtra(TALK_WITH_ID);
        talkWithType = intent.getIntExtra(TALK_WITH_TYPE, -1);
        // The size check is needed because Stack.pop throws EmptyStackException on an empty stack.
        if(fileDataStack.size() > 0)
            dataList = fileDataStack.pop();
        // Falls back to an empty list so getCount and the other readers of dataList never see
        // null.
        if(dataList == null){
            dataList = new ArrayList<>();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showPageInfo(currIndex);
        // readOnly hides the option and show-all buttons here, but the show-all visibility is set
        // again below from canShowImageRes, so the conversation check decides its final state.
        icOperateView.setVisibility(readOnly ? View.INVISIBLE : View.VISIBLE);
        showAllImageView.setVisibility(readOnly ? View.INVISIBLE : View.VISIBLE);
        delView.setVisibility(deleteEnable ? View.VISIBLE : View.INVISIBLE);

        IntentFilter intentFilter = new IntentFilter(CommonStatic.ACTION_CANCEL_MESSAGE);
        // Registration happens only after the views exist, because handling a withdrawn message
        // reads the pager's current item.
        registerReceiver(onCancelMsgReceiver, intentFilter);
        if(canShowImageRes()) {
            showAllImageView.setVisibility(View.VISIBLE);
        } else {
            showAllImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        closeView = findViewById(R.id.close_view);
        headTitle = (TextView) findViewById(R.id.current_number);
        // Starts hidden; showPageInfo fades it in and hidePageInfo fades it out.
        headTitle.setVisibility(View.INVISIBLE);
        tipView = findViewById(R.id.tip_view);
        icOperateView = findViewById(R.id.ic_operate_view);
        delView = findViewById(R.id.del_view);
        viewPager = (BaseViewPager) findViewById(R.id.view_pager);
        tipView.setVisibility(View.INVISIBLE);
        // The adapter is created here and kept in the field so that rotation, destruction and page
        // changes can reach it.
        viewPager.setAdapter(adapter = new ImagePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Routes through the adapter so the counter, close button, tip and video resets
                // are all handled in one place.
                adapter.onChangeIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // Messages that arrived during a drag are handled once the finger lifts, when the
                // pager is settling or idle.
                if(state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
                    handleCancelMsg();
                }
            }
        });
        // Jumps to the page chosen by the caller.
        viewPager.setCurrentItem(currIndex);
        dataList.size();
        showAllImageView = findViewById(R.id.show_all_image);
    }

    /**
     * True only when a conversation id is present and its type is the org, group or private
     * conversation constant.
     */
    private boolean canShowImageRes() {
        if(!TextUtils.isEmpty(talkWithId) && talkWithType != -1) {
            return talkWithType == DChatConversationModel.TALK_WITH_TYPE_ORG || talkWithType == DChatConversationModel.TALK_WITH_TYPE_GROUP || talkWithType == DChatConversationModel.TALK_WITH_TYPE_PRIVATE;
        }
        return false;
    }

    /**
     * Shows a one-based counter, so position 2 of 5 entries reads "3/5". Removing the pending hide
     * before posting it again restarts the one-second timer, which keeps the counter visible
     * during quick swipes.
     */
    public void showPageInfo(int position){
        int size = dataList.size();
        BaseApplication.uiHandler.removeCallbacks(hidePageInfo);
        BaseApplication.uiHandler.postDelayed(hidePageInfo, 1000);
        headTitle.setText((position + 1) + "/" + size);
        AnimationUtil.show(headTitle, 200, null);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        icOperateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageOperate();
            }
        });

        // Does nothing without a usable conversation. When opened from the video and picture
        // overview, finishing returns to it; otherwise the conversation's media list is opened and
        // this browser closes.
        showAllImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!canShowImageRes()) {
                    return;
                }
                if (isFromVideoPicMain) {
                    finish();
                } else {
                    Intent intent = ModuleApiManager.getMsgCenterApi().generaChatImageAndVideoResourcesIntent(getContext(),talkWithType, talkWithId);
                    startActivity(intent);
                    finish();
                }
            }
        });

        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting the last remaining entry empties the list and closes the browser;
                // otherwise the current entry is removed and the pager and counter are refreshed.
                if (dataList.size() == 1) {
                    dataList.clear();
                    viewPager.getAdapter().notifyDataSetChanged();
                    finish();
                } else {
                    dataList.remove(viewPager.getCurrentItem());
                    viewPager.getAdapter().notifyDataSetChanged();
                    showPageInfo(viewPager.getCurrentItem());
                }
            }
        });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    /**
     * Relies on currIndex, which setPrimaryItem keeps matched to the visible page, and shows the
     * option sheet for that file with the collect option taken from the intent.
     */
    protected void imageOperate(){
        FileModel fileModel = dataList.get(currIndex);

        FileOptionSheet fileOptionSheet = new FileOptionSheet(getBaseActivity(), fileModel);
        fileOptionSheet.setCollectEnable(isCollectEnable);
        fileOptionSheet.show();
    }

    /**
     * Closes only when a withdrawn message matches the file on the current page, comparing message
     * id with the file's inline message id and its list index with the current item, and shows the
     * message's keyword as a long toast. Matches on other pages leave the browser open.
     */
    protected void handleCancelMsg() {
        if(cancelMsgList.isEmpty()) {
            return ;
        }
        for(DMessageModel msg : cancelMsgList) {
            for(FileModel fileModel : dataList) {
                if(msg.getMsgId().equals(fileModel.getInlineMsgId()) && viewPager.getCurrentItem() == dataList.indexOf(fileModel)) {
                    BaseApplication.Instance.postToast(msg.getKeyword(), Toast.LENGTH_LONG);
                    finish();
                    // Returning right after finish keeps one toast and one finish call even when
                    // several queued messages match.
                    return ;
                }

            }
        }
    }

    /**
     * Stops the players through the video library's manager, then cancels pending image loads on
     * the pages still attached to the pager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.releaseVideos();
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            adapter.disposeLoad(viewPager.getChildAt(i));
        }
    }

    /**
     * Builds one page per dataList entry and keeps a list of the video views on instantiated pages
     * so they can be reset on page changes.
     */
    class ImagePagerAdapter extends PagerAdapter {
        static final int PORTRAIT = 0;

        static final int LANDSCAPE = 1;

        static final int NORMAL = 2;

        /**
         * The primary page view; together with currIndex it lets setPrimaryItem skip the repeated
         * calls the pager makes for the same page.
         */
        protected View currView;

        protected List<MyVideoView> videoViewList = new ArrayList<>();

        /**
         * Number of getItemPosition calls that must still answer POSITION_NONE after a refresh;
         * notifyDataSetChanged sets it to the page count so existing pages are rebuilt.
         */
        private int mChildCount = 0;

        private float mScale = -1.0f;

        public void setScaleType(int screen) {
            mScale = screen;
        }

        @Override
        public void notifyDataSetChanged() {
            // 这个方法在getItemPosition返回POSITION_NONE的情况下才会生效
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * Example: after a delete leaves 4 entries, mChildCount is 4, so the next 4 calls return
         * POSITION_NONE and each page is destroyed and rebuilt once; later calls fall back to the
         * default answer.
         */
        @Override
        public int getItemPosition(Object object) {
            // 不要每次进来都刷新. 返回POSITION_UNCHANGED. mChildCount代表需要刷新的次数
            if (mChildCount > 0) {
                mChildCount--;
                // 刷新view
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // Reads dataList live, so any change to the list must be followed by
            // notifyDataSetChanged, as the delete button does.
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, because instantiateItem returns the view.
            return view.equals(object);
        }

        /**
         * Untracks the page's video view and cancels its image load before detaching it, so later
         * resets and callbacks do not reach a removed page.
         */
        @Override
        public void destroyItem(ViewGroup collection, int position, Object viewObj) {
            View view = (View) viewObj;
            View videoView = view.findViewById(R.id.video_view);
            if (videoView instanceof MyVideoView) {
                videoViewList.remove(videoView);
            }
            disposeLoad(view);
            collection.removeView(view);
        }

        /**
         * Image pages keep their load subscription as the tag of the photo wrapper; video pages
         * are not BaseImageView, so nothing is disposed for them.
         */
        private void disposeLoad(View view) {
            if (view instanceof BaseImageView) {
                Object tag = ((BaseImageView) view).getPhotoViewWrapper().getTag();
                if (tag instanceof DisposableObserver) {
                    ((DisposableObserver) tag).dispose();
                }
            }
        }

        /**
         * The first call for a new position stores the page and index and clears
         * videoFirstStartFlag, so autoplay can only ever happen on the starting page.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (currIndex == position && currView != null) {
                return;
            }
            currView = (View)object;
            currIndex = position;
            videoFirstStartFlag = false;
        }

        /**
         * Once the first start is over, every tracked player is released and reset, so a video
         * scrolled away from stops; the close button and tip are hidden and the counter is shown
         * again.
         */
        public void onChangeIndex(int position) {
            closeView.setVisibility(View.INVISIBLE);
            showPageInfo(position);
            tipView.setVisibility(View.INVISIBLE);
            if(!videoFirstStartFlag) {
                for (MyVideoView videoView : videoViewList) {
                    videoView.release();
                    videoView.reset();
                }
            }
        }

        public void releaseVideos(){
            GSYVideoManager.releaseAllVideos();
        }

        /**
         * Video views are registered here and removed in destroyItem, so videoViewList holds only
         * players on attached pages.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View convertView = getView(position);
            collection.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View videoView = convertView.findViewById(R.id.video_view);
            if (videoView instanceof MyVideoView)
                videoViewList.add((MyVideoView)videoView);
            return convertView;
        }

        protected View getView(int position) {
            final FileModel fileModel = dataList.get(position);

            // File type 2 gets a video page inside a FrameLayout; every other type gets an image
            // page.
            if(fileModel.getFileType() == 2){
                final FrameLayout frameLayout = new FrameLayout(getActivity());
                final MyVideoView videoView = new MyVideoView(getActivity());
                videoView.setOnVideoViewListener(onVideoViewListener);
                videoView.setId(R.id.video_view);
                videoView.init(fileModel);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                flp.gravity = Gravity.CENTER;
                videoView.setLayoutParams(flp);
                frameLayout.addView(videoView);

                // Autoplays only the starting page before the first primary-item report. The tip
                // is placed 500 ms later, which gives layout time to run so getBottom gives the
                // video's position; it sits 20 dp below the video and fades in over 2000 ms.
                if(videoFirstStartFlag && position == currIndex){
                    videoView.setMute(videoMuteOnFirstPlay);
                    videoView.play();

                    tipView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FrameLayout.LayoutParams tipViewLp = (FrameLayout.LayoutParams) tipView.getLayoutParams();
                            tipViewLp.setMargins(tipViewLp.leftMargin, videoView.getBottom() + UnitConverter.dip2px(20), tipViewLp.rightMargin, tipViewLp.bottomMargin);
                            tipView.setLayoutParams(tipViewLp);
                            AnimationUtil.show(tipView, 2000, null);
                        }
                    }, 500);
                }
                if(!readOnly) {
                    videoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            imageOperate();
                            return true;
                        }
                    });
                }
                // Tapping the frame around the video closes the browser.
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                return frameLayout;
            }else {
                //等布局完成、视图有了宽高后再加载图片
                final BaseImageView convertView = new BaseImageView(getActivity());
                // Disposes any earlier load on this page first, so a retry never runs two loads
                // into the same view.
                Runnable loadImageRunnable = new Runnable() {
                    @Override
                    public void run() {
                        disposeLoad(convertView);
                        ProgressListener progressListener = new ProgressListener() {
                            // Byte count and time of the last speed sample; prevTime -1 means no
                            // sample has been taken yet.
                            long prev = 0;
                            long prevTime = -1;

                            @Override
                            public void onProgress(final long transferred, long total) {//获取图片异步，故判断是否刷新UI
                                // Example: 300 of 1200 transferred gives 25 percent.
                                final int percent = (int)((100 * transferred) / total);
                                long dist = 0;
                                // The first callback only records the time. Later, once more than
                                // 200 ms have passed, speed is the growth since the last sample
                                // per second: 50,000 more over 250 ms gives 200,000. Within 200 ms
                                // the speed is 0 and the shown speed is left unchanged.
                                if(prevTime != -1) {
                                    dist = System.currentTimeMillis() - prevTime;
                                    if(dist > 200) {
                                        dist = (transferred - prev) * 1000 / dist;
                                        prev = transferred;
                                        prevTime = System.currentTimeMillis();
                                    } else {
                                        dist = 0;
                                    }
                                }
                                if(prevTime == -1) {
                                    prevTime = System.currentTimeMillis();
                                }
                                final long finalDist = dist;
                                // Progress callbacks come from the download on the io scheduler,
                                // so the progress bar and speed are updated on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        convertView.getProgressBar().setProgress(percent);
                                        if(finalDist > 0) {
                                            convertView.setSpeed(finalDist);
                                        }
                                    }
                                });
                            }
                        };
                        // Set to true by the load when the original is already on disk, which
                        // keeps the view-original button hidden.
                        final OObject<Boolean> isOrginResult = new OObject<Boolean>(false);
                        convertView.beginDownload();
                        DisposableObserver<String> loadSub;
                        // GIF files skip the thumbnail and load the full file; an empty extension
                        // still takes the thumbnail path.
                        createImageLoadObservable(fileModel, (TextUtils.isEmpty(fileModel.getExtension()) || !fileModel.getExtension().equalsIgnoreCase("gif")), isOrginResult, progressListener)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(loadSub = new DisposableObserver<String>() {
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        failLoadImageView(convertView, e);
                                    }

                                    @Override
                                    public void onNext(String filePath) {
                                        //圖片載入成功，設置圖片
                                        successLoadImageView(convertView, filePath);
                                        File imageFile = new File(filePath);
                                        //isOrginResult为false(为true代表本地有下载过高清图)，且fileSize未知或与文件实际长度相差超过1kb时，显示查看原图
                                        if(!isOrginResult.get() && (fileModel.getFileSize() <= 0 || Math.abs(imageFile.length() - fileModel.getFileSize()) > 1024)) {
                                            String viewOrigin = UITools.getString(R.string.view_original_image);
                                            // The size suffix is added only when the file size is
                                            // known.
                                            if(fileModel.getFileSize() > 0) {
                                                viewOrigin += " (" + FileUtil.getFileSize(fileModel.getFileSize()) + ")";
                                            }
                                            ((View) convertView.getOriginView().getParent()).setVisibility(View.VISIBLE);
                                            convertView.getOriginView().setText(viewOrigin);

                                        } else {
                                            ((View) convertView.getOriginView().getParent()).setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                        // Stored so that disposeLoad can cancel this load when the page is
                        // destroyed or reloaded.
                        convertView.getPhotoViewWrapper().setTag(loadSub);
                        // Viewing the original runs a full-file load with no result flag and the
                        // same progress listener, then hides the view-original overlay on success.
                        convertView.getOriginView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                convertView.beginDownload();
                                DisposableObserver<String> loadSub;
                                createImageLoadObservable(fileModel, false, null, progressListener)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(loadSub = new DisposableObserver<String>() {
                                            @Override
                                            public void onComplete() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                failLoadImageView(convertView, e);
                                            }

                                            @Override
                                            public void onNext(String filePath) {
                                                //圖片載入成功，設置圖片
                                                successLoadImageView(convertView, filePath);
                                                //查看原圖遮罩去除
                                                ((View) convertView.getOriginView().getParent()).setVisibility(View.INVISIBLE);
                                            }
                                        });
                                // Replaces the stored subscription so later disposal cancels the
                                // full-file load.
                                convertView.getPhotoViewWrapper().setTag(loadSub);
                            }
                        });
                    }
                };
                // The listener removes itself on the first layout pass, so the load runs once
                // rather than on every later layout.
                convertView.getPhotoViewWrapper().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        convertView.getPhotoViewWrapper().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        loadImageRunnable.run();
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                // Retry hides the close button and the error, then reruns the whole load, which
                // first disposes the previous one.
                convertView.getErrorLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeView.setVisibility(View.INVISIBLE);
                        convertView.hideError();
                        loadImageRunnable.run();
                    }
                });

                if(!readOnly) {
                    convertView.getPhotoViewWrapper().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            imageOperate();
                            return true;
                        }
                    });
                }
                return convertView;
            }
        }

        /**
         * Sets the file on the page after an 80 ms delay on the root view's queue, not directly
         * inside the subscriber callback.
         */
        protected void successLoadImageView(final BaseImageView convertView, final String filePath) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    convertView.setImageFile(filePath);
                }
            }, 80);
        }

        /**
         * Marks the page as failed, shows the formatted error with the retry text as fallback, and
         * reveals the close button so the user can leave.
         */
        protected void failLoadImageView(BaseImageView convertView, Throwable e) {
            convertView.setLoadSuccess(false);
            convertView.showError(CustomException.formatMessage(e, UITools.getString(R.string.loading_failed_please_click_retry)));
            closeView.setVisibility(View.VISIBLE);
        }

        /**
         * Deferred so all file checks and downloads happen at subscription time on the
         * subscriber's io thread; the stream emits one local file path or one error.
         */
        protected Observable<String> createImageLoadObservable(final FileModel fileModel, final boolean loadThumbImage, final OObject<Boolean> isOrginResult, final ProgressListener progressListener) {
            return Observable.defer(new Callable<ObservableSource<? extends String>>() {
                @Override
                public ObservableSource<? extends String> call() throws Exception {
                    try {
                        // The source is the file path, or the disk id when the path is empty; a
                        // located type of 1 is wrapped as a file URI, which is then read directly
                        // from disk while other URIs map to the image loader's cache file.
                        String url = fileModel.getFilePath();
                        if (TextUtils.isEmpty(url)) {
                            url = fileModel.getDiskId();
                        }
                        url = fileModel.getLocatedType() == 1 ? ImageDownloader.Scheme.FILE.wrap(url) : url;
                        File imageFile = null;
                        if (ImageDownloader.Scheme.ofUri(url).equals(ImageDownloader.Scheme.FILE)) {
                            imageFile = new File(ImageDownloader.Scheme.FILE.crop(url));
                        } else {
                            imageFile = BGImageLoader.getInstance().getFile(url);
                        }
                        // A zero-length file is deleted so that it is treated as missing and
                        // fetched again.
                        if (imageFile.exists() && imageFile.length() == 0) {//为0的文件直接删除
                            imageFile.delete();
                        }
                        if (!imageFile.exists()) {//如果原图不存在，则下载
                            // A leftover .tmp next to the target is replaced with an empty file
                            // before downloading.
                            File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
                            if (tmpFile.exists()) {//如果原图有对应的.tmp文件，则说明图片未下载完成。
                                tmpFile.delete();//删除无用的文件、
                                tmpFile.createNewFile();//并重新创建
                            }
                            // Drops the loader's entry for the URL before a fresh download.
                            BGImageLoader.getInstance().remove(url);
                            // Thumbnail mode uses the thumbnail path or falls back to the full
                            // URL; a local thumbnail is read directly, and a remote one is cached
                            // under the 1280x720 size key and downloaded only when missing.
                            if (loadThumbImage) {
                                String thumbUrl = fileModel.getThumbPath();
                                thumbUrl = !TextUtils.isEmpty(thumbUrl) ? thumbUrl : url;
                                if (ImageDownloader.Scheme.ofUri(thumbUrl).equals(ImageDownloader.Scheme.FILE)) {
                                    imageFile = new File(ImageDownloader.Scheme.FILE.crop(thumbUrl));
                                } else {
                                    ThumbObject thumbObject = new ThumbObject(thumbImageHeight, thumbImageWidth);
                                    imageFile = BGImageLoader.getInstance().getFile(thumbUrl, thumbObject);
                                }
                                if (!imageFile.exists()) {
                                    FileStorageClient.getInstance().getFile(thumbUrl, imageFile.getAbsolutePath(), thumbImageHeight, thumbImageWidth, progressListener);
                                }
                            } else {
                                // Full mode downloads the original into the loader's cache path
                                // for the URL.
                                FileStorageClient.getInstance().getFile(url, imageFile.getAbsolutePath(), progressListener);
                            }
                        } else {//如果原图已存在
                            //已下載過原圖，就不顯示查看原圖。
                            if (isOrginResult != null)
                                isOrginResult.set(true);
                        }

                        //防止出现不存在或0byte的文件
                        if (!imageFile.exists() || imageFile.length() == 0) {
                            // The bad file is deleted before the error, so a retry starts from a
                            // missing file instead of an empty one.
                            imageFile.delete();
                            throw new CustomException(R.string.load_incomplete_please_click_retry);
                        }
                        return Observable.just(imageFile.getAbsolutePath());

                    } catch (Throwable e) {
                        // Every failure becomes an error event, so the subscriber's onError shows
                        // the retry UI instead of the stream failing unhandled.
                        e.printStackTrace();
                        return Observable.error(e);
                    }
                }
            });
        }
    }
}
