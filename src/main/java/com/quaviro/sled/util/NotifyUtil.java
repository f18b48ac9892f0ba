package com.quaviro.sled.util;

import android.util.Pair;

import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.BlogMessageModel;
import com.quaviro.sled.module.ModuleApiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NotifyUtil {
    /**
     * A positive unread blog count replaces the stored menu text, with no 99+ cap here. With
     * neither, "" is returned. An exception returns whatever text held at that point, which can be
     * null.
     */
    public static String getDcDynamicText() {
        String text = null;
        try {
            // Looked up by name, so when the class is absent the stored text is skipped.
            Class dcMainFgClazz = getClazz("com.quaviro.sled.fragment.DcMainFragment");
            if (dcMainFgClazz != null)
                text = TabActivity.getMenuNotifyStatic(dcMainFgClazz);

            int unreadCount = 0;
            if (ModuleApiManager.getAuthApi().isLogin()) {
                unreadCount = BlogMessageModel.getUnreadMessageCount(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            }
            if(unreadCount > 0)
                text = unreadCount + "";
            else if(text == null){
                text = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Does nothing unless MICROBLOG_ENABLED. The query runs on the computation scheduler and the
     * result is applied on the main thread. Errors are ignored, and the badge is left unchanged
     * when there is no unread message.
     */
    public static void refreshDcDynamicText() {
        if(!ATCompileUtil.MICROBLOG_ENABLED)
            return;

        Observable.create(new ObservableOnSubscribe<Pair<BlogMessageModel, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<BlogMessageModel, Integer>> emitter) throws Exception {
                Pair<BlogMessageModel, Integer> result = BlogMessageModel.getLastUnreadMessage(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Pair<BlogMessageModel, Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Pair<BlogMessageModel, Integer> value) {
                        BlogMessageModel blogMessageModel = value.first;
                        int unreadCount = value.second;
                        if(blogMessageModel != null && unreadCount > 0){
                            // Counts above 99 are shown as "99+".
                            refreshDcDynamicText(unreadCount > 99 ? "99+" : (unreadCount + ""));
                        }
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
     * Recounts unread messages on the calling thread, and a positive count overrides text. Null
     * text becomes "", which clears the badge.
     */
    public static void refreshDcDynamicText(String text) {
        int unreadCount = 0;
        unreadCount = BlogMessageModel.getUnreadMessageCount(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        if(unreadCount > 0)
            text = unreadCount > 99 ? "99+" : (unreadCount + "");
        if(text == null)
            text = "";
        setDcDynamicText(text);
    }

    /**
     * Sets the same text on both blog fragment tabs and on the flutter "/blog/home" tab. Fragment
     * classes that are absent are skipped.
     */
    public static void setDcDynamicText(String text) {
        Class dcMainFgClazz = getClazz("com.quaviro.sled.fragment.BlogMainTabFragment");
        if(dcMainFgClazz != null)
            TabActivity.setMenuNotifyStatic(dcMainFgClazz, text);
        dcMainFgClazz = getClazz("com.quaviro.sled.fragment.BlogMainFragment");
        if(dcMainFgClazz != null)
            TabActivity.setMenuNotifyStatic(dcMainFgClazz, text);
        TabActivity.setMenuNotifyStatic(TabActivity.makeTabKey("flutter", "/blog/home"), text);
    }

    /**
     * Returns null after printing the stack trace when the class is not present.
     */
    private static Class getClazz(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
