/*
 * Builds the chat expression panel: a horizontal strip of tabs above a ViewPager, where tab and
 * page 0 hold a built-in ExpressionsLayout and each later index holds one downloaded emoji package
 * shown as a grid. Packages are read from the local ActiveAndroid tables on a background thread.
 * When that read completes, the server is asked for package details, at most once every 12 hours
 * per user, and a successful reply replaces the stored rows and rebuilds both adapters. Selecting
 * a tab or swiping a page goes through scrollToPosition, which keeps the strip, the pager and the
 * highlight in step. Long-pressing a grid item shows a preview popup that lasts until the finger
 * lifts.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.TimeDataResult;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DEmojiPackageItemModel;
import com.quaviro.sled.model.DEmojiPackageModel;
import com.quaviro.sled.model.message.EmojiMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * The tab adapter and the page adapter use the same indexing: index 0 is the built-in expressions
 * page and index i ≥ 1 is emojiPackageModels.get(i - 1). Any change to one mapping must be made in
 * the other.
 */
public class MultiExpressionsLayout extends FrameLayout {
    private static final String TAG = "MultiExpressionsLayout";
    private ExpressionsLayout expressionsLayout;
    private RecyclerView recyclerView;
    private EmojiPackageListAdapter emojiPackageListAdapter;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Index of the highlighted tab. 0 means the built-in page, and onBindViewHolder compares each
     * bound position against it to pick the background.
     */
    private int recyclerViewSelectedPosition = 0;
    /**
     * Package behind the selected tab, or null while the built-in tab (index 0) is selected.
     */
    private DEmojiPackageModel currentEmojiPackageModel;

    /**
     * At most one preview popup is kept here. Opening a new one dismisses the old one, and a touch
     * that lifts over a grid item dismisses it.
     */
    private PopupWindow popupWindow;
    private ViewPager viewPager;
    private ExpressionsLayout.SimpleOnFaceClickListener onFaceClickListener;
    /**
     * Holds the pending server request so handleRemoteData can cancel it before it starts another
     * one.
     */
    private Disposable getEmojiPackageDetailsDisposable;

    /**
     * Every constructor runs the same initialize, so the panel is built the same way whether it is
     * created in code or inflated from XML.
     */
    public MultiExpressionsLayout(Context context) {
        super(context);
        initialize(context);
    }

    public MultiExpressionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MultiExpressionsLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public MultiExpressionsLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * The local read runs first and the remote check runs in its completion callback, so stored
     * packages are shown before any network work starts. If the read fails, the empty onError
     * means neither callback runs and no remote check is made.
     */
    public void show(Context context) {
        queryDBData(new Method.Action1<List<DEmojiPackageModel>>() {
            @Override
            public void invoke(List<DEmojiPackageModel> emojiPackageModels) {
                if (emojiPackageModels == null || emojiPackageModels.isEmpty()) {
                    return;
                }
                // Adapters are rebuilt from the database only while one of them still holds just
                // the built-in entry (count 1). After that, a later call to show leaves the
                // current tabs, selection and pages alone. New data arrives only through
                // handleEmojiResponse.
                if (emojiPackageListAdapter.getItemCount() <= 1 ||
                        viewPagerAdapter.getCount() <= 1
                ) {
                    updateAdapter(emojiPackageModels);
                }

            }
        }, new Method.Action() {
            @Override
            public void invoke() {
                // Runs after the database result has been delivered. The context is passed on
                // because handleRemoteData needs it for the per-user timestamp.
                handleRemoteData(context);
            }
        });
    }

