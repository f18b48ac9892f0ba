package com.quaviro.message.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.message.view.viewholder.ChatMessageDateViewHolder;
import com.quaviro.message.view.viewholder.ComplexMessageViewHolderFactory;
import com.quaviro.message.view.viewholder.MessageOrientationViewHolder;
import com.quaviro.message.view.viewholder.MessageViewHolder;
import com.quaviro.message.view.viewholder.OtherDeleteAfterReadMessageViewHolder;
import com.quaviro.message.view.viewholder.OtherRecReceiptMessageViewHolder;
import com.quaviro.message.view.viewholder.ReplyMessageViewHolder;
import com.quaviro.message.view.viewholder.UnkonwMessageViewHolder;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.MessageService;
import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.model.message.UnkonwMessageContent;
import com.quaviro.sled.model.message.VoiceMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.messageCenterApi.IMessageCenterApi;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.MessageOperateApi;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NoAlphaItemAnimator;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SerializeUtil;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.utils.ChatVoicePlayer;
import com.quaviro.sled.view.viewholder.ErrorViewHolder;
import com.google.common.base.Objects;
import com.google.common.eventbus.Subscribe;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.apache.commons.lang.ArrayUtils;

public class ChatRecycleView extends RecyclerView {
    /**
     * Header gap limit of 300000 ms: a new Date header is forced when a message is more than five
     * minutes from the newest header date.
     */
    protected static final long DATE_INTERVAL = 1000L * 60 * 5;
    /**
     * Second limit of 60000 ms: a header is also added when a message is more than one minute from
     * the message next to it, so a header appears either after a pause of over a minute or once a
     * steady run of messages has moved more than five minutes past the last header.
     */
    protected static final long DATE_INTERVAL_FOR_MESSAGE = 1000L * 60 * 1;

    /**
     * Ordered newest first: index 0 is the newest entry and is drawn at the bottom of the reversed
     * layout. A message's Date header, when it has one, sits at the next index, so it is drawn
     * above the message; placeholders sit between message runs where a time range is not yet
     * loaded. Null until init is called.
     */
    protected Vector<Object> listData; //数据显示的集合

    /**
     * Created in initialize with reverse layout on, so position 0 is at the bottom edge and
     * offsets given to scrollToPositionWithOffset count from the bottom.
     */
    protected LinearLayoutManager linearLayoutManager; //列表布局管理器
    /**
     * Handed in by init. Its enabled state also serves as the "more history may exist" flag: it is
     * switched off once local and remote history both run out, and temporarily while a placeholder
     * loads.
     */
    protected SwipeRefreshLayout swipeRefreshLayout; //下拉刷新组件
    protected ChatRecycleView.Adapter adapter; //适配器
    protected NoAlphaItemAnimator animator;
    /**
     * Conversation identity set by init; talkWithId filters incoming events and broadcasts, and
     * talkWithType with talkWithId selects the database and history queries.
     */
    public String talkWithCompany; //对话公司ID
    public int talkWithType; //对话类型
    public String talkWithId; //对话目标ID
    public String talkWithName; //对话目标名称
    /**
     * Set by onLoadComplete after the first load delivers; onResume marks the conversation read
     * again only once this is true.
     */
    protected boolean isFirstLoadComplete;
    /**
     * True from init until the first load delivers. During that load an empty local page does not
     * switch paging to the history service, and the one second minimum load time is skipped.
     */
    protected boolean isFirstLoad; //对话内容进入，是否第一次加载历史消息
    /**
     * Becomes true when a non-first local page comes back empty; from then on load() only asks the
     * history service.
     */
    protected boolean isLocalDataEnd; //对话历史消息，是否从本地读取消息结束
    /**
     * Number of loads in flight, raised by load, loadLocalTo and placeholder binding and lowered
     * when each finishes; the fling-to-top automatic load only fires while it is zero or less.
     */
    protected int LoadingCount = 0;
    /**
     * Mirrors the value last given to setSelectMode; onBindViewHolder passes it to every bound
     * message holder.
     */
    protected boolean isSelectMode = false;
    /**
     * Messages currently selected, kept in step by each holder's selection listener and cleared
     * when select mode is entered.
     */
    protected ArrayList<DMessageModel> moreDatas = new ArrayList<>();
    /**
     * Scroll state last reported to onScrollStateChanged; getScrollState returns this stored
     * value.
     */
    protected int currentScrollState = SCROLL_STATE_IDLE;
    /**
     * Single receiver for list callbacks; each use checks it for null first, so leaving it unset
     * is allowed.
     */
    protected ChatRecycleListener listener;

    /**
     * Each constructor ends in initialize, so the layout manager, adapter, receivers and event bus
     * registration exist before init is called.
     */
    public ChatRecycleView(Context context) {
        super(context);
        initialize();
    }

