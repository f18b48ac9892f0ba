/*
 * Shows one group member in a selection list: avatar, display name, organisation line and a
 * disabled overlay, inside a SlideView with dragging turned off. setModel prefers data from the
 * user record found by the member's id. That record's non-empty org name replaces the member
 * comment, and its enable flag drives the overlay, which stays hidden when no record is found.
 * Every bound row gets the green selection icon and is moved to slide item 0.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.contact.selector.GroupUserModel;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class GroupUserSelectorListItemView extends FrameLayout {

    public ImageView photoView;
    public TextView nameView;
    public TextView orgView;
    public TextView levelView;
    public CheckedTextView selectView;
    public View checkedViewRootView;
    public View disableView;
    public SlideView slideView;
    public View itemView;
    /**
     * User record looked up for the current model, or null if none was found; each setModel
     * refreshes it.
     */
    public DUserModel userModel;

    public GroupUserModel model;
    protected int mode;
    public View contentRootView;

    public GroupUserSelectorListItemView(Context context) {
        super(context);
        initialize();
    }

    public GroupUserSelectorListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.cs_contact_group_users_list_item, this);
        slideView = (SlideView) findViewById(R.id.slide_view);
        itemView = findViewById(R.id.item_view);
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        orgView = (TextView) findViewById(R.id.org_view);
        levelView = (TextView) findViewById(R.id.level_view);
        selectView = (CheckedTextView) findViewById(R.id.select_view);
        disableView = findViewById(R.id.disable_view);
        checkedViewRootView = findViewById(R.id.check_view_root);
        contentRootView = findViewById(R.id.content_root_view);

        slideView.setCanDrag(false);
    }

    public void setModel(GroupUserModel model) {
        this.model = model;
        // Compared with the member's id to decide whether the owner or admin label applies.
        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        String displayName = null;
        // A non-empty nickname is used; otherwise the plain name, and the same choice is passed to
        // the avatar.
        if (TextUtils.isEmpty(model.getNickName())) {
            displayName = model.getName();
        } else {
            displayName = model.getNickName();
        }
        nameView.setText(displayName);
        orgView.setText(model.getComment());
        disableView.setVisibility(View.GONE);

        // The org name replaces the comment, and the enable flag sets the overlay, only when a
        // record exists.
        userModel = DUserModel.getUserById(model.getUserId());
        if (userModel != null) {
            if (!TextUtils.isEmpty(userModel.getOrgName())) {
                orgView.setText(userModel.getOrgName());
            }
            disableView.setVisibility(userModel.isEnable() ? View.GONE : View.VISIBLE);
        }

        levelView.setVisibility(GONE);
        if (model.getUserId().equals(userId)) {
            if (model.isOwner()) {
                levelView.setVisibility(VISIBLE);
                levelView.setText(UITools.getLocaleTextResource(R.string.group_owner));
            } else if (model.isAdmin()) {
                levelView.setVisibility(VISIBLE);
                levelView.setText(UITools.getLocaleTextResource(R.string.admin));
            }
        }

        selectView.setBackgroundResource(R.drawable.ic_selected_green);
        // Passes 0 as the animation time when moving to item 0.
        slideView.setCurrentItem(0, 0);
        // INVISIBLE hides the level label but keeps its space in the row.
        levelView.setVisibility(INVISIBLE);

        setEnabled(true);
        // The display name chosen above is passed to the avatar manager along with the user id.
        ContactAvatarManager.getInstance().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getUserId(), displayName);
    }

}
