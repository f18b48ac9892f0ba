/*
 * Turns the text bulletin editor into a group bulletin form with a title field and an important
 * checkbox. initViews runs the base setup first, then fills the form from the "model" extra or
 * from an empty BulletinModel. validate checks the title before the base content check, and
 * sendMessageInThread replaces the base request with GroupBulletinService.saveBulletin. The base
 * send flow is kept as it is, with its sending flag, its toasts and closing the screen on success.
 */
package com.quaviro.sled.fragment;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.GroupBulletinService;
import com.quaviro.sled.model.BulletinModel;

/**
 * Publishes a bulletin in the group of the "groupId" extra, or edits the one in the "model" extra
 * (a BulletinModel; one without a bulletinId only fills the form). Sends as BulletinEditFragment
 * does, through GroupBulletinService.
 */
public class BulletinSendFragment extends BulletinEditFragment {

    protected EditText bulletinTitleView;
    protected CheckBox importantView;
    protected String groupId;
    protected BulletinModel model;

    @Override
    protected int getResId() {
        return R.layout.bulletin_send;
    }

    @Override
    protected void initViews() {
        // The base initViews must run first, because it finds titleView and contentView, which the
        // lines below fill.
        super.initViews();
        bulletinTitleView = findViewById(R.id.bulletin_title_edit);
        importantView = findViewById(R.id.bulletin_important_check);
        groupId = getIntent().getStringExtra("groupId");
        model = (BulletinModel) getIntent().getSerializableExtra("model");
        if (model == null)
            model = new BulletinModel();
        // An existing bulletin id sets the header to the edit text; a null id sets it to the
        // publish text.
        titleView.setText(getString2(model.getBulletinId() == null ? R.string.bulletin_publish : R.string.bulletin_edit));
        bulletinTitleView.setText(model.getTitle());
        contentView.setText(model.getContent());
        importantView.setChecked(model.isImportance());
    }

    @Override
    protected String validate() {
        // The title is checked first, so when both fields are empty the toast names the missing
        // title.
        if (TextUtils.isEmpty(bulletinTitleView.getText().toString().trim()))
            return getString2(R.string.bulletin_title_empty);
        return super.validate();
    }

    @Override
    protected boolean sendMessageInThread() {
        try {
            // A fresh model is sent that keeps only the edited bulletin's id, so a new bulletin is
            // sent with a null id. The group comes from the "groupId" extra, not from the model.
            BulletinModel bulletin = new BulletinModel();
            bulletin.setBulletinId(model.getBulletinId());
            bulletin.setGroupId(groupId);
            bulletin.setTitle(bulletinTitleView.getText().toString().trim());
            bulletin.setContent(contentView.getText().toString().trim());
            bulletin.setImportance(importantView.isChecked());
            GroupBulletinService.saveBulletin(groupId, bulletin);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