    private int getCurrentEmojiPackageIndex(List<DEmojiPackageModel> emojiPackageModels) {
        if (currentEmojiPackageModel == null)
            return -1;
        if (emojiPackageModels == null || emojiPackageModels.isEmpty())
            return -1;
        for (int i = 0; i < emojiPackageModels.size(); i++) {
            DEmojiPackageModel emojiPackageModel = emojiPackageModels.get(i);
            if (emojiPackageModel.getPackageId().equals(currentEmojiPackageModel.getPackageId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates new adapters instead of updating the old ones, so the tab selection is reset to 0.
     * Both adapters end up holding the same list instance. GIF files are then fetched in the
     * background so that later grid and popup views can use the local copies.
     */
    private void updateAdapter(List<DEmojiPackageModel> emojiPackageModels) {
        initRecyclerView(getContext());
        emojiPackageListAdapter.setEmojiPackageModels(emojiPackageModels);
        initViewPageAdapter(emojiPackageModels);

        downloadGifEmojiFileAsync(emojiPackageModels);
    }

    /**
     * Downloads run on the io scheduler. The observer only logs on completion, so errors never
     * reach the UI.
     */
    private void downloadGifEmojiFileAsync(final List<DEmojiPackageModel> emojiPackageModels) {
        if (emojiPackageModels == null || emojiPackageModels.isEmpty())
            return;
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                downloadGifEmojiFile(emojiPackageModels);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        LogPrint.debug("");
                    }
                });
    }

    /**
     * Visits every item of every package in order and skips packages with no items. Each item's
     * download sits in its own try/catch, so one failing file does not stop the items after it.
     */
    private void downloadGifEmojiFile(List<DEmojiPackageModel> packageModels) {
        if (packageModels == null || packageModels.isEmpty())
            return;
        for (DEmojiPackageModel packageModel : packageModels) {
            if (packageModel.getPackageItemModelList() == null || packageModel.getPackageItemModelList().isEmpty()) {
                continue;
            }
            for (DEmojiPackageItemModel packageItemModel : packageModel.getPackageItemModelList()) {
                try {
                    EmojiMessageContent.downloadGifImageFile(packageItemModel, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels any request still in flight before it decides whether to send a new one, so at most
     * one response can reach handleEmojiResponse.
     */
    private void handleRemoteData(final Context context) {
        if (context == null) {
            return;
        }

        if (getEmojiPackageDetailsDisposable != null &&
                !getEmojiPackageDetailsDisposable.isDisposed()) {
            getEmojiPackageDetailsDisposable.dispose();
        }

        // The check time is stored per user id. For example, a last check 11 hours ago gives
        // 39,600,000 ms, which is below 43,200,000 ms, so no request is sent. A missing time
        // (null) always sends one.
        Date date = SharedPrefManager.getEmojiPackageDetailsTime(context,
                ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        // 距上次检查超过12小时才向服务器请求
        if (date == null || (System.currentTimeMillis() - date.getTime()) >= 12 * 60 * 60 * 1000L) {
            // The server time saved with the last stored packages is sent with the request. It is
            // null when nothing has been saved, and the request then carries no time.
            Date lastDate = DEmojiPackageModel.getEmojiPackageServerDateTime();
            Long lastDateTime = null;
            if (lastDate != null)
                lastDateTime = lastDate.getTime();
            UamApiService.Instance.getEmojiPackageDetails(lastDateTime)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TimeDataResult<List<JsonObject>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            getEmojiPackageDetailsDisposable = d;
                        }

                        @Override
                        public void onNext(TimeDataResult<List<JsonObject>> listTimeDataResult) {
                            // Runs on the main thread because of observeOn, so handleEmojiResponse
                            // writes to the database and rebuilds the adapters there.
                            handleEmojiResponse(listTimeDataResult);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures only log. No check time is saved, so the next show call
                            // tries again.
                            LogPrint.debug("");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void handleEmojiResponse(
            TimeDataResult<List<JsonObject>> listTimeDataResult) {
        // The check time is saved on success and also for result code 402201. Either outcome holds
        // off the next request for 12 hours.
        if (listTimeDataResult.isSuccess() ||
                listTimeDataResult.getCode() == 402201) {
            String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            SharedPrefManager.saveEmojiPackageDetailsTime(BaseApplication.Instance, userId, System.currentTimeMillis());

            // For code 402201 the method stops after saving the time. The stored packages and the
            // adapters are left as they are.
            if (!listTimeDataResult.isSuccess())
                return;

            try {
                // All the deletes and inserts below run in one transaction. The commit happens
                // only if setTransactionSuccessful is reached before endTransaction.
                ActiveAndroid.beginTransaction();
                DEmojiPackageModel.deleteAll();
                DEmojiPackageItemModel.deleteAll();
                List<JsonObject> data = listTimeDataResult.getData();
                // An empty or null list returns before setTransactionSuccessful. The finally block
                // then ends the transaction without committing, so the deletes above are rolled
                // back and the old packages stay.
                if (data == null || data.isEmpty()) {
                    return;
                }

                List<DEmojiPackageModel> emojiPackageModels = new ArrayList<>();
                for (JsonObject jsonObject : data) {
                    // Items are parsed from the "emoPackageItem" member. A package with no items
                    // is skipped, so it is neither saved nor shown.
                    List<DEmojiPackageItemModel> emojiPackageItemModels = new Gson().fromJson(
                            jsonObject.get("emoPackageItem"),
                            new TypeToken<List<DEmojiPackageItemModel>>() {
                            }.getType());

                    if (emojiPackageItemModels == null || emojiPackageItemModels.isEmpty()) {
                        continue;
                    }

                    DEmojiPackageModel emojiPackageModel = new Gson().fromJson(jsonObject,
                            DEmojiPackageModel.class);
                    // The order number is the object's index in the full response, so skipped
                    // packages leave gaps. If the first object is skipped, the third one gets
                    // orderNo 2. Gson's JsonObject compares by content, so an object that repeats
                    // an earlier one gets the earlier index.
                    emojiPackageModel.setOrderNo(data.indexOf(jsonObject));
                    // Every saved package gets the response's time. handleRemoteData later reads
                    // this back through getEmojiPackageServerDateTime and sends it as
                    // lastDateTime.
                    emojiPackageModel.setServerDateTime(new Date(listTimeDataResult.getDate()));
                    // The package is saved before its items, and each item then receives this
                    // package's id.
                    emojiPackageModel.save();

                    List<DEmojiPackageItemModel> models = new ArrayList<>();
                    emojiPackageModel.setPackageItemModelList(models);
                    for (DEmojiPackageItemModel emojiPackageItemModel : emojiPackageItemModels) {
                        emojiPackageItemModel.setPackageId(emojiPackageModel.getPackageId());
                        // The item's order number is taken from its position in the parsed item
                        // list through indexOf.
                        emojiPackageItemModel.setOrderNo(emojiPackageItemModels.indexOf(emojiPackageItemModel));
                        emojiPackageItemModel.save();
                        models.add(emojiPackageItemModel);
                    }
                    emojiPackageModels.add(emojiPackageModel);
                }
                // Commits only after every package and item has been saved. An exception before
                // this line skips the commit, and endTransaction rolls back the deletes and any
                // inserts.
                ActiveAndroid.setTransactionSuccessful();
                // The tabs are rebuilt from the in-memory list, in response order, rather than by
                // reading the tables again.
                updateAdapter(emojiPackageModels);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
        } else
            LogPrint.debug(TAG, listTimeDataResult.getMessage());
    }

    private void initialize(Context context) {
        // Inflated without a parent, so the view has no LayoutParams yet. The code below gives it
        // MATCH_PARENT width and WRAP_CONTENT height before adding it.
        View view = LayoutInflater.from(context).inflate(R.layout.chat_expressions_layout, null);
        // The built-in page is created here, before initViewPage, because setting the pager's
        // adapter can ask for page 0, which returns this view.
        expressionsLayout = new ExpressionsLayout(context);
        expressionsLayout.setExpressionHeight(UnitConverter.dip2px(270));
        recyclerView = view.findViewById(R.id.chat_expressions_package_recycler_view);
        initRecyclerView(context);
        initViewPage(context, view);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        view.setLayoutParams(lp);
        addView(view);

        queryDBData(new Method.Action1<List<DEmojiPackageModel>>() {
            @Override
            public void invoke(List<DEmojiPackageModel> emojiPackageModels) {
                if (emojiPackageModels == null || emojiPackageModels.isEmpty()) {
                    return;
                }
            }
        }, null);
    }

    private void initViewPage(Context context, View view) {
        viewPager = view.findViewById(R.id.chat_expressions_viewpager);
        // Keeps one page on each side of the current page alive, so each nearby package grid stays
        // built while the user swipes.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab. scrollToPosition changes the pager only when
                // its current item differs, so this callback does not loop.
                scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initViewPageAdapter(null);
    }

    private void initViewPageAdapter(List<DEmojiPackageModel> emojiPackageModels) {
        // A new adapter is created on every call. Any earlier grid adapter reference is dropped
        // with the old one, and the null call from initViewPage leaves the new adapter with its
        // empty list.
        viewPagerAdapter = new ViewPagerAdapter();
        if (emojiPackageModels != null) {
            viewPagerAdapter.setEmojiPackageModels(emojiPackageModels);
        }
        viewPager.setAdapter(viewPagerAdapter);
    }

    private void initRecyclerView(Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        emojiPackageListAdapter = new EmojiPackageListAdapter();
        // Reset together with the new adapter, so the first bind highlights the built-in tab.
        recyclerViewSelectedPosition = 0;
        recyclerView.setAdapter(emojiPackageListAdapter);
    }

    private void queryDBData(final Method.Action1<List<DEmojiPackageModel>> onNextAction,
                             final Method.Action onCompleteAction) {
        // DEmojiPackageModel.getAll() runs on the computation scheduler and its result is
        // delivered on the main thread. Either action may be null, and a null action is simply not
        // called.
        Observable.create(new ObservableOnSubscribe<List<DEmojiPackageModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DEmojiPackageModel>> emitter) throws Exception {
                emitter.onNext(DEmojiPackageModel.getAll());
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DEmojiPackageModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<DEmojiPackageModel> emojiPackageModels) {
                        if (onNextAction != null)
                            onNextAction.invoke(emojiPackageModels);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        if (onCompleteAction != null)
                            onCompleteAction.invoke();
                    }
                });
    }

    /**
     * Every emoji image goes through the same options: results are cached in memory and on disk, a
     * failed or empty URI shows the failed-image drawable, and the expression icon is shown while
     * the image loads.
     */
    private void displayEmojiImage(ImageView imageView, String uri) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.chat_msg_default_failed_img_bg)
                .showImageForEmptyUri(R.drawable.chat_msg_default_failed_img_bg)
                .showImageOnLoading(R.drawable.expression_svg)
                .build();
        BGImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    private void scrollToPosition(int position) {
        if (recyclerView == null || viewPager == null) {
            return;
        }
        // Tab 0 has no package. Any other tab looks up its package with the offset of one that
        // getPosition applies.
        if (position == 0) {
            currentEmojiPackageModel = null;
        } else {
            currentEmojiPackageModel = emojiPackageListAdapter.getPosition(position);
        }
        int scrollPosition = position;
        // Scrolls the strip one tab past the target so the next tab in the direction of travel is
        // visible. For example, going from tab 3 to tab 2 scrolls to 1, and going from tab 1 to
        // tab 2 with 5 tabs scrolls to 3. The last tab scrolls to itself unless moving left. Tab 0
        // scrolls to 1 whenever there is more than one tab.
        if (recyclerViewSelectedPosition > position && position != 0) {
            scrollPosition = position - 1;
        } else if (position != recyclerView.getAdapter().getItemCount() - 1) {
            scrollPosition = position + 1;
        }
        // Saved before the redraw below, so the delayed rebind highlights the new tab.
        recyclerViewSelectedPosition = position;
        recyclerView.smoothScrollToPosition(scrollPosition);
        // The guard stops a tab tap from feeding back through onPageSelected into a second call
        // with the same position.
        if (viewPager.getCurrentItem() != position)
            viewPager.setCurrentItem(position, true);
        // Both adapters are refreshed 80 ms later so the tab highlight moves. Only the grid
        // created most recently is notified.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                emojiPackageListAdapter.notifyDataSetChanged();
                viewPagerAdapter.itemGridnotifyDataSetChanged();
            }
        }, 80);
    }

    /**
     * Stored for the package grids and also passed to the built-in page, so clicks on every page
     * reach the same listener.
     */
    public void setOnFaceClickListener(ExpressionsLayout.SimpleOnFaceClickListener onFaceClickListener) {
        this.onFaceClickListener = onFaceClickListener;
        this.expressionsLayout.setOnFaceClickListener(onFaceClickListener);
    }

    /**
     * Only the built-in page's height is changed. Package pages keep their layout's own size.
     */
    public void setExpressionHeight(int height) {
        expressionsLayout.setExpressionHeight(height);
    }

    private class EmojiPackageListAdapter extends RecyclerView.Adapter {
        List<DEmojiPackageModel> emojiPackageModels = new ArrayList<>();

        /**
         * Converts a tab index to its package. For example, with 3 packages there are 4 tabs:
         * index 3 gives list[2], and index 0 or index 4 gives null.
         */
        public DEmojiPackageModel getPosition(int position) {
            if (position == 0)
                return null;
            if (emojiPackageModels == null || emojiPackageModels.isEmpty() ||
                    position < 0 || position >= getItemCount()
            ) {
                return null;
            }
            return emojiPackageModels.get(position - 1);
        }

        public List<DEmojiPackageModel> getEmojiPackageModels() {
            return emojiPackageModels;
        }

        /**
         * Stores the caller's list itself. updateAdapter hands the same list to the page adapter,
         * so both see one set of packages.
         */
        public void setEmojiPackageModels(List<DEmojiPackageModel> emojiPackageModels) {
            this.emojiPackageModels = emojiPackageModels;
            LogPrint.debug(TAG, "setEmojiPackageModels size:" + (emojiPackageModels == null ?
                    0 : emojiPackageModels.size()));
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.chat_expressions_package_item_layout, null)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ImageView imageView = holder.itemView.findViewById(R.id.chat_expressions_package_item_image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The image is cleared and the placeholder is set before the package icon loads, so a
            // recycled holder never shows the previous tab's icon.
            imageView.setImageBitmap(null);
            imageView.setImageResource(R.drawable.expression_svg);
            //对item的背景进行设置，选中项使用白色背景
            if (position != recyclerViewSelectedPosition)
                imageView.setBackgroundResource(R.drawable.corners_2_transparent_bg);
            else
                imageView.setBackgroundResource(R.drawable.corners_2_white_bg);
            //越界检查
            if (position > getItemCount() - 1) {
                // Logged and returned after the placeholder and background are already set, so an
                // index past the end shows an empty placeholder tab.
                LogPrint.debug(TAG, "if (position > getItemCount() - 1)");
                return;
            }
            DEmojiPackageModel emojiPackageModel = null;
            // Position 0 never reads the list. It keeps the placeholder, which is the built-in
            // tab's icon.
            if (position > 0) {
                emojiPackageModel = emojiPackageModels.get(position - 1);
            }
            if (emojiPackageModel == null) {
                imageView.setImageResource(R.drawable.expression_svg);
            } else {
                String iconUri = emojiPackageModel.getIcon();
                displayEmojiImage(imageView, iconUri);
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.bottomMargin = UnitConverter.dip2px(8);
            lp.topMargin = UnitConverter.dip2px(8);
            // The first tab gets a 7 dp lead. Each later tab has no left margin and relies on its
            // neighbour's right margin for spacing.
            if (position == 0) {
                lp.leftMargin = UnitConverter.dip2px(7);
            } else {
                lp.leftMargin = 0;
            }
            // The last tab ends with 7 dp only when there are more than two tabs. All other tabs
            // use 13 dp, including the last one when only two tabs exist.
            if (getItemCount() > 2 && position == getItemCount() - 1) {
                lp.rightMargin = UnitConverter.dip2px(7);
            } else {
                lp.rightMargin = UnitConverter.dip2px(13);
            }
            holder.itemView.setLayoutParams(lp);
            // Uses the position captured at bind time. This is correct because every data change
            // calls notifyDataSetChanged, which rebinds each holder.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            if (emojiPackageModels == null || emojiPackageModels.isEmpty()) {
                return 1;
            }
            return emojiPackageModels.size() + 1;
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {
        List<DEmojiPackageModel> emojiPackageModels = new ArrayList<>();
        EmojiPackageItemGridAdapter emojiPackageItemGridAdapter;


        public List<DEmojiPackageModel> getEmojiPackageModels() {
            return emojiPackageModels;
        }

        public void setEmojiPackageModels(List<DEmojiPackageModel> emojiPackageModels) {
            this.emojiPackageModels = emojiPackageModels;
            notifyDataSetChanged();
        }

        public void itemGridnotifyDataSetChanged() {
            if (emojiPackageItemGridAdapter == null)
                return;
            emojiPackageItemGridAdapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts the packages plus the built-in page. With 3 packages there are 4 pages, and
            // with an empty list there is 1. A null list gives 2.
            return (emojiPackageModels == null ? 1 : emojiPackageModels.size()) + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout;
            // Page 0 returns the single shared ExpressionsLayout each time. destroyItem removes it
            // from the container, so it can be added again when page 0 comes back.
            if (position == 0)
                layout = expressionsLayout;
            else
                layout = createExpressionsPackageLayout(getContext(), emojiPackageModels.get(position - 1));
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returns the page view itself as the key, which is also
            // why isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        private View createExpressionsPackageLayout(Context context, DEmojiPackageModel model) {
            View view = LayoutInflater.from(context).inflate(R.layout.chat_expressions_package_content_layout, null);
            GridView gridView = view.findViewById(R.id.package_content_gridview);
            // Each new package page overwrites this field, so itemGridnotifyDataSetChanged reaches
            // only the most recently built grid.
            emojiPackageItemGridAdapter = new EmojiPackageItemGridAdapter(model);
            gridView.setAdapter(emojiPackageItemGridAdapter);
            return view;
        }
    }


    private class EmojiPackageItemGridAdapter extends BaseAdapter {
        DEmojiPackageModel emojiPackageModel;

        public EmojiPackageItemGridAdapter(DEmojiPackageModel emojiPackageModel) {
            this.emojiPackageModel = emojiPackageModel;
        }

        public DEmojiPackageModel getEmojiPackageModel() {
            return emojiPackageModel;
        }

        public void setDEmojiPackageModel(DEmojiPackageModel emojiPackageModel) {
            this.emojiPackageModel = emojiPackageModel;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An empty or null item list gives a count of 0, so the grid stays blank and getItem
            // is never called for it.
            if (emojiPackageModel.getPackageItemModelList() == null ||
                    emojiPackageModel.getPackageItemModelList().isEmpty()) {
                return 0;
            } else {
                return emojiPackageModel.getPackageItemModelList().size();
            }
        }

        @Override
        public DEmojiPackageItemModel getItem(int position) {
            if (emojiPackageModel.getPackageItemModelList() == null ||
                    emojiPackageModel.getPackageItemModelList().isEmpty()) {
                return null;
            } else {
                return emojiPackageModel.getPackageItemModelList().get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and ignores convertView, so no state from an earlier
            // item carries over.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_expressions_package_content_item_layout, null);
            ImageView imageView = view.findViewById(R.id.chat_expressions_package_content_item_image);
            TextView textView = view.findViewById(R.id.chat_expressions_package_content_item_text);
            final DEmojiPackageItemModel itemModel = getItem(position);

            textView.setText(itemModel.getTitle());
            // A GIF whose file is already on disk is shown from that local file URI. Other items,
            // and GIFs not yet downloaded, load from their file id.
            if ("gif".equalsIgnoreCase(itemModel.getType()) &&
                    EmojiMessageContent.getEmojiSaveFile(itemModel).exists()
            ) {
                displayEmojiImage(imageView, Uri.fromFile(EmojiMessageContent.getEmojiSaveFile(itemModel)).toString());
            } else {
                displayEmojiImage(imageView, itemModel.getFileId());
            }
            LinearLayout imageLayout = view.findViewById(R.id.chat_expressions_package_content_item_ll);
            // A click passes both the package and the item to the listener set through
            // setOnFaceClickListener. Without a listener the click does nothing.
            imageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFaceClickListener != null)
                        onFaceClickListener.onEmojiClick(emojiPackageModel, itemModel);
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger lifts.
            imageLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupWindowAbove(v, itemModel);
                    return true;
                }
            });
            // Lifting the finger closes the preview, so the popup shows only while the item is
            // held. Returning false lets the click and long-press handlers still receive the
            // events.
            imageLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                    return false;
                }
            });
            return view;
        }
    }


