package com.quaviro.sled.msg.clean;

import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.MessageOperateApi;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Trims stored chat messages once the total reaches MAX_MESSAGE_COUNT, in the background and at
 * most once per clearInterval.
 */
public class HistoryMessageCleaner {
    private static final int MAX_MESSAGE_COUNT = 20000;
    protected long lastClearTime = 0;
    protected long clearInterval = 5 * 60 * 1000; // 每隔5分钟最多执行一次
    private static HistoryMessageCleaner instance;
    public static HistoryMessageCleaner getInstance() {
        if (instance == null) {
            instance = new HistoryMessageCleaner();
        }
        return instance;
    }

    protected Disposable subscription;

    public void clearWhenTooMuch() {
        // Throttle: a call within 5 minutes (300000 ms) of the last start returns at once.
        if (System.currentTimeMillis() - lastClearTime < clearInterval) {
            return;
        }

        // Only one clean-up runs at a time.
        if (subscription != null && !subscription.isDisposed()) {
            return;
        }

        // Stamped before the work starts, so a failed or no-op run still counts toward the
        // interval.
        lastClearTime = System.currentTimeMillis();
        subscription = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                try {
                    // Below 20000 stored messages nothing is deleted.
                    if (DMessageModel.count() < MAX_MESSAGE_COUNT) {
                        return;
                    }

                    int holdCount = 14000;
                    List<DChatConversationModel> chatList = new ArrayList(ChatConversationManager.getInstance().getList());
                    // Share of holdCount per conversation, e.g. 14000 / 50 chats = 280; 14000 /
                    // 200 = 70, which is raised to the floor of 100 below.
                    int everyMax = holdCount / chatList.size();

                    if (everyMax < 100) {
                        everyMax = 100;
                    }

                    for (DChatConversationModel model : chatList) {
                        // Skip the conversation whose page is currently being created.
                        if ((model.getTalkWithId() + "_onCreate").equals(MessageCenterFragment.currTalkWithIdCreateOrDestroy)) {
                            continue;
                        }

                        // Newest first with offset everyMax yields the (everyMax+1)-th newest
                        // visible message; null when the chat has no more than everyMax of them.
                        DMessageModel msgOrderBy = new Select(DMessageModel_Table.send_time).from(DMessageModel.class)
                                .where(DMessageModel_Table.talk_with_id.eq(model.getTalkWithId()))
                                .and(DMessageModel_Table.is_visible.eq(true))
                                .offset(everyMax)
                                .orderBy(DMessageModel_Table.send_time, false)
                                .querySingle();

                        if (msgOrderBy != null) {
                            long sendTime = msgOrderBy.getSendTime().getTime();
                            DMessageModel unreadMsg = MessageOperateApi.getOldestUnreadMsg(model.getTalkWithId());//不删除未读消息
                            if(unreadMsg != null){
                                sendTime = Math.min(sendTime,unreadMsg.getSendTime().getTime());
                            }

                            // Only messages strictly older than the cutoff go, so the cutoff
                            // message, everything from the oldest unread one onward, and messages
                            // awaiting retry survive.
                            new Delete()
                                    .from(DMessageModel.class)
                                    .where(DMessageModel_Table.talk_with_id.eq(model.getTalkWithId()))
                                    .and(DMessageModel_Table.send_time.lessThan(new Date(sendTime)))
                                    .and(DMessageModel_Table.is_need_retry.notEq(true)) //不能删除待发送的
                                    .execute();
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    // Disposing here marks the run finished, so the in-progress check above lets
                    // the next run through.
                    if(subscription != null && !subscription.isDisposed()){
                        subscription.dispose();
                    }
                }
            }
        }).subscribeOn(Schedulers.computation()).subscribe(
                new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {}
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {}
                }
        );
    }
}
