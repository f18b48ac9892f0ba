package com.quaviro.sled.utils;

import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * For a group whose stored silence was confirmed too long ago: asks the server for the group's
 * silence (which stores it) and tells, on the main thread, whether the login user may now send.
 * A failed check keeps the stored silence.
 */
public class GroupSilentRelieveHelper {
    private static GroupSilentRelieveHelper instance;

    public static synchronized GroupSilentRelieveHelper getInstance() {
        if (instance == null)
            instance = new GroupSilentRelieveHelper();
        return instance;
    }

    public void start(final String groupId, final Method.Action1<Boolean> callback) {
        ModuleApiManager.getContactApi().getCheckSilentObservable(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DGroupSilentModel>() {
                    @Override
                    public void accept(DGroupSilentModel model) {
                        report(callback, GroupSilentMsgHelper.canSendMsgInLocalTime(groupId));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                        report(callback, false);
                    }
                });
    }

    private static void report(Method.Action1<Boolean> callback, boolean canSend) {
        try {
            callback.invoke(canSend);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
