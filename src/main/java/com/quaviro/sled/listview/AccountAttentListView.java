/*
 * initialize sets a page size of 999, so one page is meant to hold all followed accounts, and
 * installs an adapter that draws account rows with DAccountViewHolder. loadDataing answers all
 * stored DAccountModel rows whose isFollow is true.
 */
package com.quaviro.sled.listview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.contact.view.viewholder.DAccountViewHolder;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DAccountModel_Table;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.PageRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The public accounts the user follows, read from the local store in one page; a tap opens the
 * account as ContactHelper does.
 */
public class AccountAttentListView extends PageRefreshListView {

    public AccountAttentListView(Context context) {
        super(context);
    }

    public AccountAttentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountAttentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();
        setPageSize(999);
        setAdapter(new BaseAdapter() {
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                // Only rows of view type 0 are cast to DAccountModel; rows of any other type are
                // drawn by the base adapter's getView2.
                if (getItemViewType(position) == 0) {
                    final DAccountModel model = (DAccountModel) dataList.get(position);
                    // A recycled view is reused only when its tag holds a DAccountViewHolder; any
                    // other view gets a new holder, whose view then gets the holder as its tag so
                    // the next recycle finds it.
                    DAccountViewHolder holder = convertView != null && convertView.getTag() instanceof DAccountViewHolder
                            ? (DAccountViewHolder) convertView.getTag() : new DAccountViewHolder(getContext());
                    holder.itemView.setTag(holder);
                    holder.setModel(model);
                    // The listener is set on every bind because a recycled view may now show
                    // another model; the cast needs the list to live in an Activity context.
                    holder.itemView.setOnClickListener(v -> ContactHelper.AccountClickHandle((Activity) getContext(), model));
                    return holder.itemView;
                }
                return super.getView2(position, convertView, parent);
            }
        });
    }

    @Override
    public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
        // geAllQuery(null) is narrowed to followed accounts and run at once with queryList.
        List<DAccountModel> accounts = DAccountModel.geAllQuery(null)
                .and(DAccountModel_Table.isFollow.eq(true))
                .queryList();
        // Copied into a List<Object>, the row type the list's data uses.
        return new ArrayList<Object>(accounts);
    }
}
