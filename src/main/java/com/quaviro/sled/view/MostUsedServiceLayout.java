/*
 * Shows the user's favourite services as a grid inside a FrameLayout, loading the list on a
 * background thread and putting it on screen on the main thread. Loading runs through
 * getMostUsedService, which is throttled, and the result goes to initMostUserServices. That method
 * appends a "more" or "add" marker item and hands the list to ServiceViewAdapter, either at once
 * or through mHandler. When there are no favourites, the grid is hidden and a single centred "add"
 * view is shown in its place. After each data change, the adapter asks an enclosing
 * MessageCenterExtendListHeader to refresh if the height or item count changed.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.pull.MessageCenterExtendListHeader;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MostUsedServiceLayout extends FrameLayout
{
    private static final String TAG = "MostUsedServiceLayout";
    /**
     * Runs on the main looper, so list updates and retries queued here touch views on the UI
     * thread. It handles messages in dispatchMessage rather than handleMessage.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);

            switch (msg.what)
            {
                case UPDATE_MOST_USED_SERVICE_LIST:
                    List<ServiceModel> list = (List<ServiceModel>) msg.obj;
                    mAdapter.setData(list);
                    break;
                case CHECK_MOST_USED_SERVICE:
                    tryGetMostUsedService();
                    break;
            }
        }
    };
    private Context mContext;
    private View rootView;
    private TextView mTvTopTitle;
    private NoScrollGridView mServiceView;
    private ServiceViewAdapter mAdapter;
    private View mBottomLineView;
    private boolean mAlwaysHide = false;
    /**
     * Subscription of the load in progress, kept so a newer load can dispose it and a stale result
     * is never delivered.
     */
    Disposable getMostUsedServiceDisposable;

    /**
     * Empty event type posted on the BGEventBus; receiving it makes every registered instance
     * reload its favourites.
     */
    public static class HasFavoriteDataChanged
    {

    }

    /**
     * Label of the "more" marker, read from a locale resource in init; being static, it is shared
     * by all instances and set again by each one.
     */
    private static String SHOW_MORE_STR;
    /**
     * Marker name for the "add" item; getView and onClick recognise the item by comparing its name
     * to this value.
     */
    private static String SHOW_ADD_STR = "_add_add_add_add_add_add_add";
    private static final int UPDATE_MOST_USED_SERVICE_LIST = 1;
    private static final int CHECK_MOST_USED_SERVICE = 2;

    public MostUsedServiceLayout(Context context)
    {
        super(context);
        init(context);
    }

    public MostUsedServiceLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Called by the event bus because init registers this view; it goes through the retrying
     * loader so a thrown exception schedules another attempt.
     */
    @Subscribe
    public void hasFavoriteDataChanged(HasFavoriteDataChanged hasFavoriteDataChanged)
    {
        tryGetMostUsedService();
    }

    public void setAlwaysHide(boolean alwaysHide)
    {
        this.mAlwaysHide = alwaysHide;
    }

    public void onResume()
    {
        updateView();
    }

    /**
     * Undoes the registration made in init, so the bus stops delivering HasFavoriteDataChanged to
     * this instance; call it when the owner is finished with the view.
     */
    public void dispose()
    {
        BGEventBus.getInstance().getEventBus().unregister(this);
    }

    private void init(final Context context)
    {
        // Registration is balanced only by dispose().
        BGEventBus.getInstance().getEventBus().register(this);
        SHOW_MORE_STR = UITools.getLocaleTextResource(R.string.more_more_more);
        this.mContext = context;
        // Inflated with no parent, so the layout params must be set by hand before it is added.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.grid_view_for_most_used_service_layout, null);
        mTvTopTitle = rootView
                .findViewById(R.id.tv_top_title_most_used_service);
        mBottomLineView = rootView.findViewById(R.id.line_bottom_most_used_service);

        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(rootView);
        LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        // The single add view must exist before the first setData, because setData changes its
        // visibility; creating it here, ahead of the adapter and the first load, ensures this.
        this.addView(getSingleMoreView(), flp);

        mServiceView = rootView.findViewById(R.id.gv_most_used_service);
        mAdapter = new ServiceViewAdapter();
        mServiceView.setAdapter(mAdapter);
        rootView.setVisibility(View.VISIBLE);

        tryGetMostUsedService();
    }

    /**
     * Kept only for callers; it does nothing.
     */
    @Deprecated
    public static void initDBSync(Context context)
    {
    }

    /**
     * Wraps the loader so that an exception thrown while starting a load does not escape. The
     * pending retry is removed first, so repeated failures leave at most one retry queued, 10 ms
     * later.
     */
    private void tryGetMostUsedService()
    {
        try
        {
            getMostUsedService();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mHandler.removeMessages(CHECK_MOST_USED_SERVICE);
            mHandler.sendEmptyMessageDelayed(CHECK_MOST_USED_SERVICE, 10);
        }
    }

    public void setTopTitle(String title)
    {
        if (mTvTopTitle != null)
        {
            mTvTopTitle.setText(title);
        }
    }

    public TextView getTopTitleView()
    {
        return mTvTopTitle;
    }

    /**
     * Calls the loader directly, so an exception thrown here reaches the caller instead of being
     * retried.
     */
    public void updateView()
    {
        getMostUsedService();
    }

    public int getMostUsedServiceCount()
    {
        if (mAdapter == null)
            return 0;
        return mAdapter.getCount();
    }

    long lastTimeGetMostUsedService = 0;

    /**
     * Loads favourites on the computation scheduler and delivers them on the main thread to
     * initMostUserServices.
     */
    private void getMostUsedService()
    {
        // Drops calls within one second of the last start. Example: a start at 5000 ms blocks a
        // call at 5800 ms (800 <= 1000), while a call at 6001 ms goes ahead. The timestamp is set
        // before the work runs, so a failed load still blocks repeats for that second.
        if (lastTimeGetMostUsedService > 0
                && System.currentTimeMillis() - lastTimeGetMostUsedService <= 1000)
            return;

        LogPrint.debug(TAG, "------------------getMostUsedService------------------");
        lastTimeGetMostUsedService = System.currentTimeMillis();
        // Cancels the earlier load so its result cannot overwrite this newer one.
        if (getMostUsedServiceDisposable != null && !getMostUsedServiceDisposable.isDisposed())
            getMostUsedServiceDisposable.dispose();
        Observable.create(new ObservableOnSubscribe<List<ServiceModel>>()
        {
            @Override
            public void subscribe(ObservableEmitter<List<ServiceModel>> e) throws Exception
            {
                try
                {
                    // Waits 80 ms on the background thread before the first read.
                    Thread.sleep(80);
                    List<ServiceModel> mostUsedServices = ServiceModel.getFavoriteServiceList(11);
                    LogPrint.debug(TAG, "mostUsedServices：" + (mostUsedServices == null ? -1 : mostUsedServices.size()));
                    // Calls syncService and waits again only when the first read is empty and the
                    // quick-service show mode is neither of the two HIDE modes.
                    if ((mostUsedServices == null || mostUsedServices.isEmpty())
                            && !(ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE == ATCompileUtil.QuickServiceGridShowMode.HIDE
                            || ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE == ATCompileUtil.QuickServiceGridShowMode.HIDE_BUT_EDIT_PAGE_SHOW_HOME))
                    {
                        LogPrint.debug(TAG, "ServiceModel.syncService()");
                        ServiceModel.syncService();
                        Thread.sleep(80);
                    }
                    // Read again in every case, so the list reflects any sync just done; a null
                    // result becomes an empty list, so onNext always receives a list.
                    mostUsedServices = ServiceModel.getFavoriteServiceList(11);
                    LogPrint.debug(TAG, "mostUsedServices：" + (mostUsedServices == null ? -1 : mostUsedServices.size()));
                    if (mostUsedServices == null)
                        mostUsedServices = new ArrayList<>();

                    e.onNext(mostUsedServices);
                }
                catch (Throwable ex)
                {
                    ex.printStackTrace();
                    // An error is emitted only if the subscription is still live, so a load
                    // disposed by a newer one stays silent.
                    if (!e.isDisposed())
                        e.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ServiceModel>>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        getMostUsedServiceDisposable = d;
                    }

                    @Override
                    public void onNext(List<ServiceModel> mostUserServices)
                    {
                        initMostUserServices(mostUserServices);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Passing null lets initMostUserServices keep whatever the grid already
                        // shows.
                        initMostUserServices(null);
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    /**
     * @Title: initMostUserServices
     * @Description: 初始化常用服务
     * @return: void
     */
    private void initMostUserServices(List<ServiceModel> mostUserServices)
    {
        // A failed load (null) with items already on screen leaves the current grid untouched;
        // only when the grid is empty is the failure shown as the "add" state.
        if (mostUserServices == null && mAdapter != null && mAdapter.getCount() >= 1)
            return;

        if (mostUserServices == null)
        {
            mostUserServices = new ArrayList<ServiceModel>();
        }

        // Appends exactly one marker item: "add" when there are no favourites, "more" otherwise.
        // Example: three favourites become four cells, the last being "more"; zero favourites
        // become the single "add" cell, which setData turns into the standalone add view.
        ServiceModel appModel = new ServiceModel();
        if (mostUserServices.isEmpty())
        {
            appModel.setName(SHOW_ADD_STR);
            mostUserServices.add(appModel);
        }
        else
        {
            appModel.setName(SHOW_MORE_STR);
            mostUserServices.add(appModel);
        }
        if (mAdapter != null)
        {
            // The first fill is applied at once. Later fills wait 1000 ms, and any update still
            // queued is removed first, so only the newest list in that window reaches the adapter.
            if (mAdapter.getCount() <= 0)
            {
                mAdapter.setData(mostUserServices);
            }
            else
            {
                mHandler.removeMessages(UPDATE_MOST_USED_SERVICE_LIST);
                Message message = new Message();
                message.what = UPDATE_MOST_USED_SERVICE_LIST;
                message.obj = mostUserServices;
                mHandler.sendMessageDelayed(message, 1000);
            }
        }
    }


    /**
     * Backs the grid from mMostUsedServices and handles item clicks itself. Each item view carries
     * its click target as a tag under the name TextView's id: the marker name for marker items, or
     * the ServiceModel for real services.
     */
    private class ServiceViewAdapter extends BaseAdapter
            implements android.view.View.OnClickListener
    {

        private List<ServiceModel> mMostUsedServices;

        public void setData(List<ServiceModel> serviceModels)
        {
            // A list holding only the "add" marker hides the grid with INVISIBLE, so it keeps its
            // space, and shows the centred single add view instead.
            if (serviceModels != null && serviceModels.size() == 1
                    && SHOW_ADD_STR.equals(serviceModels.get(0).getName()))
            {
                rootView.setVisibility(View.INVISIBLE);
                singleMoreView.setVisibility(View.VISIBLE);
            }
            else
            {
                rootView.setVisibility(View.VISIBLE);
                singleMoreView.setVisibility(View.GONE);
            }
            this.mMostUsedServices = serviceModels;
            notifyDataSetInvalidated();
            // Checked 10 ms later so that the new layout has a measured height. It compares the
            // height and item count with the values from the last check, and if either changed it
            // walks up the parents to the first MessageCenterExtendListHeader.
            MostUsedServiceLayout.this.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    int height = getHeight();
                    int itemCount = 0;
                    if (mMostUsedServices != null)
                        itemCount = mMostUsedServices.size();

                    if (oldHeight != height
                            || oldItemCount != itemCount)
                    {
                        ViewParent parent = MostUsedServiceLayout.this.getParent();
                        while (parent != null && !(parent instanceof MessageCenterExtendListHeader))
                        {
                            parent = parent.getParent();
                        }
                        if (parent instanceof MessageCenterExtendListHeader)
                        {
                            MessageCenterExtendListHeader msgHeader = (MessageCenterExtendListHeader) parent;
                            // If the header has not been displayed yet, the old values are not
                            // updated, so the next check still sees the change.
                            if (!msgHeader.isHasDisplayed())
                                return;
                            msgHeader.invalidate();
                            // Both values changed means refreshToTop; only one changed means
                            // refresh. Example: going from 0 px/0 items to 200 px/4 items calls
                            // refreshToTop; a later 200 px/5 items calls refresh.
                            if (height != oldHeight && oldItemCount != itemCount)
                                msgHeader.refreshToTop();
                            else
                                msgHeader.refresh();
                            oldItemCount = itemCount;
                            oldHeight = height;
                            return;
                        }
                    }
                    // Reached when nothing changed or no header was found; the values are still
                    // recorded so the next comparison starts from the current state.
                    if (mMostUsedServices == null)
                        oldItemCount = 0;
                    else
                        oldItemCount = mMostUsedServices.size();
                    oldHeight = height;
                }
            }, 10);
        }

        @Override
        public int getCount()
        {
            return mMostUsedServices == null ? 0 : mMostUsedServices.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mMostUsedServices == null ? null : mMostUsedServices
                    .get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.most_used_service_view_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.tvName = convertView
                        .findViewById(R.id.tv_name_most_used_service_item);
                viewHolder.ivIcon = convertView
                        .findViewById(R.id.iv_icon_most_used_service_item);
                viewHolder.superScriptTextView = convertView.findViewById(R.id.super_script_text_view);
                viewHolder.superScriptRootView = convertView.findViewById(R.id.super_script_view_root_view);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ServiceModel serviceModel = (ServiceModel) getItem(position);
            // Views are recycled, so the badge is hidden first and shown again only when the
            // security type calls for it.
            viewHolder.superScriptRootView.setVisibility(View.INVISIBLE);
            String serviceName = serviceModel.getName();
            if (SHOW_MORE_STR.equals(serviceName))
            {
                viewHolder.tvName.setText(UITools.getLocaleTextResource(R.string.more));
                viewHolder.ivIcon.setImageResource(R.drawable.more_most_used_service);
                convertView.setTag(R.id.tv_name_most_used_service_item, serviceName);
            }
            else if (SHOW_ADD_STR.equals(serviceName))
            {
                viewHolder.tvName.setText(UITools.getLocaleTextResource(R.string.add_app));
                viewHolder.ivIcon.setImageResource(R.drawable.add_app);
                convertView.setTag(R.id.tv_name_most_used_service_item, serviceName);
            }
            else
            {
                // The name is passed through StringUtil.getMaxLength with 6. The default icon is
                // set first, so a recycled view does not keep the previous service's icon while
                // ImageLoader fetches the new one.
                viewHolder.tvName.setText(StringUtil.getMaxLength(
                        serviceName, 6));
                viewHolder.ivIcon.setImageResource(R.drawable.ic_service_default);
                if (serviceModel != null
                        && !TextUtils.isEmpty(serviceModel.getIcon()))
                {
                    // A security type of 1 or less hides the badge, and 3 shows it with its own
                    // background colour; any other type keeps the hidden state set above.
                    if (serviceModel.getSecurityType() <= 1)
                    {
                        viewHolder.superScriptRootView.setVisibility(View.INVISIBLE);
                    }
                    else if (serviceModel.getSecurityType() == 3)
                    {
                        viewHolder.superScriptRootView.setVisibility(View.VISIBLE);
                        viewHolder.superScriptTextView.setBackgroundColor(Color.parseColor("#FF2D55"));
                    }
                    ImageLoader.getInstance().displayImage(
                            HttpRequestClient.getFileUrl(serviceModel.getIcon()),
                            viewHolder.ivIcon);
                }
                // The ServiceModel itself is stored as the tag, so onClick can start it without
                // looking it up by position.
                convertView.setTag(R.id.tv_name_most_used_service_item, serviceModel);
            }
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v)
        {
            Object valueObj = v.getTag(R.id.tv_name_most_used_service_item);

            LogPrint.debug(TAG, "onClick:" + valueObj);

            // Both marker items lead to the same place; real services are started through the
            // discovery API. The external listener set by setOnItemClickListener is called after
            // this, for every click.
            if (SHOW_MORE_STR.equals(valueObj))
            {
                tryAddMore();
            }
            else if (SHOW_ADD_STR.equals(valueObj))
            {
                tryAddMore();
            }
            else if (valueObj instanceof ServiceModel)
            {
                ServiceModel service = (ServiceModel) valueObj;
                LogPrint.debug(TAG, "serviceModel:" + service);
                ModuleApiManager.getDiscoveryApi().startService(mContext, service);
            }
            if (onItemClickListener != null)
            {
                onItemClickListener.onClick(v);
            }

        }

        private class ViewHolder
        {
            private TextView tvName;
            private ImageView ivIcon;
            View superScriptRootView;
            TextView superScriptTextView;
        }
    }

    /**
     * Height and item count from the last check in setData, used to detect layout changes between
     * fills.
     */
    int oldHeight = 0;
    int oldItemCount = 0;


    /**
     * @Title: tryAddMore
     * @Description: 添加更多
     * @return: void
     */
    private void tryAddMore()
    {
        try
        {

            // Switches to the app-market tab when one with this key is already open; otherwise it
            // asks the discovery API to open it as a built-in page. Any exception is printed and
            // ignored, so a click never crashes the view.
            String tabKey = TabActivity.makeTabKey("flutter", "/app_market/home");
            if (TabActivity.isExistsTabStatic(tabKey))
            {
                TabActivity.setCurrentTabByKeyStatic(tabKey);
            }
            else
            {
                ModuleApiManager.getDiscoveryApi().invoke(getContext(), "[OpenBuiltIn]\n" +
                        "key=openFlutter\n" +
                        "entryPoint=/app_market/home", null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected View singleMoreView;

    /**
     * Created once, on first call, with the item layout fixed to the "add" label and icon. It
     * starts INVISIBLE, and setData later switches it between VISIBLE and GONE.
     */
    protected View getSingleMoreView()
    {
        if(singleMoreView == null)
        {
            singleMoreView = LayoutInflater.from(mContext).inflate(R.layout.most_used_service_view_item_layout, null);
            singleMoreView.setVisibility(View.INVISIBLE);
            TextView tvName = singleMoreView
                    .findViewById(R.id.tv_name_most_used_service_item);
            ImageView ivIcon = singleMoreView
                    .findViewById(R.id.iv_icon_most_used_service_item);
            tvName.setText(UITools.getLocaleTextResource(R.string.add_app));
            ivIcon.setImageResource(R.drawable.add_app);
            singleMoreView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    tryAddMore();
                }
            });
        }
        return singleMoreView;
    }



    /**
     * Optional extra listener; it is told about grid item clicks after the built-in action, but
     * not about clicks on the single add view.
     */
    protected View.OnClickListener onItemClickListener;
    public void setOnItemClickListener(View.OnClickListener listener)
    {
        this.onItemClickListener = listener;
    }
}
