/*
 * Fills the base list from the local request table, newest first, and binds each row's avatar,
 * name, message and status. Approval runs off the main thread behind a progress dialog the user
 * cannot dismiss: the server call, then the local friend record, then deletion of the request. On
 * success the list reloads from the table.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.ApplyFriendUserModel_Table;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;
import com.raizlabs.android.dbflow.sql.language.Select;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.extension.RxHelper;

/**
 * The friend requests: those sent to us can be accepted (the user then is a friend and the
 * request is done), those we sent wait for the other side.
 */
public class FriendApplyListFragment extends FriendBaseListFragment<ApplyFriendUserModel> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(UITools.getLocaleTextResource(R.string.friend_apply_list));
        loadData();
    }

    protected void loadData() {
        // false orders createdDate descending, so the newest request comes first.
        List<ApplyFriendUserModel> list = new Select().from(ApplyFriendUserModel.class)
                .orderBy(ApplyFriendUserModel_Table.createdDate, false).queryList();
        setData(list);
    }

    @Override
    protected void bindRow(final ApplyFriendUserModel item, ImageView photoView, TextView nameView, TextView contentView, TextView statusView) {
        ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, item.getTargetUserId(), item.getTargetUserName());
        nameView.setText(item.getTargetUserName());
        contentView.setText(item.getContent());
        // Only a request the user received gets a clickable status; a sent one shows the waiting
        // text with no listener.
        if (item.isReceiver()) {
            statusView.setText(UITools.getLocaleTextResource(R.string.pass));
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    approve(item);
                }
            });
        } else {
            statusView.setText(UITools.getLocaleTextResource(R.string.wait_for_accept));
        }
    }

    @Override
    protected void onRowClick(ApplyFriendUserModel item) {
        ModuleApiManager.getContactApi().startContactUserCardActivity(getActivity2(), item.getTargetUserId());
    }

    /** The server accepts, the user is stored as a friend, and the request leaves the list. */
    protected void approve(final ApplyFriendUserModel item) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity2());
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
        // Not cancelable, so the dialog stays until the success or error handler replaces it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                com.quaviro.sled.httpclient.DataResult<Object> result = RxHelper.getNextFirstResult(ContactService.Instance.approveFriend(item.getTargetUserId()));
                // A failed result throws with the server's message, so nothing local changes and
                // the error consumer reports it.
                if (!result.isS())
                    throw new CustomException(result.getM());
                // The stored user is used when present; otherwise the user is fetched by id and
                // the first returned entry is taken.
                DUserModel user = DUserModel.getUserById(item.getTargetUserId());
                if (user == null)
                    user = RxHelper.getNextFirstResult(ContactService.getUsersByIds(Collections.singletonList(item.getTargetUserId()))).get(0);
                // The user is saved as a friend before the request row is deleted, which is why
                // the reload that follows no longer lists it.
                user.setFriend(true);
                user.save();
                item.delete();
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        progressDialog.success(UITools.getLocaleTextResource(R.string.handle_success), null);
                        // Reloading rereads the table, which no longer holds the approved request.
                        loadData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // The exception's message is formatted with the generic failure text as
                        // fallback.
                        progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.handle_fail)), null);
                    }
                });
    }
}
