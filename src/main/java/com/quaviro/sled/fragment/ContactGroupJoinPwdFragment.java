/*
 * Shows a group passed in with a join password, with its avatar, name and member count, and lets
 * the user join it. onViewCreated reads the password and a serialized DGroupModel from the
 * launching intent, and setViews fills the header only when the model is present. The join button
 * hands the group id and password to ContactGroupHelper.joinGroup with an action that opens the
 * group chat and closes this screen.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.ContactGroupHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

public class ContactGroupJoinPwdFragment extends CMBaseFragment {

    protected View backView;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView userCountView;
    protected View joinView;

    /**
     * Taken as-is from the intent extra; it is null when the launcher did not supply one and is
     * passed on to joinGroup unchanged.
     */
    protected String password;
    protected DGroupModel groupModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_group_join_pwd_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        iconView = (ImageView) findViewById(R.id.icon_view);
        nameView = (TextView) findViewById(R.id.name_view);
        userCountView = (TextView) findViewById(R.id.user_count_view);
        joinView = findViewById(R.id.join_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This matches the early return in onViewCreated: without a model from the intent,
                // the button does nothing.
                if (groupModel == null) {
                    return;
                }
                ContactGroupHelper.joinGroup(getActivity2(), groupModel.getGroupId(), password, new Method.Action() {
                    @Override
                    public void invoke() {
                        // 2: group chat
                        ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity2(), groupModel.getECode(), groupModel.getGroupId(), groupModel.getName(), DChatConversationModel.TALK_WITH_TYPE_GROUP);
                        // The screen finishes right after the chat is opened, so leaving the chat
                        // does not return to this join page.
                        finish();
                    }
                },null);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        // The extra keys "password" and "model" must match what the launching screen puts into the
        // intent.
        password = intent.getStringExtra("password");
        groupModel = (DGroupModel) intent.getSerializableExtra("model");
        // Returning before setViews is required because setViews dereferences groupModel for every
        // field it fills.
        if(groupModel==null){
            // empty group
            BaseApplication.Instance.postToast("group empty!", Toast.LENGTH_LONG);
            return;
        }

        setViews();
    }

    protected void setViews() {
        // 2: group avatar
        ModuleApiManager.getContactApi().setAvatar(iconView, DChatConversationModel.TALK_WITH_TYPE_GROUP, groupModel.getGroupId(), groupModel.getName());
        nameView.setText(groupModel.getName());
        // The member count is formatted into the localized string, which takes it as its only
        // argument.
        userCountView.setText(UITools.getString(R.string.__people_in_the_group, groupModel.getMemberCount()));
    }

}