    public void showPopupWindowAbove(View anchorView, DEmojiPackageItemModel emojiPackageItemModel) {
        // Any open preview is closed first, so only one popup is tracked at a time.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        View view = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.chat_expressions_package_content_item_popup_window_layout, null);
        // The popup is focusable and touchable outside with a transparent background. A touch
        // outside it closes it, and it draws only its own content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setElevation(10);
        // The item is stored as the content view's tag, which is how updateGifImage finds out what
        // to show, including when the download finishes later.
        popupWindow.getContentView().setTag(emojiPackageItemModel);
        if (emojiPackageItemModel.isGifImage()) {
            if (!EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel).exists()) {
                // The callback reads the popupWindow field when it fires, so it refreshes
                // whichever popup is open at that moment, using that popup's tagged item. The
                // pager is notified so the grids can switch to the local file.
                EmojiMessageContent.downloadGifImageAsync(emojiPackageItemModel, new Method.Action() {
                    @Override
                    public void invoke() {
                        updateGifImage(popupWindow);
                        viewPagerAdapter.notifyDataSetChanged();
                    }
                }, null);
            }
        }
        TextView textView = view.findViewById(R.id.chat_expressions_package_content_popup_window_item_text);
        textView.setText(emojiPackageItemModel.getTitle());
        int[] locations = new int[2];
        anchorView.getLocationOnScreen(locations);
        // The content is measured with no size limit so its height is known before it is shown,
        // which lets the popup sit directly above the anchor.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Screen coordinates are used. For example, an anchor whose top is at y=900 and a popup
        // measured at 240 px tall give y=660, so the popup's bottom meets the anchor's top.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, locations[0], locations[1] - view.getMeasuredHeight());
        // Called after showAtLocation because updateGifImage returns early when the popup is not
        // showing.
        updateGifImage(popupWindow);
    }

    private void updateGifImage(PopupWindow popupWindow) {
        // Does nothing once the popup has been closed, which covers a download that finishes after
        // the finger has lifted.
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        View view = popupWindow.getContentView();
        ImageView imageView = view.findViewById(R.id.chat_expressions_package_content_item_popup_window_image);
        GifImageView gifImageView = view.findViewById(R.id.chat_expressions_package_content_item_popup_window_gif_image);
        DEmojiPackageItemModel emojiPackageItemModel = (DEmojiPackageItemModel) view.getTag();
        // An animated preview needs both a GIF type and a downloaded file. Otherwise the static
        // image view loads the item's file id and the GIF view is hidden.
        if (emojiPackageItemModel.isGifImage()) {
            if (EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel).exists()) {
                imageView.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);
                gifImageView.setImageURI(Uri.fromFile(EmojiMessageContent.getEmojiSaveFile(emojiPackageItemModel)));
            } else {
                imageView.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                displayEmojiImage(imageView, emojiPackageItemModel.getFileId());
            }
        } else {
            imageView.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);
            displayEmojiImage(imageView, emojiPackageItemModel.getFileId());
        }
    }
}
