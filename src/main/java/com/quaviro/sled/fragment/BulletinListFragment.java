/*
 * Lists a group's bulletins from the local database, not from the server. initViews builds a
 * PageRefreshListView subclass, adds it to the list container and calls loadData. Its loadDataing
 * selects the group's TopMessageModel rows, and its adapter binds each one to a row showing the
 * title and the important mark. Each row opens the bulletin detail screen with the record's refId.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.PageRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bulletins of the group in the "groupId" extra, as the app stored them from the bulletin
 * messages it received (TopMessageModel), newest first; a tap opens the bulletin.
 */
public class BulletinListFragment extends CMBaseFragment {

    protected View backView;
    protected ViewGroup listLayout;
    protected PageRefreshListView refreshListView;
    protected String groupId;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bulletin_list, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        groupId = getIntent().getStringExtra("groupId");
        setTitle(getString2(R.string.bulletin_list_title));
        backView = findViewById(R.id.back_view);
        listLayout = (ViewGroup) findViewById(R.id.list_layout);
        refreshListView = new PageRefreshListView(getActivity()) {
            @Override
            protected void initialize() {
                super.initialize();
                // With a page size of 999, a group with up to 999 stored bulletins loads in a
                // single page.
                setPageSize(999);
                setAdapter(new BaseAdapter() {
                    @Override
                    public View getView2(int position, View convertView, ViewGroup parent) {
                        // Rows of any other view type are left to the base adapter.
                        if (getItemViewType(position) != 0)
                            return super.getView2(position, convertView, parent);
                        final TopMessageModel model = (TopMessageModel) dataList.get(position);
                        // A recycled view is reused only when its id is bulletin_list_row; any
                        // other view is replaced by a fresh inflation, so a view of another type
                        // is never bound as a bulletin.
                        View row = convertView != null && convertView.getId() == R.id.bulletin_list_row
                                ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.bulletin_list_item, parent, false);
                        ((TextView) row.findViewById(R.id.bulletin_title_view)).setText(model.getTitle());
                        row.findViewById(R.id.bulletin_important_view).setVisibility(model.isImportant() ? View.VISIBLE : View.GONE);
                        // The listener is set on every bind, so a recycled row opens the bulletin
                        // it shows now and not the one it showed before.
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ModuleApiManager.getContactApi().startBulletinDetailActivity(getActivity(), model.getRefId());
                            }
                        });
                        return row;
                    }
                });
            }

            @Override
            public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                // Only records whose talkWithId equals the group id are read.
                List<TopMessageModel> bulletins = new Select().from(TopMessageModel.class)
                        .where("talkWithId=?", groupId).orderBy("createdDate DESC").execute();
                // Copied into a List<Object> because loadDataing returns that type, and Java
                // generics do not let a List<TopMessageModel> pass as a List<Object>.
                return new ArrayList<Object>(bulletins);
            }
        };
        listLayout.addView(refreshListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        refreshListView.loadData();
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
}
