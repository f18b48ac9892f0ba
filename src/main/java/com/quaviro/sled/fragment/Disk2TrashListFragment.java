/*
 * Shows a paged trash listing for one directory, with per-row restore and delete and a clear-all
 * action. The PageRefreshListView subclass fetches pages from DiskSdkClient at offset rowIndex,
 * and loadDataAfter moves that offset forward and sets whether the clear button shows. Restore and
 * delete go through Disk2Util, then drop the row locally and pull rowIndex back by one so the next
 * page request stays in step with the server list. onViewCreated reads the intent extras before
 * initListView starts the first load, because every page request uses currentDirectory and
 * mClassId.
 */
package com.quaviro.sled.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.Disk2TrashItemView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class Disk2TrashListFragment extends CMBaseFragment {
    /**
     * Intent extra key. Its value is stored in mClassId and sent with every trash page request.
     */
    public static final String INTENT_CLASS_ID_FLAG = "intent_class_id_flag";
    protected View backView;
    protected View clearView;
    protected ViewGroup listLayout;
    protected PageRefreshListView listView;
    /**
     * Server offset of the next page. loadDataAfter adds each page's size, and each restored or
     * deleted row takes one off. For example, two pages of 15 give 30, and one restore makes it
     * 29.
     */
    protected int rowIndex = 1;
    protected String currentDirectory;
    /**
     * Admin flag read from the first item of the first page, then copied onto every later item.
     */
    protected boolean isAdmin;
    protected String mClassId;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params in the XML are not applied against
        // the container.
        return inflater.inflate(R.layout.disk2_trash_list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        // The directory key is read as a plain string here, unlike the class id, which uses the
        // public constant.
        currentDirectory = intent.getStringExtra("directory");
        mClassId = intent.getStringExtra(INTENT_CLASS_ID_FLAG);
        // Called only after both extras are read, because initListView starts the first load at
        // once.
        initListView();
    }


    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        clearView = findViewById(R.id.clear_view);
        listLayout = (ViewGroup)findViewById(R.id.list_layout);
        // Hidden while still taking up space, until a loaded page shows admin rights.
        // loadDataAfter then shows it or removes it with GONE.
        clearView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first. Only the positive button calls the clear.
                new AlertDialog.Builder(getActivity())
                        .setPositiveButton(getString2(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback runs only when Disk2Util reports success. It
                                // empties the local rows, hides the clear button, then resets and
                                // reloads so the list shows what is left on the server.
                                Disk2Util.clearTrash(getActivity(), currentDirectory, new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        listView.getDataList().clear();
                                        listView.getAdapter().notifyDataSetChanged();
                                        clearView.setVisibility(View.INVISIBLE);
                                        listView.reset();
                                        listView.loadData();
                                    }
                                });
                                // The dialog is dismissed right away. The clear keeps running
                                // through its callback.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString2(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setTitle(getString2(R.string.reminder))
                        .setMessage(getString2(R.string.ensure_clear_trash))
                        .create().show();
            }
        });
    }

    protected void initListView() {
        listView = new PageRefreshListView(getActivity()){
            @Override
            public void loadData() {
                super.loadData();
                // A fresh load restarts at offset 0. loadDataAfter uses rowIndex == 0 as the sign
                // that this is the first page.
                rowIndex = 0;
            }

            @Override
            public List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> data = new ArrayList<>();
                // Requests pageSize rows (15, set below) starting at rowIndex, filtered by
                // directory and class id.
                data.addAll(DiskSdkClient.getInstance().getListTrash(currentDirectory, mClassId, rowIndex, pageSize));
                return data;
            }

            @Override
            public void loadDataAfter(List<Object> data, Exception ex, OObject<Object> extraObject) {
                super.loadDataAfter(data, ex, extraObject);

                // An empty or failed page leaves rowIndex, isAdmin and the clear button as they
                // were.
                if(data != null && data.size() > 0) {
                    // Admin rights come from the first item of the first page only. Later pages
                    // get that same value copied onto them.
                    if(rowIndex == 0) {
                        DiskModel diskModel = (DiskModel)data.get(0);
                        isAdmin = diskModel.isAdmin();
                    }
                    for(Object obj : data) {
                        DiskModel diskModel = (DiskModel)obj;
                        diskModel.setAdmin(isAdmin);
                    }
                    DiskModel diskModel = (DiskModel)data.get(0);
                    // Admins see the clear button. Everyone else gets GONE, which also frees its
                    // space.
                    clearView.setVisibility(diskModel.isAdmin()? View.VISIBLE : View.GONE);
                    // Moves the offset past this page. For example, 0 plus a full page of 15 gives
                    // 15 for the next request.
                    rowIndex += data.size();
                }
            }
        };
        listView.setAdapter(listView.new BaseAdapter() {
            @Override
            public View getView2(final int position, View convertView, ViewGroup parent) {
                // The base adapter may give its own view for a position. That view is returned
                // unchanged.
                View view = super.getView2(position, convertView, parent);
                if(view != null)
                    return view;
                if (convertView == null) {
                    // Each new row overrides showOptionBarLayout so that opening its option bar
                    // first closes any other visible bar in the list, keeping one open at a time.
                    convertView = new Disk2TrashItemView(getActivity()) {
                        @Override
                        public void showOptionBarLayout() {
                            for(Disk2TrashItemView tmpView : ViewUtil.findViewsByType(listView, Disk2TrashItemView.class)) {
                                if(tmpView != this && tmpView.optionBarLayout.getVisibility() == View.VISIBLE)
                                    tmpView.hideOptionBarLayout();
                            }
                            super.showOptionBarLayout();
                        }
                    };
                }
                // Recycled rows are rebound on every call. The listeners below capture this
                // position's model, so a reused view never acts on an old item.
                final Disk2TrashItemView itemView = (Disk2TrashItemView)convertView;
                final DiskModel model = (DiskModel)getItem(position);
                itemView.setModel(model);
                itemView.restoreOptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        restoreTrash(itemView, model);
                    }
                });
                itemView.deleteOptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteTrashDialog(itemView, model);
                    }
                });
                return convertView;
            }
        });
        // Sets the page size before the first load, so the first request already asks for 15 rows.
        listView.setPageSize(15);
        listView.loadData();
        // The list is built and loading before it is attached to the layout.
        listLayout.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    protected void restoreTrash(final Disk2TrashItemView itemView, final DiskModel model) {
        // Restores a single item. The callback runs only after Disk2Util reports success.
        Disk2Util.restoreTrash(getActivity(), new DiskModel[]{model},new Method.Action() {
            @Override
            public void invoke() {
                // ViewUtil.deleteRow runs the inner action when the row removal finishes. Only
                // then are the data list and offset changed.
                ViewUtil.deleteRow(itemView, new Method.Action() {
                    @Override
                    public void invoke() {
                        // Closes the option bar so the view comes back closed when it is reused.
                        itemView.optionBarLayout.setVisibility(View.GONE);
                        listView.getDataList().remove(model);
                        // The row has left the server's list too, so the next page starts one
                        // row earlier.
                        rowIndex--;
                        listView.getAdapter().notifyDataSetChanged();
                        // When the last row is gone there is nothing to clear, so the button is
                        // hidden again.
                        if(listView.getDataList().size() == 0) {
                            clearView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    protected void showDeleteTrashDialog(final Disk2TrashItemView itemView, final DiskModel model) {
        new CommonDialog2.Builder(getActivity())
                .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                .setMessage(UITools.getLocaleTextResource(R.string.sure_to_delete_the_dynamic)).setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View view, int which) {
                // Only the positive button deletes. Any other button leaves the item as it is.
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    deleteTrash(itemView, model);
                }
            }
        }).create().show();
    }

    protected void deleteTrash(final Disk2TrashItemView itemView, final DiskModel model) {
        // Works the same way as restoreTrash, except that it calls the server delete.
        Disk2Util.deleteTrash(getActivity(), new DiskModel[]{model}, new Method.Action() {
            @Override
            public void invoke() {
                ViewUtil.deleteRow(itemView, new Method.Action() {
                    @Override
                    public void invoke() {
                        itemView.optionBarLayout.setVisibility(View.GONE);
                        listView.getDataList().remove(model);
                        // The deleted row has left the server list, so the next page must start
                        // one row earlier.
                        rowIndex--;
                        listView.getAdapter().notifyDataSetChanged();
                        if(listView.getDataList().size() == 0) {
                            clearView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }
}