    public ChatRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ChatRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * 初始化聊天列表控件，在第一次加载页面时调用
     */
    protected void initialize() {
        //创建列表布局管理器（竖向、反向布局）
        linearLayoutManager = new ChatLinearLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        //设置列表的布局管理器
        setLayoutManager(linearLayoutManager);
        //设置列表的动画效果
        setItemAnimator(animator = new NoAlphaItemAnimator());
        //设置列表自带的滚动监听事件，以便在滚动发生时，处理对应的逻辑
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Keeps its own copy of the scroll state, updated before onScrolled runs, so
            // onScrolled can tell a fling (SETTLING) from a drag.
            int scrollState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Starting a drag hides the soft keyboard.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING)
                    InputMethodManager.hideSoftInputFromWindow();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (listener != null)
                    listener.onScrolled(dx, dy);
                // Every scroll step re-collects the visible range for read receipts;
                // sendReadedOnScreen debounces, so only the last call in a 500 ms burst leads to a
                // send.
                sendReadedOnScreen();
                // Automatic paging happens only during a fling, while no load is running, while
                // more history may exist (refresh layout enabled), and once the oldest item's top
                // touches the view's top edge. Dragging to the top does not trigger it; that case
                // goes through the pull-to-refresh listener set in init.
                if (swipeRefreshLayout.isEnabled()
                        && LoadingCount <= 0
                        && scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (isRecycleViewTopmostInMaxHeight())
                        load();
                }
            }
        });

        //为列表设置适配器，用于显示数据
        adapter = new Adapter();
        // getItemCount reads listData, which only init creates, so init has to run before the list
        // is first laid out.
        setAdapter(adapter);
        // The view's context must be a CMBaseActivity, otherwise this cast throws; the receivers
        // and the event bus subscription are registered through that activity.
        CMBaseActivity baseActivity = (CMBaseActivity) getContext();
        //注册消息刷新 广播接收器：刷新列表中的同消息ID的消息，刷新的功能主要是为了修改某条消息时，动态的主动刷新列表中数据
        IntentFilter refreshIntentFilter = new IntentFilter(CommonStatic.ACTION_REFRESH_ONE_MSG);
        baseActivity.registerLocalBroadcastReceiver(refreshMessageReceiver, refreshIntentFilter);
        //注册消息发送的 广播接收器：在数据库中保存消息之后，触发消息发送广播，列表中动态加载出新的消息
        baseActivity.registerLocalBroadcastReceiver(sendMessageReceiver,
                new IntentFilter(CommonStatic.ACTION_SEND_MSG));
        //注册消息删除 广播接收器：当列表中的某个消息被删除时，将相应的消息从列表数据中移除并刷新
        baseActivity.registerLocalBroadcastReceiver(deletedMessageReceiver,
                new IntentFilter(CommonStatic.ACTION_DELETED_MSG));
        //注册“阅后即焚”消息查看完后广播接收器：当列表中的某个消息变化为阅后即焚已读状态时，收到该收广播，刷新并删除
        baseActivity.registerLocalBroadcastReceiver(deleteAfterReadMessageReadedReceiver,
                new IntentFilter(CommonStatic.ACTION_DELETE_AFTER_READ_MESSAGE_READED));
        //注册EventBus，接收新消息事件
        baseActivity.registerEventBus(this);
    }

    /**
     * EventBus注册tcp返回的消息列表，进行加载展示
     *
     * @param event 事件
     */
    @Subscribe
    public void onReceiveMsg(ReceiveMessageEvent event) {
        // Filtering and preparation run on a computation thread, so setReadedForMsgs and
        // listener.onReceiveMessages are called off the main thread; only receiveMsgData, which
        // edits listData and views, runs on the main thread. Messages for other conversations,
        // invisible ones and type 12 messages are dropped first.
        Observable.fromArray(event.getMsgs())
                .filter(new Predicate<DMessageModel>() {
                    @Override
                    public boolean test(DMessageModel dMessageModel) throws Exception {
                        //排除回执消息（类型12）
                        return dMessageModel != null && dMessageModel.isVisible() && Objects.equal(talkWithId, dMessageModel.getTalkWithId()) && dMessageModel.getMsgType() != 12;
                    }
                }).toList()
                .doOnEvent(new BiConsumer<List<DMessageModel>, Throwable>() {
                    @Override
                    public void accept(List<DMessageModel> msgs, Throwable throwable) {
                        if (!msgs.isEmpty()) {
                            // preInitMsgData returns a new list without unimplemented messages and
                            // ones already in listData; retainAll keeps only those, shrinking the
                            // batch in place. Kept messages flagged as hints for old clients are
                            // also switched to type -1 as a side effect.
                            msgs.retainAll(preInitMsgData(msgs));
                            if (msgs.isEmpty())
                                return;
                            // Read marking happens before display and only while the view is
                            // active (see setReadedForMsgs).
                            setReadedForMsgs(msgs);
                            if (null != listener) {
                                listener.onReceiveMessages(msgs);
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<List<DMessageModel>, Throwable>() {
                    @Override
                    public void accept(List<DMessageModel> msgs, Throwable throwable) throws Exception {
                        // A batch emptied by preparation is skipped, so no list update or scroll
                        // restore happens.
                        if (!msgs.isEmpty()) {
                            receiveMsgData(msgs);
                        }
                    }
                });
    }

    public void setTalkWithName(String talkWithName) {
        this.talkWithName = talkWithName;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching clears the adapter and onAttachedToWindow does not set it again, so a view
        // attached again later has no adapter until setAdapter is called.
        setAdapter(null);
    }

    /**
     * 初始化ChatRecycleView
     *
     * @param swipeRefreshLayout 在ChatRecycleView的父控件中处理下拉刷新的控件
     * @param talkWithCompany    对话公司ID
     * @param talkWithType       对话类型
     * @param talkWithId         对话目标ID
     * @param talkWithName       对话目标名称
     */
    public void init(SwipeRefreshLayout swipeRefreshLayout, String talkWithCompany, int talkWithType, String talkWithId, String talkWithName) {
        // Sets the conversation identity and creates a fresh empty listData, but does not reset
        // isLocalDataEnd, LoadingCount or the refresh layout's enabled flag and does not notify
        // the adapter; the list only fills when load is called.
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.talkWithCompany = talkWithCompany;
        this.talkWithType = talkWithType;
        this.talkWithId = talkWithId;
        this.talkWithName = talkWithName;
        isFirstLoad = true;
        listData = new Vector<>();
        // Pull-to-refresh pages older messages through the same load path as the fling trigger.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
    }

    /**
     * 获取当前列表位置的偏移量
     *
     * @return int[0]放置第一个列表项索引, int[1]放置第一个列表项顶部可见高度；无可见项时返回null
     */
    public int[] getFirstVisiblePositionAndOffset() {
        // Returns null when nothing is laid out, for example before the first load or with an
        // empty list.
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition(); //第一个列表项索引
        if (firstVisiblePosition == RecyclerView.NO_POSITION)
            return null;
        View firstVisibleView = linearLayoutManager.findViewByPosition(firstVisiblePosition); //第一个列表项
        // In the reversed layout the first visible item is the bottom-most one, so this is the gap
        // between its bottom edge and the list's bottom edge: with a 1000 px list and the item's
        // bottom at 960, the offset is 40. It is negative when the item is cut off below the list.
        int firstViewOffset = getHeight() - firstVisibleView.getBottom(); //第一个列表项顶部可见高度
        return new int[]{firstVisiblePosition, firstViewOffset};
    }

    /**
     * 指定列表滚动到指定的position位置
     *
     * @param position 列表项索引
     * @param offset   列表项顶部可见高度
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        // In this reversed layout the offset counts from the bottom edge, matching the value from
        // getFirstVisiblePositionAndOffset.
        linearLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    @Override
    public int getScrollState() {
        // Reports the value stored by the onScrollStateChanged override.
        return currentScrollState;
    }

    /**
     * 在列表底部添加一条消息，并保持原来的定位
     *
     * @param msg 消息数据
     */
    public void addMessage(DMessageModel msg) {
        //保存第一个列表项曾加前的，索引和当前列表顶部可视高度
        int[] firstVisiblePositionAndOffset = getFirstVisiblePositionAndOffset();
        // The position is captured before the insert because addDataAtTop shifts every existing
        // index up by one or two.
        addDataAtTop(msg);

        adapterNotifyDataSetChanged();

        if (firstVisiblePositionAndOffset != null) {
            int firstVisiblePosition = firstVisiblePositionAndOffset[0]; //第一个列表项索引
            int firstViewOffset = firstVisiblePositionAndOffset[1]; //当前列表顶部可视高度
            // Positions 0 and 1 are the newest message and its header, so a user at the bottom is
            // taken to the new message at position 0; otherwise the saved index and offset are
            // applied again.
            if (firstVisiblePosition < 2) {
                linearLayoutManager.scrollToPosition(0);
            } else {
                linearLayoutManager.scrollToPositionWithOffset(firstVisiblePosition, firstViewOffset);
            }
        }
    }

    /**
     * Places msg before the first message that is not newer than it, scanning from index 0, and
     * always gives it its own Date header, unlike addDataAtTop. If every listed message is newer,
     * both go at the end. Example: messages [10:05, 10:03, 10:01] and a new 10:02 give insertIndex
     * 2, so the list becomes [10:05, 10:03, 10:02, Date 10:02, 10:01].
     */
    private void insertByTime(DMessageModel msg) {
        int insertIndex = listData.size();
        int len = listData.size();
        for (int i = 0; i < len; i++) {
            Object obj = listData.get(i);
            if (!(obj instanceof DMessageModel))
                continue;
            DMessageModel tmpMsg = (DMessageModel) obj;
            // Dates and placeholders are skipped in the comparison but still count toward the
            // index, so in [m5, d5, m3, d3] a message at 4 lands at index 2, right after the newer
            // message's header.
            if (!tmpMsg.getSendTime().after(msg.getSendTime())) {
                insertIndex = i;
                break;
            }
        }
        // Adding the Date first and then the message at the same index leaves the message at
        // insertIndex and its header one after it.
        listData.add(insertIndex, msg.getSendTime());
        listData.add(insertIndex, msg);
    }

    /**
     * 插入消息数据，使列表会在插入之后，保持原来的定位
     *
     * @param msg 消息数据
     */
    public void insertMessage(DMessageModel msg) {
        // Chooses among three placements by comparing with the oldest (topMsg) and newest
        // (bottomMsg) listed messages. With listed times 10:00 to 10:30, a 09:50 message is
        // appended at the end with its header (an equal time also goes there), a 10:15 one is
        // placed by insertByTime, and a 10:40 one goes to index 0 through addDataAtTop.
        DMessageModel topMsg = getTopMsg();
        int[] firstVisiblePositionAndOffset = getFirstVisiblePositionAndOffset();
        DMessageModel bottomMsg = getBottomMsg();
        if (topMsg != null && msg.getSendTime().getTime() <= topMsg.getSendTime().getTime()) {//被插入的消息时间小于已展示消息中的最后一条
            // Appending msg and then its Date keeps the header after the message, as everywhere in
            // listData.
            listData.add(msg);//添加的到ListData中
            listData.add(msg.getSendTime());//创建消息对应的时间索引
        } else if (bottomMsg != null && bottomMsg.getSendTime().after(msg.getSendTime())) {
            insertByTime(msg);
        } else {
            addDataAtTop(msg);
        }

        adapterNotifyDataSetChanged();

        if (firstVisiblePositionAndOffset != null) {
            int firstVisiblePosition = firstVisiblePositionAndOffset[0];
            int firstViewOffset = firstVisiblePositionAndOffset[1];
            // Same restore rule as addMessage: stay at the bottom when the user was there,
            // otherwise reapply the saved index and offset.
            if (firstVisiblePosition < 2) {
                linearLayoutManager.scrollToPosition(0);
            } else {
                linearLayoutManager.scrollToPositionWithOffset(firstVisiblePosition, firstViewOffset);
            }
        }
    }

    /**
     * 清空消息列表
     */
    public void cleanMessage() {
        // A no-op before init, while listData is still null.
        if (listData != null) {
            listData.clear();
            adapterNotifyDataSetChanged();
        }
    }

    /**
     * 判断1、recycleview到控件的顶边距离
     *
     * @return true 表示判断结果为是
     */
    protected boolean isRecycleViewTopmostInMaxHeight() {
        // Returns false whenever this view is shorter than its parent; the parent must be a
        // ViewGroup.
        int parentHeight = ((ViewGroup) getParent()).getHeight();//父控件的高度
        int thisHeight = getHeight();
        if (thisHeight < parentHeight)
            return false;
        // The last index holds the oldest entry, drawn at the top; it has to be laid out with its
        // top exactly at 0, so a top item scrolled even partly off screen gives false.
        View firstView = linearLayoutManager.findViewByPosition(listData.size() - 1);
        return firstView != null && firstView.getTop() == 0;
    }

    /**
     * Pending range of adapter positions to scan for read receipts; sendReadedOnScreen widens it
     * and the runnable clears it after a successful scan, so everything seen during a burst of
     * scrolling is kept until the debounced run.
     */
    protected Integer readedFirstPosition; //待发送已读的第一个可见消息的位置
    protected Integer readedLastPosition; //待发送已读的最后一个可见消息的位置
    /**
     * 20 dp thresholds: an item at either edge with less than this much on screen is left out of
     * the receipt range.
     */
    protected Integer readedTopDeviation = UnitConverter.dip2px(20.0F);  //控件距离可滑动控件的距离
    protected Integer readedBottomDeviation = UnitConverter.dip2px(20.0F);//控件距离可滑动控件的底部距离
    /**
     * Ids already sent a screen receipt from this view; checked before sending so a message
     * scrolled past several times is sent once. Entries are only added, never removed.
     */
    protected List<String> sendReadedMsgList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * 加载消息数据进列表中
     * 主要包括从本地加载数据，若本地无对应数据，调用远程接口拉去相应数据
     */
    public void load() {
        //记录正在进行的加载任务数
        LoadingCount++;
        // Each call raises LoadingCount and shows the spinner; onComplete or onError lowers the
        // count, and Observable.just emits one item and then completes, so a successful run lowers
        // it once.
        swipeRefreshLayout.setRefreshing(true);
        Observable.defer(new Callable<ObservableSource<List<DMessageModel>>>() {
            @Override
            public ObservableSource<List<DMessageModel>> call() throws Exception {
                // Non-first loads take at least this long: a query taking 300 ms is followed by a
                // 700 ms sleep on the io thread.
                long minInterval = 1000;
                long start = System.currentTimeMillis();
                List<DMessageModel> tmpData;
                Date beforeDate = null;
                // Paging is keyed on the oldest listed message's send time, with no bound when the
                // list holds no message.
                DMessageModel lastMsg = getTopMsg();//已展示数据中最后一条
                if (lastMsg != null)
                    beforeDate = lastMsg.getSendTime();//lastMsg的发送时间
                // Once local rows are exhausted, every later call goes straight to the history
                // service.
                if (isLocalDataEnd) { //已经拉取加载是本地缓存中所有消息，则继续拉取历史消息
                    tmpData = preInitMsgData(loadHistory(beforeDate));
                } else { //尝试拉取加载本地消息
                    tmpData = preInitMsgData(loadLocal(beforeDate));
                    // An empty local page on the first load is kept as empty; only later loads
                    // treat it as the end of local data and fall through to the history service in
                    // the same call.
                    if (tmpData.size() == 0 && !isFirstLoad) { //已经加载完本地消息，拉取历史消息
                        isLocalDataEnd = true;
                        tmpData = preInitMsgData(loadHistory(beforeDate));
                    }
                }
                long end = System.currentTimeMillis();
                long interval = end - start;
                if (!isFirstLoad && interval < minInterval) {
                    //非首次加载至少持续minInterval
                    SystemClock.sleep(minInterval - interval);
                }
                return Observable.just(tmpData);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DMessageModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<DMessageModel> tmpData) {
                        if (tmpData != null) {
                            if (tmpData.size() > 0) {
                                //列表已在顶部时，先稍作回滚
                                if (!isFirstLoad && isRecycleViewTopmostInMaxHeight()) {
                                    smoothScrollBy(0, -100);
                                }
                                addDataAtEnd(tmpData);//添加数据，此时未刷新显示
                                adapterNotifyDataSetChanged();
                            }
                            // An empty result after local data ended means no more history: the
                            // spinner stops, disabling the refresh layout turns off both
                            // pull-to-refresh and fling paging, and a "no more messages" toast is
                            // shown.
                            if (isLocalDataEnd && tmpData.size() == 0) { //历史记录获取完成
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setEnabled(false);
                                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.have_no_more_msg), Toast.LENGTH_SHORT);
                            }
                        }
                        // onLoadComplete receives isFirstLoad before it is cleared below, so
                        // listeners can tell the first load apart.
                        swipeRefreshLayout.setRefreshing(false);
                        onLoadComplete(isFirstLoad, isLocalDataEnd, tmpData);
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                        // A delayed pass collects read receipts for the rows this load has added.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendReadedOnScreen();
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LoadingCount--;
                        BaseApplication.Instance.postToast(UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.load_failed), Toast.LENGTH_LONG);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        LoadingCount--;
                    }
                });
    }

    /**
     * 加载本地存储的消息，直到指定日期的消息
     *
     * @param toDate   截止日期
     * @param callback 加载到数据并刷新列表后的回调
     */
    public void loadLocalTo(Date toDate, boolean insertNewMsgHint, final Method.Action callback) {
        //记录正在进行的加载任务数
        LoadingCount++;
        // Loads up to 50 local messages older than the oldest listed one and not older than
        // toDate, optionally appends a "new messages follow" marker, then on the main thread
        // appends a placeholder followed by the data at the end of listData and scrolls to the
        // top. The placeholder sits between the previously oldest row and the new block, and
        // binding it later loads what lies between them.
        Observable.defer(new Callable<ObservableSource<List<DMessageModel>>>() {
            @Override
            public ObservableSource<List<DMessageModel>> call() throws Exception {
                List<DMessageModel> data = null;
                try {
                    Where<DMessageModel> where = DMessageModel.getVisibleQuery(talkWithType, talkWithId).limit(50);
                    Date beforeDate = null;
                    DMessageModel lastMsg = getTopMsg();//已展示数据中最后一条
                    if (lastMsg != null) {
                        beforeDate = lastMsg.getSendTime();//lastMsg的发送时间
                    }
                    // Without a listed message there is no upper bound and without toDate no lower
                    // bound; the limit of 50 alone caps the page.
                    if (beforeDate != null)
                        where.and(DMessageModel_Table.send_time.lessThan(beforeDate));
                    if (toDate != null)
                        where.and(DMessageModel_Table.send_time.greaterThanOrEq(toDate));

                    data = where.queryList();
                    data = preInitMsgData(data);
                    if (!data.isEmpty()) {
                        // Sorted with DMessageModel's own ordering; the hint marker is cloned from
                        // the last element after sorting.
                        Collections.sort(data);
                        if (insertNewMsgHint) {
                            // The clone keeps the last element's fields, including its send time,
                            // and is turned into type 0 carrying the localized "following is new
                            // message" text.
                            DMessageModel cloneMsg = SerializeUtil.clone(data.get(data.size() - 1));
                            cloneMsg.setMsgType(0);
                            cloneMsg.setKeyword(UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.the_following_is_new_message));
                            data.add(cloneMsg);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                return Observable.just(data);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DMessageModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<DMessageModel> tmpData) {
                        // An empty page adds nothing and skips the callback; LoadingCount is still
                        // lowered in onComplete.
                        if (tmpData != null && !tmpData.isEmpty()) {
                            MessagePlaceHolder placeHolder = new MessagePlaceHolder();
                            // The placeholder spans from the first element's time up to the
                            // largest Date; when it is bound, the neighbouring messages replace
                            // these bounds.
                            placeHolder.fromDate = tmpData.get(0).getSendTime();
                            placeHolder.toDate = new Date(Long.MAX_VALUE);
                            listData.add(placeHolder);
                            addDataAtEnd(tmpData);//添加数据，此时未刷新显示
                            adapterNotifyDataSetChanged();
                            // Scrolling to the last index shows the oldest loaded row at the top
                            // of the screen.
                            linearLayoutManager.scrollToPosition(listData.size() - 1);

                            if (callback != null)
                                callback.invoke();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingCount--;
                        BaseApplication.Instance.postToast(UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.load_failed), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onComplete() {
                        LoadingCount--;
                    }
                });
    }

    /**
     * 消息初始化工作，是指判断消息是否不需要实现，若不需要实现设置消息可见不可见
     *
     * @param tmpData 消息源集合
     * @return 消息集合 去除不需要显示的消息
     */
    protected List<DMessageModel> preInitMsgData(List<DMessageModel> tmpData) {
        // Returns a new list and leaves the input list as it is, though its elements may change:
        // an unimplemented message flagged as a hint for old clients becomes type -1 and is kept,
        // any other unimplemented one is set invisible and left out.
        List<DMessageModel> result = new ArrayList<>();
        for (DMessageModel msgModel : tmpData) {
            //预先解析消息内容及回复消息
            MessageContent msgContent = msgModel.getMessageContent();
            DMessageModel replyMsgModel = msgModel.getReplyMsg();
            if (MessageViewHolder.isNoImplementViewHolder(msgModel)) {
                if (msgModel.isHint4OldClient())
                    msgModel.setMsgType(-1);
                else {
                    //当前版本，没有实现的消息，直接设置msg为不可见
                    msgModel.setVisible(false);
                    continue;
                }

            }
            result.add(msgModel);
        }
        // Finally drops messages equal to ones already in listData, so a page overlapping the
        // shown rows adds only new ones.
        return checkDuplicate(result);
    }

    /**
     * 接收到tcp发送过来的消息数据列表，处理消息数据的显示加载
     *
     * @param messageList tcp 接收到的消息数据列表
     */
    protected void receiveMsgData(List<DMessageModel> messageList) {
        //1 检查messageList是否已经保存在列表中 若存在，则从messageList中移除
        Iterator<DMessageModel> iterator = messageList.iterator();//用于移除消息集合中在列表中已经存在的消息
        // Duplicates are matched here by msgId, not by equals, so a different object carrying a
        // listed message's id is dropped too.
        while (iterator.hasNext()) {
            DMessageModel receivedMsg = iterator.next();
            for (Object o : listData) {
                if (!(o instanceof DMessageModel)) {
                    continue;
                }
                DMessageModel listedMsg = (DMessageModel) o;
                if (receivedMsg.getMsgId().equals(listedMsg.getMsgId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (messageList.isEmpty()) {
            return;
        }
        // The first visible object itself is kept, not just its index, because the inserts below
        // shift indexes; after the update indexOf finds its new position.
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition(); //第一个可见列表项索引
        Object keepObj = null;
        int firstViewOffset = 0;
        if (firstVisiblePosition != RecyclerView.NO_POSITION) {
            View firstVisibleView = linearLayoutManager.findViewByPosition(firstVisiblePosition); //第一个可见列表项
            firstViewOffset = getHeight() - firstVisibleView.getBottom(); //第一个可见列表项顶部可见高度
            keepObj = listData.get(firstVisiblePosition); //保存第一个可见列表项的列表数据
        }

        DMessageModel bottomMsg = null;//已展示在列表中的最新消息
        for (DMessageModel msg : messageList) {
            // Only offline messages may be placed among older rows; every other message is added
            // at index 0 with a header when needed.
            if (msg.isOffLineMsg()) {
                bottomMsg = getBottomMsg();
                // bottomMsg is fetched per message, so messages already added from this batch
                // count as listed.
                if (bottomMsg == null || !bottomMsg.getSendTime().after(msg.getSendTime())) {
                    addDataAtTop(msg);
                } else {
                    //离线消息早于已展示的最新消息，按时间插入到相应位置
                    insertByTime(msg);
                }
            } else {
                addDataAtTop(msg);
            }
        }

        adapterNotifyDataSetChanged();

        if (keepObj != null) {
            // Near the bottom (position 0 or 1) the list follows to the newest entry; otherwise
            // the previous view is restored and the listener is told that new messages arrived
            // below.
            if (firstVisiblePosition < 2) {
                linearLayoutManager.scrollToPosition(0);
            } else {
                int newIndex = listData.indexOf(keepObj);
                linearLayoutManager.scrollToPositionWithOffset(newIndex, firstViewOffset);
                ChatRecycleListener listener;
                if ((listener = this.listener) != null)
                    listener.onBelowNewMsg();
            }
        }
    }

    /**
     * 设置消息集合中消息的已读
     *
     * @param msgList 消息数据集合
     */
    public void setReadedForMsgs(List<DMessageModel> msgList) {
        // Does nothing while paused, so messages received then are marked read only through the
        // setReaded call in onResume.
        if (!isActived)
            return;
        IMessageCenterApi msgApi = ModuleApiManager.getMsgCenterApi();
        msgApi.setMessageReadedWithMsgs(talkWithId, msgList);
        MessageOperateApi.handleMessageReadedListenerWithMsgs(msgList);
    }

    /**
     * 消息从消息列表的顶部添加进列表数据集合中，在消息最前面添加时间展示
     *
     * @param msg 消息数据
     */
    protected void addDataAtTop(DMessageModel msg) {
        // Adds a Date header before the message when any of four cases holds: no header listed
        // yet, no message listed yet, more than DATE_INTERVAL from the newest header, or more than
        // DATE_INTERVAL_FOR_MESSAGE from the newest message. Example: newest header 10:00 and
        // newest message 10:03; a message at 10:03:30 gets none (3.5 min and 30 s), one at
        // 10:04:30 gets a header (1.5 min after the last message).
        DMessageModel firstMsg = getBottomMsg();//获取已展示的最近一条消息数据
        Date date = findFirstShowDate();//获取已展示消息中最近的一个日期：最后一条消息之前的日期
        if (date == null
                || Math.abs(msg.getSendTime().getTime() - date.getTime()) > DATE_INTERVAL //当前展示的最新一条消息,间隔大于DATE_INTERVAL，添加时间索引
                || firstMsg == null
                || !(Math.abs(msg.getSendTime().getTime() - firstMsg.getSendTime().getTime()) <= DATE_INTERVAL_FOR_MESSAGE)) {//当前消息与以展示的最近一条消息时间间隔大于DATE_INTERVAL_FOR_MESSAGE，添加时间索引
            // Header first and message second, both at index 0, so the message ends at 0 and its
            // header at 1.
            listData.add(0, msg.getSendTime());//创建消息对应的时间索引
        }
        listData.add(0, msg);//添加的到ListData中
    }

    /**
     * 添加消息集合到列表数据集合（listData）中，并添加消息对应日期
     *
     * @param list 消息数据集合
     */
    protected void addDataAtEnd(List<DMessageModel> list) {
        // Appends at the oldest end; an empty list returns before fillDateWithMsgList is called.
        if (list.size() == 0)
            return;
        listData.addAll(fillDateWithMsgList(list));
    }

    /**
     * 处理原始数据
     *
     * @param list 原始数据
     * @return 返回移除了listData中已有消息之后的list
     */
    protected List checkDuplicate(List list) {
        // Removes matches from the given list in place and returns that same list; Dates and
        // placeholders are never removed. Matching uses listData.contains and so
        // DMessageModel.equals, unlike the msgId check in receiveMsgData.
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (!(o instanceof DMessageModel))
                continue;
            DMessageModel msg = (DMessageModel) o;
            if (listData.contains(msg))
                iterator.remove();
        }
        return list;
    }

    /**
     * 为消息集合插入日期索引
     *
     * @param list 消息集合
     * @return 插入时间索引后的集合；集合中无普通消息时返回原集合
     */
    protected List<Object> fillDateWithMsgList(List list) {
        // Returns a copy in the input order with a Date inserted right after each message that
        // starts a new time group. The walk runs from the last index toward 0, oldest toward
        // newest in listData's order: the first usable message met gets a header, and each later
        // one gets a header when it is more than five minutes from the last header or more than
        // one minute from the previous message. Type 12 messages, Dates and placeholders are
        // copied without headers and are not used as reference points.
        List<Object> forAdd = new ArrayList<Object>();
        DMessageModel firstMsg = null;
        // Entries after the last usable message are copied as they are met.
        int lastMsgIndex = list.size() - 1;//最后一条新的完整消息的索引，当msg为null，及参数List中无msg类型的item
        //获取最新的一条完整的消息 即firstMsg
        while (lastMsgIndex >= 0) {
            Object obj = list.get(lastMsgIndex);
            if (!(obj instanceof DMessageModel)) {
                forAdd.add(obj);
                lastMsgIndex--;
                continue;
            }
            DMessageModel tmpMsg = (DMessageModel) obj;
            if (tmpMsg.getMsgType() != 12) {
                firstMsg = tmpMsg;
                break;
            }
            forAdd.add(obj);
            lastMsgIndex--;
        }
        // With no usable message no headers are added and the input list itself is returned, not a
        // copy.
        if (firstMsg == null)
            return list;

        Date date = firstMsg.getSendTime();
        forAdd.add(firstMsg.getSendTime());//移除回执item后 的最新消息对应的时间索引
        forAdd.add(firstMsg);//移除回执item后 的最新消息
        //从firstMsg往回（早）检测，当msg本身间隔超过DATE_INTERVAL或者与上次firstMsg时间间隔超过DATE_INTERVAL_FOR_MESSAGE，添加时间索引
        for (int i = lastMsgIndex - 1; i >= 0; i--) {
            Object obj = list.get(i);
            if (!(obj instanceof DMessageModel)) {
                forAdd.add(obj);
                continue;
            }
            DMessageModel msg = (DMessageModel) obj;
            if (msg.getMsgType() == 12) {
                forAdd.add(obj);
                continue;
            }
            if (Math.abs(msg.getSendTime().getTime() - date.getTime()) > DATE_INTERVAL
                    || (firstMsg != null && Math.abs(msg.getSendTime().getTime() - firstMsg.getSendTime().getTime()) > DATE_INTERVAL_FOR_MESSAGE)) {
                forAdd.add(msg.getSendTime());
                // The header date moves only when a header is added, while firstMsg moves on every
                // message, so the two limits use different reference points.
                date = msg.getSendTime();
            }
            firstMsg = msg;
            forAdd.add(msg);
        }
        // forAdd was built backward with each header ahead of its message; reversing restores the
        // input order and puts each header after its message.
        Collections.reverse(forAdd);
        return forAdd;
    }

    /**
     * 获取列表数据中最后一条的时间索引
     *
     * @return 时间 Data
     */
    protected Date findFirstShowDate() {
        // Scans from index 0, so it returns the newest header, the one addDataAtTop compares
        // against.
        for (Object obj : listData) {
            if (obj instanceof Date) {
                return (Date) obj;
            }
        }
        return null;
    }

    /**
     * 获取列表数据中的第一条时间索引
     *
     * @return 时间 Data
     */
    protected Date findLastShowDate() {
        // Scans from the end, so it returns the oldest header.
        for (int i = listData.size() - 1; i >= 0; i--) {
            Object obj = listData.get(i);
            if (obj instanceof Date) {
                return (Date) obj;
            }
        }
        return null;
    }

    /**
     * 从本地找数据
     *
     * @param beforeDate 之前日期
     * @return 消息数据集合
     */
    public List<DMessageModel> loadLocal(Date beforeDate) {
        // Fetches at most 15 visible rows sent at or before beforeDate, in the order set by
        // getVisibleQueryOrderBy. The boundary message itself can come back and is then removed by
        // the equals check in preInitMsgData.
        Where<DMessageModel> where = DMessageModel.getVisibleQueryOrderBy(talkWithType, talkWithId);
        where.limit(15);
        if (beforeDate != null)
            where.and(DMessageModel_Table.send_time.lessThanOrEq(beforeDate));
        return where.queryList();
    }

    /**
     * 做网络请求获取消息
     *
     * @param beforeDate 之前的日期
     * @return 消息列表
     */
    public List<DMessageModel> loadHistory(Date beforeDate) throws Exception {
        // Requests 20 messages before beforeDate, or without a bound when it is null, and saves
        // each through the message center api while mapping. The holder is read right after
        // subscribe returns, so the method returns whatever the stream delivered by then; on an
        // error the BiConsumer gets a null list, so null is returned.
        final OObject<List<DMessageModel>> result = new OObject<>();
        MessageService.getHistoryMsgs(talkWithType, talkWithId, beforeDate == null ? null : beforeDate.getTime(), 20)
                .map(new Function<DMessageModel, DMessageModel>() {
                    @Override
                    public DMessageModel apply(DMessageModel dMessageModel) {
                        ModuleApiManager.getMsgCenterApi().saveMessage(dMessageModel.toAAModel());//保存消息
                        return dMessageModel;
                    }
                })
                .toList()
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        throw new RuntimeException(throwable);
                    }
                })
                .subscribe(new BiConsumer<List<DMessageModel>, Throwable>() {
                    @Override
                    public void accept(List<DMessageModel> dMessageModels, Throwable throwable) throws Exception {
                        result.set(dMessageModels);
                    }
                });
        return result.get();
    }

    /**
     * Passes talkWithId to the message center api's setTargetTalkWithIdMessageReaded on a
     * computation thread, without the isActived check; the empty observer ignores any result or
     * error.
     */
    public void setReaded() {
        Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() throws Exception {
                IMessageCenterApi msgApi = ModuleApiManager.getMsgCenterApi();
                msgApi.setTargetTalkWithIdMessageReaded(talkWithId);
                return null;
            }
        }).subscribeOn(Schedulers.computation())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 聊天内容列表回调接口
     */
    public interface ChatRecycleListener {
        /**
         * 聊天列表接收到消息处理接口
         *
         * @param messageList 接收到的消息列表
         */
        void onReceiveMessages(List<DMessageModel> messageList);

        /**
         * 聊天列表加载完成处理接口
         *
         * @param isFirstLoad  是否第一次加载
         * @param isLocalReade 本地消息是否已加载完
         * @param readedDatas  本次加载的消息列表
         */
        void loadComplete(boolean isFirstLoad, boolean isLocalReade, List<DMessageModel> readedDatas);

        /**
         * 聊天列表选择模式改变回调接口
         * @param isSelectMode  列表是否处于选择模式
         * @param messageModels 列表中消息集合
         */
        void onChangedSelectMode(boolean isSelectMode, List<DMessageModel> messageModels);

        /**
         * 列表滑动回调接口
         * @param dx 横向滑动距离
         * @param dy 纵向滑动距离
         */
        void onScrolled(int dx, int dy);

        /**
         * 聊天列表中定位到最新的但不是真正最新的消息时，可去处理相应的事件操作
         */
        void onBelowNewMsg();

        /**
         * 用户头像长按事件
         * @param msgEntity 消息数据
         */
        void onAvatarLongClick(DMessageModel msgEntity);

        /**
         * 语音信息开始播放
         */
        void onVoicePlayStart();

        /**
         * 显示聊天列表中文本内容的全部信息
         *
         */
        void showFullTxt(View view, CharSequence fullTxt);

        /**
         * 回复消息的点击事件处理
         *
         * @param msgEntity 消息情况
         */
        void onReplyMsgClick(DMessageModel msgEntity);
    }

    /**
     * 设置聊天列表监听器
     *
     * @param listener 监听器实现
     */
    public void setListener(ChatRecycleListener listener) {
        // Replaces any previous listener; only one is held.
        this.listener = listener;
    }

    /**
     * 消息信息刷新 广播接收器：当有消息需要刷新时（如阅读后即焚，阅读后删除），广播发送给ChatRecycleView接收，ChatRecycleView处理该消息的更新
     */
    protected BroadcastReceiver refreshMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes in place and may move the message if its send time changed (see
            // refreshMsg).
            String msgId = intent.getStringExtra("msgId");
            refreshMsg(msgId);
        }
    };

    /**
     * 消息发送 广播接收器：当有消息需要发送时，主动创建消息，广播发送给ChatRecycleView接收，进行接收的消息的展示
     */
    protected BroadcastReceiver sendMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored unless it belongs to this conversation and is visible; talkWithId must
            // already be set by init.
            DMessageModel msg = (DMessageModel) intent.getSerializableExtra("msg");
            if (!talkWithId.equals(msg.getTalkWithId()))
                return;
            if (!msg.isVisible())
                return;
            addDataAtTop(msg);
            adapterNotifyDataSetChanged();

            // When the list is at least as tall as its parent it jumps to the newest entry at
            // position 0; a shorter list is not scrolled.
            int parentHeight = ((View) getParent()).getHeight();
            if (getHeight() >= parentHeight)
                linearLayoutManager.scrollToPosition(0);
        }
    };
    /**
     * 删除消息刷新 广播接收器
     */
    protected BroadcastReceiver deletedMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("msgId");
            // Removes the row only from the list; the database is not touched here.
            adapter.removeItem(msgId);
        }
    };

    /**
     * “阅后即焚”消息查看完后 刷新该消息，并在3秒后从聊天界面中移除
     */
    protected BroadcastReceiver deleteAfterReadMessageReadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("msgId");
            // The message is refreshed at once so its read state shows, then removed from the list
            // 3000 ms later.
            refreshMsg(msgId);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.removeItem(msgId);
                }
            }, 3000);
        }
    };

    /**
     * 重置待发送已读的消息位置范围为null
     * @see {readedFirstPosition} 列表中第一个可视项位置
     * @see {readedLastPosition} 列表中最后一个可视项位置
     */
    protected void resetReadedPosition() {
        // Called after each receipt pass so the next scroll starts a new range.
        readedFirstPosition = null;
        readedLastPosition = null;
    }

    /*
        该方法保存的消息均为手机屏幕中显示的，在ChatRecycleView的上翻、下翻等不同情况下该保存的消息的动态变化
     */
    protected Runnable sendReadedOnScreenRunnable = new Runnable() {
        // Runs after the debounce delay and scans the pending range. For each message that needs a
        // screen receipt, is not marked 1 or 2, was not sent by the current user and is not yet in
        // sendReadedMsgList, it records the id and sends a receipt. Any exception, such as a
        // position past the end after listData shrank, is printed and the range is kept for the
        // next pass.
        @Override
        public void run() {
            try {
                for (int i = readedFirstPosition; i <= readedLastPosition; i++) {
                    Object obj = listData.get(i);
                    if (!(obj instanceof DMessageModel))
                        continue;
                    DMessageModel msg = (DMessageModel) obj;
                    // A new list is made per message, so each qualifying message triggers its own
                    // send and a full list refresh.
                    List<DMessageModel> forSendMsgs = new ArrayList<DMessageModel>();
                    //已读状态1、2表示已发送过已读
                    if (isNeedSendReadedOnScreenMsg(msg)
                            && msg.getIsReadOnScreen() != 1
                            && msg.getIsReadOnScreen() != 2
                            && !msg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
                            && !sendReadedMsgList.contains(msg.getMsgId())) {//防止重复发送已读回执
                        sendReadedMsgList.add(msg.getMsgId());
                        forSendMsgs.add(msg);
                    }
                    if (!forSendMsgs.isEmpty()) {
                        MessageHelper.sendRecReceiptReadedInstruct(forSendMsgs);
                        adapterNotifyDataSetChanged();
                    }
                }
                resetReadedPosition();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 该方法主要处理在实现类中处理“已读消息”的情况，
     * 这里的“已读”主要处理有消息已读回执需求的消息，
     */
    protected void sendReadedOnScreen(){
        // Does nothing while paused. In the reversed layout lastVisiblePosition is the top-most
        // item and firstVisiblePosition the bottom-most, so each edge is trimmed on its own.
        if (!isActived)
            return;
        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();//第一个可视项的位置
        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();//最后一个可视项的位置
        if (firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition == RecyclerView.NO_POSITION)
            return;
        View topView = linearLayoutManager.findViewByPosition(lastVisiblePosition);
        View bottomView = linearLayoutManager.findViewByPosition(firstVisiblePosition);
        // The top item is dropped when less than readedTopDeviation of it shows; the bottom item
        // when less than readedBottomDeviation shows. With 20 dp at density 2 (40 px), a top item
        // whose bottom sits at 30 px is left out.
        if (topView != null && topView.getBottom() < readedTopDeviation)//最后可视位置并不是完整的
            lastVisiblePosition--;
        if (bottomView != null && (getHeight() - bottomView.getTop()) < readedBottomDeviation)//第一可视项位置不完整
            firstVisiblePosition++;
        // The new range is merged with any pending one: pending 2..6 and visible 0..4 become 0..6.
        if (readedFirstPosition == null)
            readedFirstPosition = firstVisiblePosition;
        else
            readedFirstPosition = Math.min(readedFirstPosition, firstVisiblePosition);
        if (readedLastPosition == null)
            readedLastPosition = lastVisiblePosition;
        else
            readedLastPosition = Math.max(readedLastPosition, lastVisiblePosition);
        //用以限制频率
        BaseApplication.uiHandler.removeCallbacks(sendReadedOnScreenRunnable);
        BaseApplication.uiHandler.postDelayed(sendReadedOnScreenRunnable, 500);

    }

    /**
     * 聊天列表适配器
     */
    public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Negative view types are for Dates, placeholders and messages whose type cannot be read,
         * and are returned without the sender offset.
         */
        final static int VIEW_TYPE_DATE = -3;
        final static int VIEW_TYPE_MESSAGE_SPACE_HOLDER = -2;
        final static int VIEW_TYPE_UNKONW_MSG = -1;
        /**
         * 188 to 190 replace the real type for unplayed received messages asking for a read
         * receipt, unplayed received burn-after-read messages, and replies.
         */
        final static int VIEW_TYPE_REC_RECEIPT = 188; //已读回执消息
        final static int VIEW_TYPE_DELETE_AFTER_READ = 189;//阅后即焚
        final static int VIEW_TYPE_REPLY_MSG = 190; //回复消息

        /**
         * View-type layout: the part below 10000 holds the message type, each 10000 step holds a
         * slot in unRecyclableMessageList, and 100000000 is added for messages this user sent.
         * Example: a sent type 27 message in slot 3 is 27 + 30000 + 100000000 = 100030027;
         * decoding gives 100030027 / 100000000 = 1 (sent), (100030027 % 100000000) / 10000 = 3
         * (slot), 100030027 % 10000 = 27 (type).
         */
        final static int isReceiverCut = 1 * 100000000; //消息是否是接收的辅助整形值
        /**
         * Types 5 and 27, when no earlier branch of getItemViewType applies, get one holder per
         * message, built with that message and kept in unRecyclableMessageViewHolderMap.
         */
        int[] unRecyclableTypes = new int[]{5, 27};//不复用ViewHolder的消息类型
        int unRecyclableTypeCut = 10000; //消息类型cut值
        /**
         * Slot to message for per-message view types; entries are only added, and slot 0 holds a
         * null filler so a slot part of 0 means a shared holder.
         */
        List<DMessageModel> unRecyclableMessageList = new ArrayList<>();
        HashMap<DMessageModel, MessageViewHolder> unRecyclableMessageViewHolderMap = new HashMap<>();

        public Adapter() {
            // Reserving slot 0 leaves 0 free to mean "not per-message" in
            // getUnrecyclableMessagePosition.
            unRecyclableMessageList.add((DMessageModel) null);
        }

        protected boolean isUnrecyclable(int viewType) {
            return getUnrecyclableMessagePosition(viewType) != -1;
        }

        /**
         * Returns -1 for a shared view type, otherwise the slot; plain type 27 with no slot gives
         * 27 / 10000 = 0, so -1.
         */
        protected int getUnrecyclableMessagePosition(int viewType) {
            int position = (viewType % isReceiverCut) / unRecyclableTypeCut;
            if (position == 0)
                return -1;
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Decodes the type from getItemViewType: fixed negative types first, then the sender
            // part and the message type, then the 188 to 190 holders, per-message holders and
            // finally shared holders built by type. Any failure returns an ErrorViewHolder showing
            // the exception message in place of the row.
            try {
                if (viewType == VIEW_TYPE_DATE) {
                    RecyclerView.ViewHolder viewHolder = new ChatMessageDateViewHolder(getContext());
                    viewHolder.itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    return viewHolder;
                } else if (viewType == VIEW_TYPE_MESSAGE_SPACE_HOLDER) {
                    RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(new View(getContext())) {
                    };
                    viewHolder.itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    return viewHolder;
                } else if (viewType == VIEW_TYPE_UNKONW_MSG) {
                    MessageViewHolder viewHolder = new UnkonwMessageViewHolder(new FrameLayout(getContext()), this);
                    viewHolder.initialize();
                    return viewHolder;
                }
                RecyclerView.ViewHolder viewHolder = null;
                // Any value other than 1 in the top part counts as received, so types below
                // 100000000 are received messages.
                boolean isReceiver = (viewType / isReceiverCut) != 1;//是否为接收的消息
                // % 10000 strips both the sender offset and the slot, leaving 188, 189, 190, 99
                // plus a complex subtype, or a plain type.
                int msgType = viewType % unRecyclableTypeCut;
                if (msgType == VIEW_TYPE_REC_RECEIPT) {
                    MessageViewHolder messageViewHolder = new OtherRecReceiptMessageViewHolder(new FrameLayout(getContext()), this, isReceiver);
                    messageViewHolder.initialize();
                    viewHolder = messageViewHolder;
                } else if (msgType == VIEW_TYPE_DELETE_AFTER_READ) {
                    MessageViewHolder messageViewHolder = new OtherDeleteAfterReadMessageViewHolder(new FrameLayout(getContext()), this, isReceiver);
                    messageViewHolder.initialize();
                    viewHolder = messageViewHolder;
                } else if (msgType == VIEW_TYPE_REPLY_MSG) {
                    MessageViewHolder messageViewHolder = new ReplyMessageViewHolder(new FrameLayout(getContext()), this, isReceiver);
                    messageViewHolder.initialize();
                    viewHolder = messageViewHolder;
                }
                if (viewHolder == null) {
                    // Per-message holder: the message is looked up by slot, built and bound at
                    // once by createViewHolderByMessage, and remembered so setSelectMode can reach
                    // it.
                    if (isUnrecyclable(viewType)) {//不复用的消息，按消息单独创建
                        int index = getUnrecyclableMessagePosition(viewType);//消息在不复用集合中的位置
                        DMessageModel msgEntity = unRecyclableMessageList.get(index);
                        MessageViewHolder messageViewHolder = ChatRecycleView.createViewHolderByMessage(getContext(), this, msgEntity);
                        unRecyclableMessageViewHolderMap.put(msgEntity, messageViewHolder);//创建消息展示的容器，并添加到HashMap中
                        viewHolder = messageViewHolder;
                    } else {
                        MessageViewHolder messageViewHolder;
                        // Values from 99 up, other than 188 to 190 handled above, are complex
                        // messages; subtracting 99 recovers the subtype getItemViewType added.
                        if (msgType >= 99) {
                            int complexType = msgType - 99;   //组合型
                            messageViewHolder = ComplexMessageViewHolderFactory.buildMessageViewHolder(complexType, new FrameLayout(getContext()), this, isReceiver);

                        } else
                            messageViewHolder = MessageViewHolder.buildMessageViewHolder(msgType, new FrameLayout(getContext()), this, isReceiver);
                        messageViewHolder.initialize();
                        viewHolder = messageViewHolder;
                    }
                } else if (viewHolder instanceof MessageViewHolder && isUnrecyclable(viewType)) {//不复用的特殊类型ViewHolder，这里为其赋值
                    MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
                    int index = getUnrecyclableMessagePosition(viewType);
                    messageViewHolder.setChatRecycleView(ChatRecycleView.this);
                    DMessageModel msgEntity = unRecyclableMessageList.get(index);
                    messageViewHolder.setMessageEntity(msgEntity);
                }
                viewHolder.itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (viewHolder instanceof MessageViewHolder) {
                    final MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
                    messageViewHolder.setChatRecycleView(ChatRecycleView.this);
                    // Selection changes are mirrored into moreDatas, the list getMoreDatas hands
                    // out.
                    messageViewHolder.setOnSelectedChangedListener(new Method.Func2<MessageViewHolder, Boolean, Boolean>() {
                        @Override
                        public Boolean invoke(MessageViewHolder view, Boolean isSelected) {
                            DMessageModel msg = view.getMsgEntity();
                            if (isSelected)
                                moreDatas.add(msg);
                            else
                                moreDatas.remove(msg);
                            return null;
                        }
                    });
                }
                return viewHolder;
            } catch (Throwable e) {
                e.printStackTrace();
                return new ErrorViewHolder(getContext(), e.getMessage());
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binds by the kind of object at the position: Date, placeholder or message.
            Object obj = listData.get(position);
            if (obj instanceof Date) {
                Date date = (Date) obj;
                ChatMessageDateViewHolder dateViewHolder = (ChatMessageDateViewHolder) holder;
                dateViewHolder.setDate(date);
            } else if (obj instanceof MessagePlaceHolder) {
                // Binding a placeholder starts loading its range: paging is disabled and
                // LoadingCount raised until the load ends, and the work is posted because
                // RecyclerView does not allow adapter changes while it is computing a layout.
                boolean oldEnabled = swipeRefreshLayout.isEnabled();
                swipeRefreshLayout.setEnabled(false);
                LoadingCount++;
                final MessagePlaceHolder placeHolder = (MessagePlaceHolder) obj;
                post(new Runnable() {
                    @Override
                    public void run() {
                        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition(); //第一个列表项索引
                        Object keepObj = null;
                        int firstViewOffset = 0;
                        if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                            View firstVisibleView = linearLayoutManager.findViewByPosition(firstVisiblePosition); //第一个列表项
                            firstViewOffset = getHeight() - firstVisibleView.getBottom(); //第一个列表项顶部可见高度
                            keepObj = listData.get(firstVisiblePosition);
                            // If the placeholder itself is the first visible item, the next older
                            // message is kept instead so the view stays anchored to a real row.
                            if (keepObj instanceof MessagePlaceHolder) {
                                keepObj = getNextMsg(firstVisiblePosition);
                            }
                        }
                        final Object finalKeepObj = keepObj;
                        final int finalFirstViewOffset = firstViewOffset;
                        // loadByPlaceHolder runs synchronously inside this runnable; the finally
                        // block lowers the count and restores the refresh layout's earlier enabled
                        // state even if it throws.
                        try {
                            loadByPlaceHolder(placeHolder);
                        } finally {
                            LoadingCount--;
                            swipeRefreshLayout.setEnabled(oldEnabled);
                        }
                        // After the insert the kept object's new index is found and its saved
                        // bottom offset applied again.
                        if (finalKeepObj != null) {
                            int newIndex = listData.indexOf(finalKeepObj);
                            linearLayoutManager.scrollToPositionWithOffset(newIndex, finalFirstViewOffset);
                        }
                    }
                });
            } else {
                DMessageModel msgEntity = (DMessageModel) obj;
                holder.itemView.setVisibility(View.VISIBLE);
                if (holder instanceof MessageViewHolder) {
                    MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                    messageViewHolder.setPositionOnRecyclerView(position);
                    try {
                        // Per-message holders already hold their message, so they are only asked
                        // to rebind; shared holders get the message here.
                        if (isUnrecyclable(holder.getItemViewType())) {
                            messageViewHolder.onBindViewHolder();
                        } else
                            messageViewHolder.setMessageEntity(msgEntity);//设置消息数据
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Selection state is reapplied on each bind because shared holders move
                    // between messages.
                    messageViewHolder.setSelectMode(isSelectMode);
                    if (isSelectMode)
                        messageViewHolder.setSelected(moreDatas.contains(msgEntity));
                    // Automatic download is tried only when the current user's preference for it
                    // is on.
                    if (SharedPrefManager.getAutoDownloadFileCheck(BaseApplication.Instance, ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
                        messageViewHolder.tryAutoDownload();
                }
                // Every message bind feeds the debounced receipt pass.
                sendReadedOnScreen();//发送消息已读回执的消息汇总
            }
        }

        @Override
        public int getItemCount() {
            return listData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Builds the encoded type described at isReceiverCut; any exception falls back to the
            // unknown-message type.
            try {
                Object obj = listData.get(position);
                if (obj instanceof Date) {
                    return VIEW_TYPE_DATE;
                } else if (obj instanceof MessagePlaceHolder) {
                    return VIEW_TYPE_MESSAGE_SPACE_HOLDER;
                } else {
                    DMessageModel msgEntity = (DMessageModel) obj;
                    int viewType = MessageHelper.getRealMsgType(msgEntity);
                    if (viewType == -1)//未知消息类型 直接返回 VIEW_TYPE_UNKONW_MSG
                        return VIEW_TYPE_UNKONW_MSG;
                    boolean isUnrecyclable = false;
                    // The first four branches exclude each other: a received message that asks for
                    // a read receipt or is burn-after-read skips the reply, complex and
                    // per-message checks, played or not, and a played one keeps its plain real
                    // type.
                    if (msgEntity.isReceived() && msgEntity.isNeedReadReceipt()) { //接受消息已读需求回执
                        if (!msgEntity.isPlayed())
                            viewType = VIEW_TYPE_REC_RECEIPT;
                    } else if (msgEntity.isReceived() && msgEntity.isDeleteAfterRead()) {//接受消息阅后即焚
                        if (!msgEntity.isPlayed())
                            viewType = VIEW_TYPE_DELETE_AFTER_READ;
                    } else if (msgEntity.getReplyMsg() != null) { //存在回复的消息
                        // Replies also get one holder per message, so 190 receives a slot.
                        viewType = VIEW_TYPE_REPLY_MSG;
                        isUnrecyclable = true;
                    } else if (viewType == 99) {//组合型消息
                        MessageContent messageContent = msgEntity.getMessageContent();
                        if (messageContent instanceof UnkonwMessageContent)
                            return VIEW_TYPE_UNKONW_MSG;
                        ComplexMessageContent complexMessageContent = (ComplexMessageContent) msgEntity.getMessageContent();
                        // Complex messages add their subtype to 99, so subtype 2 gives 101; they
                        // never get a slot.
                        viewType += complexMessageContent.getType();//根据组合型消息内容不同，复合类型不同
                    } else
                        isUnrecyclable = ArrayUtils.contains(unRecyclableTypes, viewType);//为真时，该消息不复用ViewHolder

                    if (isUnrecyclable) {
                        // Slots are found by equals: a message seen before reuses its slot, a new
                        // one gets the next index.
                        int index = unRecyclableMessageList.indexOf(msgEntity);
                        if (index == -1) {
                            index = unRecyclableMessageList.size();
                            unRecyclableMessageList.add(msgEntity);
                        }
                        viewType += (unRecyclableTypeCut * index);//相加之后，再cut取到复用唯一集合的位置
                    }
                    return msgEntity.isReceived() //发送的消息需要加上isReceiverCut
                            ? viewType
                            : isReceiverCut + viewType;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return VIEW_TYPE_UNKONW_MSG;
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                messageViewHolder.onViewAttachedToWindow();
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof MessageViewHolder) {
                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                messageViewHolder.onViewDetachedFromWindow();
            }
        }

        /**
         * 删除指定的消息ID的消息，在数据库中并不直接删除
         *
         * @param msgId 消息ID
         */
        public void removeItem(String msgId) {
            // Finds the first listed message with this msgId and removes it; an unknown id changes
            // nothing.
            DMessageModel deleteModel = null;
            for (DMessageModel msgModel : getMsgData()) {
                if (msgModel.getMsgId().equals(msgId)) {
                    deleteModel = msgModel;
                    break;
                }
            }
            if (deleteModel != null)
                removeItem(deleteModel);
        }

        /**
         * 删除指定的消息ID的消息，在数据库中并不直接删除
         *
         * @param messageModel 消息数据
         */
        public void removeItem(DMessageModel messageModel) {
            // Removes the message and, when the entry right after it is a Date, that header too,
            // notifying a range of 2 or 1 from its index. Example: in [m2, d2, m1, d1], removing
            // m2 removes indexes 0 and 1.
            int index = listData.indexOf(messageModel);
            if (index == -1)
                return;
            boolean removeDate = false;
            // The last index has no following entry, so nothing else is removed there.
            if (index < listData.size() - 1) {
                Object next = listData.get(index + 1);
                if (next instanceof Date) {
                    listData.remove(next);
                    removeDate = true;
                }
            }
            listData.remove(messageModel);
            notifyItemRangeRemoved(index, removeDate ? 2 : 1);
        }

        /**
         * 删除指定集合的消息，在数据库中并不直接删除的
         *
         * @param msgList 消息数据集合
         */
        public void removeItems(List<DMessageModel> msgList) {
            // Rebuilds listData from the remaining messages with freshly computed headers, so
            // placeholders disappear and header placement may change; the whole list is then
            // refreshed.
            List<DMessageModel> newMsgData = getMsgData();
            newMsgData.removeAll(msgList);
            listData.clear();
            addDataAtEnd(newMsgData);
            notifyDataSetChanged();
        }

        public void showFullTxt(View view,CharSequence fullTxt){
            if(listener != null)
                listener.showFullTxt(view,fullTxt);
        }

        /**
         * 播放当前消息的下一条语音
         *
         * @param currMsg 当期消息数据
         */
        public void playNextVoice(DMessageModel currMsg) {
            // msgData is newest first, so the message sent after currMsg is at index - 1; nothing
            // plays when currMsg is not listed or is the newest. Only an unplayed type 6 message
            // from someone else whose file exists is played. Example: for [v3, v2, v1], finishing
            // v1 at index 2 plays v2 at index 1.
            List<DMessageModel> msgData = getMsgData();
            int index = msgData.indexOf(currMsg);
            int nextIndex = index - 1;
            if (index == -1 || nextIndex < 0)
                return;
            DMessageModel nextMsg = msgData.get(nextIndex);//下一条消息数据

            //只自动播放他人发送的未播放语音消息（类型6）
            if (nextMsg.getMsgType() != 6
                    || nextMsg.isPlayed()
                    || nextMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
                return;
            VoiceMessageContent messageContent = (VoiceMessageContent) nextMsg.getMessageContent();
            File file = messageContent.getFile();
            if (!file.exists()) {
                return;
            }
            // The playing flag is set and the row redrawn before playback starts.
            messageContent.setIsPlaying(true);//下一条语音消息开启
            adapter.notifyItemChanged(listData.indexOf(nextMsg));
            try {
                final ChatVoicePlayer voicePlayer = ChatVoicePlayer.getInstance();
                // Any voice still playing is stopped first.
                voicePlayer.stopVoice();
                voicePlayer.playVoice(file.getAbsolutePath(), new ChatVoicePlayer.OnVoicePlayCompleteListener() {
                    @Override
                    public void voicePlayComplete(String fileName) {  //下一条语音播放完成
                        // On completion a received unplayed message is marked played, saved and a
                        // read receipt sent; the row is refreshed and the chain continues from
                        // this message on a later main-thread turn, stopping at the first message
                        // that does not qualify.
                        if (nextMsg.isReceived() && !nextMsg.isPlayed()) {
                            nextMsg.setPlayed(true);
                            nextMsg.save();
                            MessageHelper.sendRecReceiptReadedInstruct(nextMsg);
                        }
                        messageContent.setIsPlaying(false);
                        refreshMsg(nextMsg.getMsgId());//刷新语音消息
                        post(new Runnable() {
                            @Override
                            public void run() {
                                playNextVoice(nextMsg);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // If playback cannot start, the playing flag is cleared and the row redrawn.
                messageContent.setIsPlaying(false);
                refreshMsg(nextMsg.getMsgId());
            }
        }

        /**
         * 用户头像长按事件处理
         * @param msgEntity 消息数据
         */
        public void onAvatarLongClick(DMessageModel msgEntity) {
            if(listener != null)
                listener.onAvatarLongClick(msgEntity);
        }

        public void scrollToBottom() {
            // Position 0 is the newest entry at the bottom; scrollToTop goes to the last index,
            // the oldest.
            linearLayoutManager.scrollToPosition(0);
        }

        public void scrollToTop() {
            linearLayoutManager.scrollToPosition(listData.size() - 1);
        }

        public int[] getFirstVisiblePositionAndOffset() {
            return ChatRecycleView.this.getFirstVisiblePositionAndOffset();
        }

        public void scrollToPositionWithOffset(int position, int offset) {
            ChatRecycleView.this.scrollToPositionWithOffset(position, offset);
        }

        public int getScrollState() {
            return ChatRecycleView.this.getScrollState();
        }

        public boolean isRecycleViewTopmostInMaxHeight() {
            return ChatRecycleView.this.isRecycleViewTopmostInMaxHeight();
        }
        /**
         * 语音信息开始播放
         */
        public void onVoicePlayStart() {
            if(listener != null)
                listener.onVoicePlayStart();
        }

        /**
         * Only per-message holders get the new mode here; shared holders pick it up on the rebind
         * after adapterNotifyDataSetChanged in the outer setSelectMode.
         */
        public void setSelectMode(boolean b) {
            Iterator<MessageViewHolder> iterator = unRecyclableMessageViewHolderMap.values().iterator();
            while (iterator.hasNext())
                iterator.next().setSelectMode(b);
        }
    }

    /**
     * 占位消息：表示某个时间区间内尚未加载的消息
     */
    static public class MessagePlaceHolder {
        /**
         * fromDate and toDate may be in either order; loadByPlaceHolder uses their minimum and
         * maximum, and neighbouring messages override them when present.
         */
        public Date fromDate;
        public Date toDate;
    }

    /**
     * 从列表中加载某个日区间内的数据并插入到相应的列表位置
     *
     * @param placeHolder 占位消息，记录待加载的时间区间
     */
    public void loadByPlaceHolder(MessagePlaceHolder placeHolder) {
        // Replaces a placeholder with local messages from its gap, bounded by the nearest message
        // on each side and otherwise by the placeholder's dates. Up to 25 of the oldest rows are
        // read first; if that page is full, up to 25 of the newest are read too, and if those also
        // fill a page the placeholder is kept between the two blocks. Example: a gap of 80 rows
        // loads the oldest 25 and newest 25 and leaves the placeholder for the middle 30.
        int position = listData.indexOf(placeHolder);
        // A placeholder no longer in the list is ignored.
        if (position == -1)
            return;

        int pageSize = 25;//待加载的消息量为25条

        Date minDate = new Date(Math.min(placeHolder.fromDate.getTime(), placeHolder.toDate.getTime()));
        Date maxDate = new Date(Math.max(placeHolder.fromDate.getTime(), placeHolder.toDate.getTime()));

        // preMsg is the nearest message at a lower index, so newer, and caps the range; nextMsg is
        // older and sets the floor. Both ends are inclusive, so the neighbours come back from the
        // query and are then dropped by the equals check in preInitMsgData.
        DMessageModel preMsg = getPreMsg(position);//上一条消息数据
        if (preMsg != null)
            maxDate = preMsg.getSendTime();
        DMessageModel nextMsg = getNextMsg(position);//下一条消息数据
        if (nextMsg != null)
            minDate = nextMsg.getSendTime();

        List<Object> forAdd = new ArrayList<Object>();
        Where<DMessageModel> beforeQuery = DMessageModel.getVisibleQuery(talkWithType, talkWithId);
        beforeQuery.and(DMessageModel_Table.send_time.lessThanOrEq(maxDate));
        beforeQuery.and(DMessageModel_Table.send_time.greaterThanOrEq(minDate));
        // Ascending order with a limit of 25 yields the oldest 25 rows of the gap.
        beforeQuery.orderBy(DMessageModel_Table.send_time, true);
        beforeQuery.limit(pageSize);
        List<DMessageModel> beforeData = beforeQuery.queryList();//获取本地data（最多25条）

        forAdd.addAll(preInitMsgData(beforeData));
        if (beforeData.size() == pageSize) {
            Where<DMessageModel> afterQuery = DMessageModel.getVisibleQuery(talkWithType, talkWithId);
            afterQuery.and(DMessageModel_Table.send_time.lessThanOrEq(maxDate));
            afterQuery.and(DMessageModel_Table.send_time.greaterThanOrEq(beforeData.get(beforeData.size() - 1).getSendTime()));
            // Descending from maxDate down to the newest row of the first page yields the newest
            // 25; removeAll then drops the overlap with the first page.
            afterQuery.orderBy(DMessageModel_Table.send_time, false);
            afterQuery.limit(pageSize);
            List<DMessageModel> afterData = afterQuery.queryList();//获取本地data（最多25条）
            afterData.removeAll(beforeData);

            // A full page after removing the overlap means rows may remain between the two blocks,
            // so the same placeholder is reused with new dates and placed between them.
            if (afterData.size() == pageSize) {
                placeHolder.fromDate = afterData.get(0).getSendTime();
                placeHolder.toDate = beforeData.get(beforeData.size() - 1).getSendTime();
                forAdd.add(placeHolder);
            }
            Collections.reverse(afterData);
            forAdd.addAll(preInitMsgData(afterData));
        }
        // forAdd holds the oldest block ascending, the placeholder, then the newest block
        // ascending; reversing gives newest first, as listData requires.
        Collections.reverse(forAdd);

        listData.remove(placeHolder);
        if (position > listData.size())
            position = listData.size() - 1;
        // Headers are computed for the new rows alone, and the block goes where the placeholder
        // was.
        listData.addAll(position, fillDateWithMsgList(forAdd));

        adapterNotifyDataSetChanged();
    }

    /**
     * 加载指定消息的前后消息的数据
     *
     * @param msgModel 指定消息模型
     */
    public void loadWithSpecifyMessage(DMessageModel msgModel) {
        // Replaces the whole list with the target message, up to 25 local messages on each side
        // and a placeholder at each end, then scrolls so the target's top meets the list's top.
        // When a placeholder is bound it loads further rows through loadByPlaceHolder.
        int pageSize = 25;//待加载的消息量为25条

        Where<DMessageModel> queryBefore = DMessageModel.getVisibleQuery(talkWithType, talkWithId);
        queryBefore.and(DMessageModel_Table.send_time.lessThan(msgModel.getSendTime()));
        // Descending with a limit of 25 picks the 25 rows just before the target; Collections.sort
        // then applies DMessageModel's own ordering.
        queryBefore.orderBy(DMessageModel_Table.send_time, false);
        queryBefore.limit(pageSize);
        List<DMessageModel> beforeData = queryBefore.queryList();
        Collections.sort(beforeData);

        Where<DMessageModel> queryAfter = DMessageModel.getVisibleQuery(talkWithType, talkWithId);
        queryAfter.and(DMessageModel_Table.send_time.greaterThan(msgModel.getSendTime()));
        // Ascending with a limit of 25 picks the 25 rows just after the target.
        queryAfter.orderBy(DMessageModel_Table.send_time, true);
        queryAfter.limit(pageSize);
        List<DMessageModel> afterData = queryAfter.queryList();
        Collections.sort(afterData);

        List<Object> forAdd = new ArrayList<>();
        if (!afterData.isEmpty()) {
            MessagePlaceHolder afterPlace = new MessagePlaceHolder();
            afterPlace.fromDate = afterData.get(0).getSendTime();
            // The newer placeholder runs to the largest Date and the older one to Date(0), so each
            // is limited only by its neighbouring message when loaded.
            afterPlace.toDate = new Date(Long.MAX_VALUE);
            forAdd.add(afterPlace);
            forAdd.addAll(afterData);
        }
        forAdd.add(msgModel);

        if (!beforeData.isEmpty()) {
            forAdd.addAll(beforeData);

            MessagePlaceHolder beforePlace = new MessagePlaceHolder();
            beforePlace.fromDate = beforeData.get(beforeData.size() - 1).getSendTime();
            beforePlace.toDate = new Date(0);
            forAdd.add(beforePlace);
        }

        listData.clear();
        listData.addAll(fillDateWithMsgList(forAdd));
        adapterNotifyDataSetChanged();
        final int index = listData.indexOf(msgModel);
        linearLayoutManager.scrollToPosition(index);

        swipeRefreshLayout.setRefreshing(true);
        post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                View view = linearLayoutManager.findViewByPosition(index);
                if (view == null)
                    return;
                // Once laid out, an offset of list height minus item height puts the item's top at
                // the list's top: a 1000 px list and a 200 px item give 800. If the item is not
                // laid out yet, it stays where scrollToPosition left it.
                linearLayoutManager.scrollToPositionWithOffset(index, getHeight() - view.getHeight());
            }
        });
    }

    /**
     * 获取列表中发送时间早于指定消息的消息
     *
     * @param compareMsg 消息模型
     * @return 找到的消息，没有时为null
     */
    protected DMessageModel getPreMsg(DMessageModel compareMsg) {
        // Scans from the highest index, the oldest end, toward 0 and returns the first message
        // sent strictly earlier than compareMsg; equal times do not match.
        DMessageModel preMsg = null;
        for (int preMsgIndex = listData.size() - 1; preMsgIndex >= 0; preMsgIndex--) {
            Object obj = listData.get(preMsgIndex);
            if (!(obj instanceof DMessageModel))
                continue;
            DMessageModel tmpMsg = (DMessageModel) obj;
            if (tmpMsg.getSendTime().getTime() < compareMsg.getSendTime().getTime()) {
                preMsg = tmpMsg;
                break;
            }
        }
        return preMsg;
    }

    /**
     * 获取列表中发送时间晚于指定消息的消息
     *
     * @param compareMsg 消息模型
     * @return 找到的消息，没有时为null
     */
    protected DMessageModel getNextMsg(DMessageModel compareMsg) {
        // Scans from index 0, the newest end, and returns the first message sent strictly later
        // than compareMsg.
        DMessageModel nextMsg = null;
        for (int nextMsgIndex = 0, len = listData.size(); nextMsgIndex < len; nextMsgIndex++) {
            Object obj = listData.get(nextMsgIndex);
            if (!(obj instanceof DMessageModel))
                continue;
            DMessageModel tmpMsg = (DMessageModel) obj;
            if (tmpMsg.getSendTime().getTime() > compareMsg.getSendTime().getTime()) {
                nextMsg = tmpMsg;
                break;
            }
        }
        return nextMsg;
    }

    /**
     * 获取列表中指定位置之前（索引更小）的第一条消息
     *
     * @param position 列表位置
     * @return 找到的消息，没有时为null
     */
    protected DMessageModel getPreMsg(int position) {
        // Returns the nearest message at a lower index, which is the next newer one; Dates and
        // placeholders are skipped, and position 0 gives null.
        DMessageModel preMsg = null;
        for (int preMsgIndex = position - 1; preMsgIndex >= 0; preMsgIndex--) {
            Object obj = listData.get(preMsgIndex);
            if (!(obj instanceof DMessageModel))
                continue;
            preMsg = (DMessageModel) obj;
            break;
        }
        return preMsg;
    }

    /**
     * Returns the nearest message at a higher index, the next older one, or null at the oldest
     * end.
     */
    protected DMessageModel getNextMsg(int position) {
        DMessageModel nextMsg = null;
        for (int nextMsgIndex = position + 1, len = listData.size(); nextMsgIndex < len; nextMsgIndex++) {
            Object obj = listData.get(nextMsgIndex);
            if (!(obj instanceof DMessageModel))
                continue;
            nextMsg = (DMessageModel) obj;
            break;
        }
        return nextMsg;
    }

    /**
     * 获取已展示在列表的信息中最近的一条消息 即最后一条
     *
     * @return 消息，没有时为null
     */
    public DMessageModel getBottomMsg() {
        // Scans from index 0, so the first message found is the newest listed; null when the list
        // holds no message.
        if (listData.isEmpty())
            return null;
        for (Object obj : listData) {
            if (obj instanceof DMessageModel)
                return (DMessageModel) obj;
        }
        return null;
    }

    /**
     * 获取已展示在列表的信息中最早的一条消息 即第一条
     *
     * @return 消息，没有时为null
     */
    public DMessageModel getTopMsg() {
        // Scans from the end, giving the oldest listed message, which is the paging bound for load
        // and loadLocalTo.
        if (listData.isEmpty())
            return null;
        for (int i = listData.size() - 1; i >= 0; i--) {
            Object obj = listData.get(i);
            if (obj instanceof DMessageModel)
                return (DMessageModel) obj;
        }
        return null;
    }

    /**
     * 列表数据加载完成后的处理：首次加载时设置已读，并通知监听器
     */
    protected void onLoadComplete(boolean isFirstLoad, boolean isLocalDataEnd, List<DMessageModel> data) {
        // The parameters shadow the fields; load passes the values as they were before isFirstLoad
        // is cleared. The first load also marks the conversation read.
        if (isFirstLoad) {
            isFirstLoadComplete = true;
            setReaded();
        }
        if (listener != null)
            listener.loadComplete(isFirstLoad, isLocalDataEnd, data);
    }

    /**
     * 设置聊天列表选择模式
     *
     * @param isSelectMode 是否进入选择模式
     */
    public void setSelectMode(boolean isSelectMode) {
        // A call with the current value does nothing. Entering clears the previous selection,
        // leaving keeps moreDatas as it is, and the listener gets a fresh list of all listed
        // messages in listData order.
        if (this.isSelectMode == isSelectMode)
            return;
        this.isSelectMode = isSelectMode;
        if (isSelectMode)
            moreDatas.clear();
        adapter.setSelectMode(isSelectMode);
        adapterNotifyDataSetChanged();
        if (listener != null) {
            List<DMessageModel> messageModels = new ArrayList<DMessageModel>();
            if (listData != null && !listData.isEmpty()) {
                for (Object object : listData)
                    if (object instanceof DMessageModel)
                        messageModels.add((DMessageModel) object);
            }
            listener.onChangedSelectMode(isSelectMode, messageModels);
        }
    }

    /**
     * 获取多选消息集合
     *
     * @return 已选中的消息集合
     */
    public ArrayList<DMessageModel> getMoreDatas() {
        // Returns the live list, not a copy, so changes by the caller change the selection.
        return moreDatas;
    }

    /**
     * 删除消息数据从数据库中
     *
     * @param msgList 消息的集合
     */
    public void deleteMessage(List<DMessageModel> msgList) {
        // Deletes each message from the database, asks ChatConversationManager to reload this
        // conversation, then rebuilds the list without them; an empty list does nothing.
        if (msgList.isEmpty())
            return;
        for (DMessageModel msg : msgList)
            msg.delete();
        ChatConversationManager.getInstance().reloadMsg(talkWithType, talkWithId);
        adapter.removeItems(msgList);
    }

    /**
     * 刷新列表中同msgId的消息，若存在，刷新在listData中的位置
     *
     * @param msgId 消息ID
     */
    public void refreshMsg(String msgId) {
        // Refreshes the first listed message with this id and redraws its row; msgId must not be
        // null. If its send time is now later than the newer neighbour's or earlier than the older
        // neighbour's, it is removed and inserted again by insertMessage. Example: neighbours at
        // 10:05 (newer) and 10:01 (older) with the message now at 10:07 gives 10:05 < 10:07, so it
        // is moved.
        DMessageModel refreshMsg = null;
        boolean resetSort = false;
        for (int i = 0, len = listData.size(); i < len; i++) {
            Object obj = listData.get(i);
            if (!(obj instanceof DMessageModel))
                continue;
            DMessageModel msg = (DMessageModel) obj;
            if (!msgId.equals(msg.getMsgId()))
                continue;
            refreshMsg = msg;

            msg.refresh();

            DMessageModel prevMsg = getPreMsg(i);
            if (prevMsg != null && prevMsg.getSendTime().getTime() < msg.getSendTime().getTime())
                resetSort = true;

            DMessageModel nextMsg = getNextMsg(i);
            if (nextMsg != null && nextMsg.getSendTime().getTime() > msg.getSendTime().getTime())
                resetSort = true;

            // The redraw comes first; a re-sort then removes the message with its following header
            // and lets insertMessage add it and a header again.
            adapter.notifyItemChanged(i);
            break;
        }
        if (resetSort) {
            adapter.removeItem(refreshMsg);
            insertMessage(refreshMsg);
        }
    }


    /**
     * 滚动到列表底部
     */
    public void scrollToBottom() {
        // Position 0 is the newest entry, drawn at the bottom.
        linearLayoutManager.scrollToPosition(0);
    }


    /**
     * 返回列表中消息数据集合，不包括时间戳、占位等
     *
     * @return 消息数据集合
     */
    protected List<DMessageModel> getMsgData() {
        // A new list of only the messages, newest first; Dates and placeholders are left out.
        List<DMessageModel> result = new ArrayList<>();
        for (Object obj : listData) {
            if (obj instanceof DMessageModel)
                result.add((DMessageModel) obj);
        }
        return result;
    }

    /**
     * 设置列表的动画是否可用
     *
     * @param isAnimateEnable 是否启用动画
     */
    public void setAnimateEnable(boolean isAnimateEnable) {
        animator.setAnimateEnable(isAnimateEnable);
    }

    public int findFirstVisibleItemPosition() {
        return linearLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Stores the state so getScrollState can return it.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        currentScrollState = state;
    }

    /**
     * 消息菜单“更多”点击：进入选择模式并选中该消息
     *
     * @param messageViewHolder 被点击的消息ViewHolder
     */
    public void onMoreMenuClick(MessageViewHolder messageViewHolder) {
        // If select mode was off, entering it clears earlier picks first; the clicked message is
        // selected and added only when its holder supports selection.
        setSelectMode(true);
        if (messageViewHolder.hasSelectMode()) {
            messageViewHolder.setSelected(true);
            moreDatas.add(messageViewHolder.getMsgEntity());
        }
    }

    /**
     * 消息菜单“回复”点击
     *
     * @param messageViewHolder 被点击的消息ViewHolder
     */
    public void onReplyMenuClick(MessageViewHolder messageViewHolder) {
        ChatRecycleListener listener = this.listener;
        if (listener != null)
            listener.onReplyMsgClick(messageViewHolder.getMsgEntity());
    }

    /**
     * 定位到指定ID的消息，并加载其前后消息
     *
     * @param msgId 消息ID
     */
    public void scrollToSpecifyMessage(String msgId) {
        // Looks the message up in the local database by id; an unknown id leaves the list
        // unchanged.
        DMessageModel toMsg = DMessageModel.getById(msgId);
        if (toMsg == null)
            return;
        loadWithSpecifyMessage(toMsg);
    }

    /**
     * Builds and binds a holder for one specific message, for per-message view types and
     * standalone content views. Complex messages (real type 99) are built by subtype, others by
     * real type. A failure while setting the message is only printed and the holder still
     * returned; a failure while building is rethrown as a CustomException naming the message id.
     */
    public static MessageViewHolder createViewHolderByMessage(Context context,
                                                              ChatRecycleView.Adapter adapter,
                                                              DMessageModel msgEntity) {
        try {
            MessageViewHolder messageViewHolder;
            if (MessageHelper.getRealMsgType(msgEntity) == 99) {//组合型消息
                ComplexMessageContent complexMessageContent = (ComplexMessageContent) msgEntity.getMessageContent();
                messageViewHolder = ComplexMessageViewHolderFactory.buildMessageViewHolder(complexMessageContent.getType(), new FrameLayout(context), adapter, msgEntity.isReceived());
            } else {
                messageViewHolder = MessageViewHolder.buildMessageViewHolder(MessageHelper.getRealMsgType(msgEntity), new FrameLayout(context), adapter, msgEntity.isReceived());
            }
            messageViewHolder.initialize();
            try {
                messageViewHolder.setMessageEntity(msgEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return messageViewHolder;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CustomException("消息(" + msgEntity.getMsgId() + ")渲染出错:" + e.getMessage());
        }
    }

    /**
     * Renders a message outside the list: the holder is set to content-only style, its content
     * view (or whole item view) is detached from any parent and its padding cleared so the caller
     * can add it elsewhere. chatRecycleView may be null, and the holder then gets no adapter.
     */
    public static View createContentViewByMessage(Context context, DMessageModel msgEntity, ChatRecycleView chatRecycleView) {
        MessageViewHolder messageViewHolder = createViewHolderByMessage(context, chatRecycleView == null ? null : chatRecycleView.adapter, msgEntity);
        messageViewHolder.setOnlyContentStyle();
        messageViewHolder.setChatRecycleView(chatRecycleView);
        View contentView;
        if (messageViewHolder instanceof MessageOrientationViewHolder) {
            MessageOrientationViewHolder messageOrientationViewHolder = (MessageOrientationViewHolder) messageViewHolder;
            contentView = messageOrientationViewHolder.getContentView();
        } else {
            contentView = messageViewHolder.itemView;
        }
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        contentView.setPadding(0, 0, 0, 0);
        return contentView;
    }

    /**
     * 判断该消息是否需要发送已读回执
     *
     * @param msg 消息entity
     * @return 是否需要发送已读
     */
    public static boolean isNeedSendReadedOnScreenMsg(DMessageModel msg) {
        // Decides which messages get a receipt just for being on screen. Messages asking for a
        // read receipt or marked burn-after-read are excluded, as are types 3, 5, 6, 10, 11, 14,
        // 23, 24 and 25. A complex message qualifies only with subtype 0, whatever the build flag;
        // anything else qualifies only when IS_NEED_RECEIPT_FOR_ALL_MSG is set and the
        // conversation is private or an account one.
        if (msg.isNeedReadReceipt() || msg.isDeleteAfterRead())
            return false;
        if (msg.getMsgType() == 3)
            return false;
        if (msg.getMsgType() == 6)
            return false;
        if (msg.getMsgType() == 5)
            return false;
        if (msg.getMsgType() == 23)
            return false;
        if (msg.getMsgType() == 11)
            return false;
        if (msg.getMsgType() == 10)
            return false;
        if (msg.getMsgType() == 14)
            return false;
        if (msg.getMsgType() == 24)
            return false;
        if (msg.getMsgType() == 25)
            return false;
        if (msg.getMsgType() == 99) {//组合型消息
            ComplexMessageContent messageContent = (ComplexMessageContent) msg.getMessageContent();
            return messageContent.getType() == 0;
        }
        return ATCompileUtil.ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG
                && (msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE
                || msg.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);
    }

    /**
     * Builds type 27 messages from each file in the AdaptiveTestData assets folder, with the file
     * name as file path and send status 3, and adds each at the newest end with a header when
     * needed; any error ends the loop and is only printed.
     */
    public void addTestAdaptiveData() {
        try {
            AssetManager assetManager = getContext().getAssets();
            String[] files = assetManager.list("AdaptiveTestData");
            for (String file : files) {
                InputStream inputStream = assetManager.open("AdaptiveTestData/" + file);
                String json = InputStreamUtil.readToEnd(inputStream);
                DMessageModel msg = MessageHelper.generateMsg(talkWithCompany, talkWithId, talkWithName, talkWithType, json, 27);
                msg.setFilePath(file);
                msg.setSendStatus(3);
                addDataAtTop(msg);
            }
            scrollToBottom();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns read handling back on; the conversation is marked read again only if the first load
     * has finished, and the visible rows are checked for receipts.
     */
    public void onResume() {
        isActived = true;
        if (isFirstLoadComplete)
            setReaded();
        sendReadedOnScreen();
    }

    /**
     * While false, setReadedForMsgs and sendReadedOnScreen return at once.
     */
    public void onPause() {
        isActived = false;
    }

    /**
     * Starts false, so no receipts are sent and no received batch is marked read until onResume.
     */
    protected boolean isActived = false;

    /**
     * 刷新列表并重新布局窗口
     */
    protected void adapterNotifyDataSetChanged() {
        // Refreshes every row and requests a layout of the whole window; the context must be an
        // Activity.
        adapter.notifyDataSetChanged();
        ((Activity) getContext()).getWindow().getDecorView().requestLayout();
    }

}
