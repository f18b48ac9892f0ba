/*
 * Shows a card for the group whose id arrives in the "groupId" extra: an avatar, a name and a QR
 * code, with controls to go back, save the card or share it. onViewCreated reads the id and looks
 * up the stored group, falling back to the raw id as the name when none is stored. It then asks
 * the base class to build the code bitmap and hands the result to qrcodeView through a callback.
 * The save and share handlers give the base class the whole card view and a "group_"-prefixed
 * name.
 */
package com.quaviro.sled.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;

/**
 * The group's QR code card ("groupId" extra): scanning the code runs the JoinGroupDirectly
 * built-in action for the group; the card can be saved as a picture or shared to a chat.
 */
public class ContactGroupQrcodeFragment extends BaseQrcodeFragment {

    protected View backView;
    protected View cardView;
    protected ImageView iconView;
    protected TextView nameView;
    protected ImageView qrcodeView;
    protected View saveView;
    protected View shareView;
    /**
     * Set in onViewCreated; the save and share handlers read it when clicked, so they use the id
     * of the card on screen.
     */
    protected String groupId;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friend_group_qrcode_fragment, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        cardView = findViewById(R.id.card_view);
        iconView = (ImageView) findViewById(R.id.icon_view);
        nameView = (TextView) findViewById(R.id.name_view);
        qrcodeView = (ImageView) findViewById(R.id.qrcode_view);
        saveView = findViewById(R.id.save_view);
        shareView = findViewById(R.id.share_view);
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
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole card view is captured, not only the code; for group id "g1" the name
                // passed is "group_g1".
                onSaveClick(cardView, "group_" + groupId);
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick(cardView, "group_" + groupId);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        DGroupModel group = DGroupModel.getById(groupId);
        // With no stored group, the id doubles as the display name for both the avatar and the
        // name line.
        String name = group == null ? groupId : group.getName();
        ModuleApiManager.getContactApi().setAvatar(iconView, DChatConversationModel.TALK_WITH_TYPE_GROUP, groupId, name);
        nameView.setText(name);
        // The payload is a bracketed header line followed by key=value lines naming the action and
        // the group. The side is 240 dp in pixels, e.g. 720 px at density 3.
        createQRCodeBitmap("[OpenBuiltIn]\nkey=JoinGroupDirectly\ngroupId=" + groupId, UnitConverter.dip2px(getActivity(), 240), new Method.Action1<Bitmap>() {
            @Override
            public void invoke(Bitmap bitmap) {
                qrcodeView.setImageBitmap(bitmap);
            }
        });
    }
}
