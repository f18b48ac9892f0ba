/*
 * Avatar and chat calls pass the account's or group's id together with the matching talk-with type
 * to ContactAvatarManager or the message-center api. rxGetUserById reads the local store first and
 * asks the contact service only on a miss, storing what it gets.
 */
package com.quaviro.sled.contact;

import android.app.Activity;
import android.widget.ImageView;

import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Small contact jobs shared by the contact screens: avatars, opening an account, users by id.
 */
public class ContactHelper {

    /** A followed or system account opens its chat. */
    public static void AccountClickHandle(Activity activity, DAccountModel accountModel) {
        // The account id and name, with the account talk-with type, decide which chat opens.
        activity.startActivity(ModuleApiManager.getMsgCenterApi().makeChatIntent(activity, null, accountModel.getAccountId(),
                accountModel.getName(), DChatConversationModel.TALK_WITH_TYPE_ACCOUNT));
    }

    public static void setAccountPhoto(ImageView imageView, DAccountModel accountModel) {
        ContactAvatarManager.getInstance().setAvatar(imageView, DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, accountModel.getAccountId(), accountModel.getName());
    }

    public static void setGroupPhoto(ImageView imageView, DGroupModel groupModel) {
        ContactAvatarManager.getInstance().setAvatar(imageView, DChatConversationModel.TALK_WITH_TYPE_GROUP, groupModel.getGroupId(), groupModel.getName());
    }

    /** The stored user, else the user fetched from the server and stored. */
    public static Observable<DUserModel> rxGetUserById(final String userId) {
        // defer runs the store lookup at subscription rather than when the Observable is built, so
        // a user stored in between is found without a request.
        return Observable.defer(new Callable<ObservableSource<DUserModel>>() {
            @Override
            public ObservableSource<DUserModel> call() {
                DUserModel user = DUserModel.getUserById(userId);
                if (user != null)
                    return Observable.just(user);
                return ContactService.getUsersByIds(Collections.singletonList(userId)).map(new Function<List<DUserModel>, DUserModel>() {
                    @Override
                    public DUserModel apply(List<DUserModel> users) throws Exception {
                        // An empty answer becomes an error that ends the stream rather than a null
                        // item, which RxJava 2's map would not accept.
                        if (users == null || users.isEmpty())
                            throw new Exception("user " + userId + " not found");
                        DUserModel found = users.get(0);
                        // Saving the fetched user lets the next call for the same id be answered
                        // from the store.
                        found.save();
                        return found;
                    }
                });
            }
        });
    }
}
