/*
 * Lists local upload records under two headers, unfinished and finished, and lets the user retry,
 * delete or open an entry. loadDataing flattens both groups into one list, putting a String
 * sentinel before each group. The adapter uses the String type of the sentinels to pick header
 * rows, and their identity to pick which header it is. A local broadcast fired on upload success
 * triggers a reload, with bursts of broadcasts merged into one reload. The receiver is registered
 * in onAttach and removed in onDetach.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.Disk2UploadItemView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class Disk2UploadListFragment extends CMBaseFragment {

    protected PageRefreshListView listView;
    protected PageRefreshListView.BaseAdapter adapter;
    /**
     * Each header is its own String instance, compared with == in getView2. The two headers are
     * told apart by identity, not by content.
     */
    protected String unFinishedHeadObject = new String();
    protected String finishedHeadObject = new String();
    /**
     * Holds the last unfinished record from the most recent load. It is not reset when there are
     * none.
     */
    protected UploadDiskModel lastUnFinishedDiskModel;
    /**
     * True while a reload is scheduled. Broadcasts are ignored until refreshRunnable clears it.
     */
    protected boolean waitLoading = false;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new PageRefreshListView(getActivity()){
            @Override
            public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> data = new ArrayList<>();
                // Builds the flat list: the unfinished header and its records, then the finished
                // header and its records. A group with no records gets no header.
                List<UploadDiskModel> unFinished = UploadDiskModel.getUnFinishedList();
                if(unFinished.size() > 0) {
                    data.add(unFinishedHeadObject);
                    data.addAll(unFinished);
                    lastUnFinishedDiskModel = unFinished.get(unFinished.size()-1);
                }
                List<UploadDiskModel> finished = UploadDiskModel.getFinishedList();
                if(finished.size() > 0) {
                    data.add(finishedHeadObject);
                    data.addAll(finished);
                }
                return data;
            }
        };
        // Uses the largest int as the page size, so one load holds every record and there is never
        // a next page.
        listView.setPageSize(Integer.MAX_VALUE);
        return listView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DISK_SDK_UPLOAD_SUCCESS_ACTION");
        // Registered on the application context and paired with onDetach, so updates arrive only
        // while this fragment is attached.
        LocalBroadcastManager.getInstance(BaseApplication.Instance).registerReceiver(
                uploadSuccessReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(BaseApplication.Instance).unregisterReceiver(uploadSuccessReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here rather than in onCreateView2, because the view types and click handling
        // below call getActivity and the fragment's strings.
        adapter = listView.new BaseAdapter(){
            @Override
            protected int getPaddingLeftDip() {
                return 65;
            }

            @Override
            public int getItemViewType(int position) {
                Object object = getItem(position);
                // Header sentinels use view type 3. Every other item keeps the base adapter's
                // type.
                if(object instanceof String)
                    return 3;
                return super.getItemViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                // Adds one slot to the count so the header type can have its own recycled views.
                return super.getViewTypeCount()+1;
            }

            @Override
            public View getView2(int position, View convertView, ViewGroup paramViewGroup) {
                // The base adapter may give its own view for a position. That view is returned
                // unchanged.
                View view = super.getView2(position, convertView, paramViewGroup);
                if(view != null)
                    return view;
                Object obj = getItem(position);
                switch (getItemViewType(position)) {
                    case 3:
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.disk2_transport_group_head_view, null);
                        }
                        TextView textView = (TextView)convertView.findViewById(R.id.text_view);
                        if(obj == unFinishedHeadObject){
                            // The header shows the count from UploadDiskModel, not the number of
                            // rows in this list.
                            int count = UploadDiskModel.getUnFinishedCount();
                            textView.setText(StringUtil.format(getString2(R.string.being_upload), count));
                        }
                        else if(obj == finishedHeadObject){
                            int count = UploadDiskModel.getFinishedCount();
                            textView.setText(StringUtil.format(getString2(R.string.already_upload), count));
                        }
                        break;
                    case 0:
                        final UploadDiskModel uploadDiskModel = (UploadDiskModel)obj;
                        if(convertView == null)
                            convertView = new Disk2UploadItemView(getActivity());
                        final Disk2UploadItemView itemView = (Disk2UploadItemView)convertView;
                        // Bound again on every getView2 call, so a recycled row's menu always acts
                        // on the record at this position.
                        itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                            @Override
                            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                                // 80: upload failed
                                if(UploadDiskModel.STATE_FAIL == uploadDiskModel.getState()){
                                    // Retry is offered only for failed uploads. Delete is always
                                    // offered.
                                    menu.add(getString2(R.string.re_upload)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            itemView.upload();
                                            return true;
                                        }
                                    });
                                }
                                menu.add(getString2(R.string.delete)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Records with a remote id are deleted by that id. All
                                        // others are matched by local path and target directory. A
                                        // full reload then rebuilds the headers and their counts.
                                        if(!TextUtils.isEmpty(uploadDiskModel.getRefDiskId()))
                                            UploadDiskModel.delete(uploadDiskModel.getRefDiskId());
                                        else
                                            UploadDiskModel.delete(uploadDiskModel.getLocalPath(), uploadDiskModel.getTargetDir());
                                        listView.loadData();
                                        return true;
                                    }
                                });
                            }
                        });
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 90: upload finished
                                if(uploadDiskModel.getState() != UploadDiskModel.STATE_FINISHED) return;
                                // The dialog cannot be cancelled, so the user waits until the file
                                // info request succeeds or fails.
                                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage(getString2(R.string.get_file_msg));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                new Thread(){
                                    DiskModel diskModel;
                                    Exception ex;

                                    @Override
                                    public void run() {
                                        try {
                                            // Runs on a worker thread. The result or the exception
                                            // is stored in fields and read on the UI thread below.
                                            diskModel = DiskSdkClient.getInstance().getFileInfo(uploadDiskModel.getRefDiskId(), true);
                                        }
                                        catch (Exception exception) {
                                            ex = exception;
                                            exception.printStackTrace();
                                        }
                                        // Posts back to the UI thread, because the dialog and the
                                        // activity can only be touched there.
                                        BaseApplication.uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(ex == null) {
                                                    progressDialog.dismiss();
                                                    // Turns off download and delete on the model before
                                                    // the detail page is opened.
                                                    diskModel.setDownloadAble(false);
                                                    diskModel.setDeleteAble(false);
                                                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), Disk2DetailFragment.class);
                                                    intent.putExtra("diskModel", diskModel);
                                                    BaseActivity activity = (BaseActivity)getActivity();
                                                    activity.startActivityForResult(intent, activity.new ActivityResultAction(){
                                                        @Override
                                                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                                                            // 99: file deleted in the detail page
                                                            if(resultCode == 99) {
                                                                // Drops both the stored record and the row in place,
                                                                // without a reload. The header counts are not
                                                                // refreshed here.
                                                                UploadDiskModel.delete(uploadDiskModel.getLocalPath(), uploadDiskModel.getTargetDir());
                                                                listView.getDataList().remove(uploadDiskModel);
                                                                listView.getAdapter().notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                }
                                                else {
                                                    // On failure the dialog shows the error message, or
                                                    // the load-failed text as a fallback.
                                                    progressDialog.error(CustomException.formatMessage(ex, getString2(R.string.load_failed)), null);
                                                }
                                            }
                                        });
                                    }
                                }.start();
                            }
                        });
                        // Sets the model after the listeners are attached, so the row shows the
                        // current record.
                        itemView.setModel(uploadDiskModel);
                        break;
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.loadData();
    }

    protected BroadcastReceiver uploadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Merges bursts of broadcasts. The first one schedules a reload in 1000 ms, and later
            // ones are dropped until it runs. For example, three successes within one second cause
            // one reload.
            if(waitLoading)
                return;
            BaseApplication.uiHandler.postDelayed(refreshRunnable, 1000);
            waitLoading = true;
        }
    };

    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the flag after starting the reload, so the next broadcast schedules a new
            // one.
            listView.loadData();
            waitLoading = false;
        }
    };
}
