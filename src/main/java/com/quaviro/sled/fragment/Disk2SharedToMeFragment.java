/*
 * Shows a paged list of shares from DiskSdkClient.getShareToMeList, using a PageRefreshListView
 * that is itself the fragment's root view. Pages are requested by row offset: rowIndex is reset on
 * each full reload and advanced by the number of rows each page delivers. The first load starts in
 * onViewCreated, and tapping a row opens that share's file list screen.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.view.Disk2SharedToMeItemView;
import com.quaviro.sled.view.PageRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Disk2SharedToMeFragment extends CMBaseFragment {
    protected PageRefreshListView listView;
    protected View backView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initListView();
	    return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.loadData();
    }

    /**
     * Row offset of the next page. Example with a page size of 15: a reload resets it to 0, a
     * first page of 15 rows moves it to 15, and the next request starts there.
     */
    protected int rowIndex = 1;

    protected void initListView() {
        listView = new PageRefreshListView(getActivity()) {
            @Override
            public void loadData() {
                super.loadData();
                rowIndex = 0;
            }

            @Override
            public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> ret = new ArrayList<Object>();
                ret.addAll(DiskSdkClient.getInstance().getShareToMeList(rowIndex, pageSize));
                return ret;
            }

            @Override
            public void loadDataAfter(List<Object> data, Exception e, OObject<Object> extraObject) {
                super.loadDataAfter(data, e, extraObject);
                // An empty or failed page leaves the offset unchanged, so the next request asks
                // for the same rows again.
                if(data != null && data.size() > 0)
                    rowIndex += data.size();
            }
        };
        listView.setAdapter(listView.new BaseAdapter() {
            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                View refreshHeader = super.getView2(position, convertView, parent);
                // Positions the base adapter draws itself, such as the refresh header, are
                // returned unchanged.
                if (refreshHeader != null)
                    return refreshHeader;

                Disk2SharedToMeItemView itemView = (Disk2SharedToMeItemView) convertView;
                // A recycled row view is reused; a new one is created only when none is supplied.
                if (itemView == null)
                    itemView = new Disk2SharedToMeItemView(getActivity());

                final DiskShareModel shareModel = (DiskShareModel) getItem(position);
                itemView.setModel(shareModel);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click opens the file list for the share captured when this row was
                        // bound.
                        startActivity(ModuleApiManager.getDisk2Api().makeSharedFileListIntent(getActivity(), shareModel));
                    }
                });
                return itemView;
            }
        });
        listView.setPageSize(15);
    }

    public void reloadData(){
        // listView exists only after onCreateView2, so calls made before that do nothing.
        if(listView != null) {
            listView.loadData();
        }
    }
}
