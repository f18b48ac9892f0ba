/*
 * Lists stored group invitations using the row views of FriendBaseListFragment, which calls
 * bindRow for each item and onRowClick on a tap. The list is queried again on every resume, newest
 * createdDate first, so changes made on other screens show when the user returns.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.model.GroupInviteModel_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.raizlabs.android.dbflow.sql.language.Select;

/**
 * The invitations to groups the push messages brought (GroupInviteModel); a tap opens the
 * group's card, where it is joined.
 */
public class ContactGroupInviteListFragment extends FriendBaseListFragment<GroupInviteModel> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(UITools.getLocaleTextResource(R.string.friend_group_invites));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false to orderBy sorts descending, so the most recent invite comes first.
        setData(new Select().from(GroupInviteModel.class).orderBy(GroupInviteModel_Table.createdDate, false).queryList());
    }

    @Override
    protected void bindRow(GroupInviteModel item, ImageView photoView, TextView nameView, TextView contentView, TextView statusView) {
        // Draws the avatar as a group conversation keyed by the group id, with the group name also
        // passed.
        ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_GROUP, item.getGroupId(), item.getGroupName());
        nameView.setText(item.getGroupName());
        contentView.setText(item.getContent());
    }

    @Override
    protected void onRowClick(GroupInviteModel item) {
        // Only the group id goes to the card screen; the invite row itself is left as it is.
        ModuleApiManager.getContactApi().startContactGroupCardActivity(getActivity2(), item.getGroupId());
    }
}
