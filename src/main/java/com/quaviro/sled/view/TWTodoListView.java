/*
 * Shows pending to-do tasks as a paged list, 10 per page, keyed by the start time of the last task
 * loaded. A caller may supply a list of unread task ids; rows whose id is in it show the unread
 * marker. When the first page contains none of those ids, a long toast tells the user. loadData
 * clears the cursor so the next loadDataing call fetches the first page.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaviro.link.business.TeamWorkBusiness;
import com.quaviro.link.model.TWTodoTaskModel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.listitem.TWTodoItemView;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

import java.util.List;

public class TWTodoListView extends PageRefreshListView {

    /**
     * Start time in milliseconds of the last task already loaded; null marks the next request as
     * the first page.
     */
    protected Long lastCreatedTime;
    /**
     * May be null, in which case no row shows the unread marker and the first-page toast check is
     * skipped.
     */
    protected List<String> unReadTaskIdList;

    public TWTodoListView(Context context) {
        super(context);
    }

    public TWTodoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWTodoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initialize() {
        super.initialize();

        setPageSize(10);
        this.setAdapter(new BaseAdapter() {
            @Override
            public View getView2(int position, View view, ViewGroup parent) {
                int type = getItemViewType(position);
                // Only type 0 rows hold task models; every other type is drawn by the base
                // adapter.
                if (type == 0) {
                    TWTodoTaskModel model = (TWTodoTaskModel) dataList.get(position);
                    TWTodoItemView itemView = (TWTodoItemView) TWTodoItemView.getView(getContext(), view, model);
                    // The marker is set in both branches because the item view may be a recycled
                    // one still carrying the previous row's visibility.
                    if (unReadTaskIdList != null && unReadTaskIdList.contains(model.getId()))
                        itemView.unReadView.setVisibility(VISIBLE);
                    else
                        itemView.unReadView.setVisibility(INVISIBLE);
                    return itemView;
                }
                return super.getView2(position, view, parent);
            }

            @Override
            protected int getPaddingLeftDip() {
                return 8;
            }
        });
    }

    /**
     * Only the reference is stored; it is read on each row bind and on each first-page load.
     */
    public void setUnReadTaskIdList(List<String> unReadTaskIdList) {
        this.unReadTaskIdList = unReadTaskIdList;
    }

    @Override
    public void loadData() {
        // Clearing the cursor makes the next request fetch the first page and also enables the
        // unread check there.
        lastCreatedTime = null;
        super.loadData();
    }

    @Override
    public List<Object> loadDataing(OObject<Object> OObject) throws Exception {
        List<Object> datas = (List<Object>) TeamWorkBusiness.getWaitTodoList(10, lastCreatedTime);
        // on the first page, tell the user when unread tasks were already handled elsewhere
        if (lastCreatedTime == null && unReadTaskIdList != null && unReadTaskIdList.size() > 0) {
            // For example, with unread ids [a, b] and a first page holding tasks c and d, no match
            // is found and the toast is shown.
            boolean finded = false;
            for (Object data : datas) {
                TWTodoTaskModel flowTaskModel = (TWTodoTaskModel) data;
                if (unReadTaskIdList.contains(flowTaskModel.getId())) {
                    finded = true;
                    break;
                }
            }
            if (!finded)
                CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_other_devices),
                        Toast.LENGTH_LONG);
        }
        // An empty page leaves the cursor unchanged.
        if (datas.size() > 0) {
            TWTodoTaskModel flowTaskModel = (TWTodoTaskModel) datas.get(datas.size() - 1);
            // The next page request passes this start time as its cursor.
            lastCreatedTime = flowTaskModel.getStartTime().getTime();
        }
        return datas;
    }
}
