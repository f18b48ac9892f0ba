/*
 * Shows one bulletin in two steps. initViews fills the title and the important mark from the
 * stored TopMessageModel found by the bulletin id, then load fetches the full bulletin on a new
 * thread and overwrites the title, the mark and the content on the UI thread. Before the fetch,
 * the stored record is marked read and saved, and a local ACTION_BULLETIN_READED broadcast carries
 * the id to other screens. The content view stays empty until the fetch succeeds.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactServiceUamApi;
import com.quaviro.sled.http.GroupBulletinService;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.TopMessageModel;

/**
 * One bulletin, by the "bulletinId" extra: a group's, or an organization's when "isOrg" is set.
 * The stored title shows at once and the stored bulletin is marked read; title and content are
 * then read from the server.
 */
public class BulletinDetailFragment extends CMBaseFragment {

    protected View backView;
    protected TextView bulletinTitleView;
    protected View importantView;
    protected TextView contentView;
    protected String bulletinId;
    protected boolean isOrg;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bulletin_detail, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        bulletinId = getIntent().getStringExtra("bulletinId");
        isOrg = getIntent().getBooleanExtra("isOrg", false);
        setTitle(getString2(R.string.bulletin_detail_title));
        backView = findViewById(R.id.back_view);
        bulletinTitleView = (TextView) findViewById(R.id.bulletin_title_view);
        importantView = findViewById(R.id.bulletin_important_view);
        contentView = (TextView) findViewById(R.id.bulletin_content_view);

        // When nothing is stored under this id, the title stays blank until the server answers.
        TopMessageModel stored = TopMessageModel.getByRefId(bulletinId);
        if (stored != null) {
            bulletinTitleView.setText(stored.getTitle());
            importantView.setVisibility(stored.isImportant() ? View.VISIBLE : View.GONE);
            // Only an unread record is saved and broadcast, so opening the same bulletin again
            // sends no second ACTION_BULLETIN_READED.
            if (!stored.isReaded()) {
                stored.setReaded(true);
                stored.save();
                Intent intent = new Intent(CommonStatic.ACTION_BULLETIN_READED);
                intent.putExtra("id", bulletinId);
                BaseApplication.Instance.sendLocalBroadcast(intent);
            }
        }
        load();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // isOrg picks the organization service over the group one. Both calls block,
                    // which is why load runs them on its own thread.
                    final BulletinModel model = isOrg ? ContactServiceUamApi.getOrgBulletin(bulletinId) : GroupBulletinService.getBulletin(bulletinId);
                    // The views are touched only inside runOnUiThread, because this code runs on
                    // the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bulletinTitleView.setText(model.getTitle());
                            importantView.setVisibility(model.isImportance() ? View.VISIBLE : View.GONE);
                            contentView.setText(model.getContent());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the stored title from initViews stays shown and the content
                    // remains empty; postToast is called here from the worker thread.
                    BaseApplication.Instance.postToast(CustomException.formatMessage(e, e.toString()), Toast.LENGTH_SHORT);
                }
            }
        }).start();
    }
}
