/*
 * Turns the user search into an add-friend screen by replacing how user rows are created. A tap
 * checks friendship on both the search result and the stored user with the same id: friends open
 * their card, and others are sent a friend request through ContactService. On success the request
 * is kept locally as a sent record and a toast confirms it. Server refusals and errors also show a
 * toast.
 */
package com.quaviro.contact.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DUserViewHolder;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.ApplyFriendUserModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

/**
 * Adding a friend: the users found by the search; a tap on one who is not a friend yet sends them
 * a friend request (kept as a sent ApplyFriendUserModel row), a friend opens their card.
 */
public class FriendAddFragment extends ContactUserSearchFragment {

    @Override
    protected RecyclerView.ViewHolder onCreateUserViewHolder(ViewGroup parent) {
        final DUserViewHolder userViewHolder = new DUserViewHolder(getContext());
        userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DUserModel userModel = userViewHolder.getModel();
                // Either the search result or the locally stored user being a friend is enough;
                // the stored user may be absent.
                DUserModel stored = DUserModel.getUserById(userModel.getUserId());
                if (userModel.isFriend() || (stored != null && stored.isFriend()))
                    ModuleApiManager.getContactApi().startContactUserCardActivity(getActivity(), userModel.getUserId());
                else
                    applyFriend(userModel);
            }
        });
        return userViewHolder;
    }

    protected void applyFriend(final DUserModel userModel) {
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        // The request text is the i_am string filled with the logged-in user's name.
        final String content = UITools.getString(R.string.i_am, self.getName());
        // The call runs on the io scheduler, and its result is handled on the main thread so
        // toasts and saving happen there.
        ContactService.Instance.applyFriend(userModel.getUserId(), content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult<Object>>() {
                    @Override
                    public void accept(DataResult<Object> result) {
                        // A result not flagged successful shows the server message and saves
                        // nothing.
                        if (!result.isS()) {
                            BaseApplication.Instance.postToast(result.getM(), Toast.LENGTH_SHORT);
                            return;
                        }
                        ApplyFriendUserModel apply = new ApplyFriendUserModel();
                        apply.setTargetUserId(userModel.getUserId());
                        apply.setTargetUserName(userModel.getName());
                        apply.setContent(content);
                        // Receiver false marks this record as a request this user sent, not one
                        // received.
                        apply.setReceiver(false);
                        apply.setCreatedDate(new Date());
                        // Saved only after the server accepted the request, so local records match
                        // requests that were sent.
                        apply.save();
                        BaseApplication.Instance.postToast(UITools.getString(R.string.friend_apply_sent, userModel.getName()), Toast.LENGTH_SHORT);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Network and other errors show a message formatted from the error, with
                        // the send_fail text passed in as well.
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.send_fail)), Toast.LENGTH_SHORT);
                    }
                });
    }
}
