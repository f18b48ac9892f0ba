/*
 * Lists the stored friends minus blocked users. A tap opens a user's contact card, and the second
 * action opens the add-friend flow. The list is rebuilt in onResume, so changes made on screens
 * opened from here, such as a new friend or a block, show on return.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

/**
 * The user's friends as stored by the contact sync (without those on the black list); a tap opens
 * the card. The title comes with the intent; "add friend" opens the search for new ones.
 */
public class FriendUsersFragment extends FriendBaseListFragment<DUserModel> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A title passed in by the caller is kept; the default friend-list text is used only when
        // none was given.
        if (TextUtils.isEmpty(getTitle()))
            setTitle(UITools.getLocaleTextResource(R.string.friend_list));
        secondActionView.setText(UITools.getLocaleTextResource(R.string.friend_add));
        secondActionView.setVisibility(View.VISIBLE);
        secondActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleApiManager.getContactApi().startAddFriend(getActivity2());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filtering happens in memory on the queried list. This runs on every resume, not only
        // the first.
        setData(DUsersBlackListModel.getUserNotInBlackList(DUserModel.getFriendQuery(null).queryList()));
    }

    @Override
    protected void bindRow(DUserModel item, ImageView photoView, TextView nameView, TextView contentView, TextView statusView) {
        ModuleApiManager.getContactApi().setUserPhoto(photoView, item);
        nameView.setText(item.getName());
        // The status view is left alone, so it stays as the base adapter cleared it, with no text
        // and no action.
        contentView.setText(item.getEFullName());
    }

    @Override
    protected void onRowClick(DUserModel item) {
        ModuleApiManager.getContactApi().startContactUserCardActivity(getActivity2(), item.getUserId());
    }
}
