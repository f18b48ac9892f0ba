/*
 * Lists the stored login records in a layout built in code, with no XML: a title bar that goes
 * back when tapped, an empty-state text, and a list. Records are loaded once, in onViewCreated,
 * and each row is a single TextView listing the record's fields.
 */
package com.quaviro.sled.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.sled.model.GLoginRecordModel;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug screen: the manual sign-ins made on this device, newest first, with the account, the
 * login id, the post and the time.
 */
public class LoginRecordListFragment extends CMBaseFragment {

    protected ListView listView;
    protected TextView emptyView;
    /**
     * Replaced by GLoginRecordModel.getAll when the view is created; the adapter reads this field
     * on every call.
     */
    protected List<GLoginRecordModel> records = new ArrayList<>();

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity2());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFF2F2F2);

        TextView titleView = new TextView(getActivity2());
        // The 14 dp padding is converted to pixels once and reused for the title and the empty
        // text.
        int pad = UnitConverter.dip2px(getActivity2(), 14);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xFF1E88E5);
        titleView.setText(UITools.getString("login_record"));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole title bar acts as the back button.
                onBackPressed();
            }
        });
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(getActivity2());
        emptyView.setGravity(Gravity.CENTER);
        // The empty text gets double the top padding to sit lower under the title.
        emptyView.setPadding(pad, pad * 2, pad, pad);
        emptyView.setText(UITools.getString("no_data"));
        layout.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(getActivity2());
        ViewUtil.initListViewStyle(listView);
        // A height of 0 with weight 1 makes the list take the space left below the title and empty
        // text.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Loaded only here, so new logins appear only when the screen is opened again.
        records = GLoginRecordModel.getAll();
        // The empty text and the list are both in the layout; only the text's visibility changes,
        // and an empty list simply draws no rows.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return records.size();
            }

            @Override
            public Object getItem(int position) {
                return records.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only if it is a TextView, which every row this adapter
                // makes is.
                TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity2());
                int pad = UnitConverter.dip2px(getActivity2(), 12);
                textView.setPadding(pad, pad, pad, pad);
                textView.setBackgroundColor(Color.WHITE);
                GLoginRecordModel record = records.get(position);
                StringBuilder sb = new StringBuilder();
                // Each row starts as "userName (loginId)". A post line is added only when the
                // description is non-empty, and a time line only when a login time is set, so a
                // row has one to three lines.
                sb.append(record.getUserName()).append(" (").append(record.getLoginId()).append(")");
                if (record.getPostDescription() != null && record.getPostDescription().length() > 0)
                    sb.append("\n").append(record.getPostDescription());
                if (record.getLoginTime() != null)
                    sb.append("\n").append(DateUtil.dateToString(record.getLoginTime()));
                textView.setText(sb);
                return textView;
            }
        });
    }
}
