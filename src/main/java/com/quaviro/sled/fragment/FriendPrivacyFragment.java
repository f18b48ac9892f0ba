/*
 * Lists the blocked users from the local DUsersBlackListModel table and lets each one be
 * unblocked. On opening, showStored draws whatever is stored, then the server's list is fetched. A
 * successful reply replaces the whole table, and the list is drawn again. Each row's status button
 * calls remove, which asks the server first and deletes the local record only after the server
 * confirms. The local table is therefore the single source that both showStored and remove work
 * from.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Privacy: the black list, whose users the friend lists leave out. The stored list shows at once
 * and is replaced by the server's; a user taken off the list is removed on the server and here.
 */
public class FriendPrivacyFragment extends FriendBaseListFragment<DUsersBlackListModel> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(UITools.getLocaleTextResource(R.string.friend_privacy));
        // Drawing the stored copy first means the list appears immediately, even offline, before
        // the server answers.
        showStored();
        UamApiService.Instance.getUsersBlacklist(1000, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<List<DUsersBlackListModel>>>() {
                    @Override
                    public void accept(DataResult2<List<DUsersBlackListModel>> result) {
                        // A failed or empty-bodied reply leaves the stored list as it is, rather
                        // than wiping it.
                        if (!result.isSuccess() || result.getData() == null)
                            return;
                        // The table is emptied before saving so that users removed from the list
                        // on the server also disappear here.
                        new Delete().from(DUsersBlackListModel.class).execute();
                        for (DUsersBlackListModel model : result.getData())
                            model.save();
                        // The list is re-read from the table, so it shows exactly what was saved.
                        showStored();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Fetch errors are only printed, and the stored list stays on screen.
                        e.printStackTrace();
                    }
                });
    }

    protected void showStored() {
        setData(new Select().from(DUsersBlackListModel.class).queryList());
    }

    @Override
    protected void bindRow(final DUsersBlackListModel item, ImageView photoView, TextView nameView, TextView contentView, TextView statusView) {
        // The user's name comes from the locally stored users. If that user is not stored, the row
        // shows the raw user id as the name and passes it to the avatar as well.
        DUserModel user = DUserModel.getUserById(item.getUserId());
        String name = user == null ? item.getUserId() : user.getName();
        ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, item.getUserId(), name);
        nameView.setText(name);
        contentView.setText(UITools.getLocaleTextResource(R.string.friend_black_list));
        statusView.setText(UITools.getLocaleTextResource(R.string.friend_black_list_remove));
        // The base adapter clears this listener on every bind, so each row gets a fresh one tied
        // to its own item.
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(item);
            }
        });
    }

    /**
     * The server is asked first. The local record is deleted and the list redrawn only when the
     * reply reports success, so a failed call keeps the row visible.
     */
    protected void remove(final DUsersBlackListModel item) {
        UamApiService.Instance.removeUsersBlacklist(item.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2>() {
                    @Override
                    public void accept(DataResult2 result) {
                        if (!result.isSuccess()) {
                            // The server's message is shown to the user as the reason for the
                            // failure.
                            BaseApplication.Instance.postToast(String.valueOf(result.getMessage()), Toast.LENGTH_SHORT);
                            return;
                        }
                        item.delete();
                        // Redrawing from the table after the delete drops the row and shows the
                        // empty text if it was the last one.
                        showStored();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.handle_fail)), Toast.LENGTH_SHORT);
                    }
                });
    }
}
