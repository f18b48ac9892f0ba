/*
 * A cloud disk row built on Disk2RowView, which provides nameView, infoView, moreView, the option
 * bar and addOption. The constructor adds five option buttons and wires their taps. setModel fills
 * in the text, and refreshOptions decides which options and which "more" button show, based on the
 * model's flags, the operate mode, readOnly, moveAble, shareModel and deleteAction. Every setter
 * that affects those inputs calls refreshOptions again, so the setters can run in any order.
 * Rename, move and copy hand movedAction to Disk2Util.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.fragment.Disk2MainFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.Date;

/**
 * A file or folder row of the cloud disk. In normal mode its option bar offers share, delete,
 * rename, move and copy, as far as the file allows and the list is not read-only (a shared folder is
 * read-only, and nothing is moved out of it); in multiple selection mode a check mark stands in
 * for the "more" button and picks the row.
 */
public class Disk2ItemView extends Disk2RowView {

    protected final TextView shareOptionView;
    protected final TextView deleteOptionView;
    protected final TextView renameOptionView;
    protected final TextView moveOptionView;
    protected final TextView copyOptionView;
    protected DiskModel model;
    /**
     * Any non-null value hides share, delete, rename, move and copy together.
     */
    protected DiskShareModel shareModel;
    protected Disk2MainFragment.OperateMode operateMode = Disk2MainFragment.OperateMode.NORMAL;
    protected boolean readOnly;
    /**
     * False hides only the move option; copy can still show.
     */
    protected boolean moveAble = true;
    protected Method.Action deleteAction;
    protected Method.Action1<DiskModel> multipleChooseAction;
    /**
     * Returning TRUE claims the tap. FALSE or null lets the default Disk2Util.share run.
     */
    protected Method.Func1<DiskModel, Boolean> onShareClickListener;

    public Disk2ItemView(Context context) {
        super(context);
        shareOptionView = addOption(UITools.getString("share"));
        deleteOptionView = addOption(UITools.getString("delete"));
        renameOptionView = addOption(UITools.getString("rename"));
        moveOptionView = addOption(UITools.getString("move"));
        copyOptionView = addOption(UITools.getString("copy"));
        shareOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionBarLayout();
                // Boolean.TRUE.equals avoids unboxing, so a null result cannot throw here.
                if (onShareClickListener != null && Boolean.TRUE.equals(onShareClickListener.invoke(model)))
                    return;
                Disk2Util.share(getContext(), model);
            }
        });
        deleteOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionBarLayout();
                if (deleteAction != null)
                    deleteAction.invoke();
            }
        });
        renameOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionBarLayout();
                // Captures the current model so the rename applies to the item shown when the
                // dialog opened, even if the row is bound to another model before OK.
                final DiskModel renamed = model;
                // The context must be an Activity. The current name is shown as the field's hint,
                // not as editable text, so OK with nothing typed passes an empty string.
                new CommonDialog((Activity) getContext()).showCommonDialog(UITools.getString("rename"), true, renamed.getName(), null, new Method.Action1<String>() {
                    @Override
                    public void invoke(String name) {
                        Disk2Util.rename(getContext(), renamed, name, movedAction, null);
                    }
                });
            }
        });
        moveOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFolder(false);
            }
        });
        copyOptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFolder(true);
            }
        });
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multiple selection mode the button only reports the model and never opens the
                // option bar.
                if (operateMode == Disk2MainFragment.OperateMode.SELECT_MULTIPLE) {
                    if (multipleChooseAction != null)
                        multipleChooseAction.invoke(model);
                } else if (optionBarLayout.getVisibility() == VISIBLE) {
                    hideOptionBarLayout();
                } else {
                    showOptionBarLayout();
                }
            }
        });
    }

    /** Moves or copies the row's item into a folder picked in the folder picker. */
    protected void pickFolder(final boolean copy) {
        hideOptionBarLayout();
        // Captured for the same reason as in rename: the picker result may arrive after the row
        // has been rebound.
        final DiskModel moved = model;
        // The context must be a BaseActivity, because the result comes back through its
        // ActivityResultAction.
        BaseActivity activity = (BaseActivity) getContext();
        activity.startActivityForResult(ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(activity), activity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // The folder picked comes as its id; the target is its typed id ("D" + id).
                if (resultCode != Activity.RESULT_OK)
                    return;
                // A cancelled pick, or any result other than RESULT_OK, changes nothing.
                if (copy)
                    Disk2Util.copy(getContext(), moved, "D" + data.getStringExtra("id"), movedAction, null);
                else
                    Disk2Util.move(getContext(), moved, "D" + data.getStringExtra("id"), movedAction, null);
            }
        });
    }

    /** The drive lists reload ("DISK_SDK_FILE_MOVE_ACTION") once an item moved, was copied or was renamed. */
    protected final Method.Action movedAction = new Method.Action() {
        @Override
        public void invoke() {
            // LocalBroadcastManager delivers only to receivers registered in this app's process.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("DISK_SDK_FILE_MOVE_ACTION"));
        }
    };

    public DiskModel getModel() {
        return model;
    }

    public void setModel(DiskModel model) {
        this.model = model;
        // Rebinding closes any option bar the previous item left open, which matters when rows are
        // reused.
        hideOptionBarLayout();
        nameView.setText(model.getName());
        setTypeBadge(model.getName(), model.isDir());
        // A time of 0 or less shows no time. Folders show only the time; files show the size, two
        // spaces, then the time.
        String time = model.getModifyTime() > 0 ? DateUtil.displayTimeNew(new Date(model.getModifyTime())) : "";
        infoView.setText(model.isDir() ? time : FileUtil.getFileSize(model.getSize()) + "  " + time);
        refreshOptions();
    }

    public void setOperateMode(Disk2MainFragment.OperateMode operateMode) {
        this.operateMode = operateMode;
        refreshOptions();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        refreshOptions();
    }

    public void setMoveAble(boolean moveAble) {
        this.moveAble = moveAble;
        refreshOptions();
    }

    public void setShareModel(DiskShareModel shareModel) {
        this.shareModel = shareModel;
        refreshOptions();
    }

    public void setMultipleChooseAction(Method.Action1<DiskModel> multipleChooseAction) {
        this.multipleChooseAction = multipleChooseAction;
    }

    public void setOnShareClickListener(Method.Func1<DiskModel, Boolean> onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    public Method.Action getDeleteAction() {
        return deleteAction;
    }

    public void setDeleteAction(Method.Action deleteAction) {
        this.deleteAction = deleteAction;
        refreshOptions();
    }

    /**
     * True when the row offers deleting: an action is set, the file may be deleted and the list
     * is writable.
     */
    public boolean hasDeleteAction() {
        // Either readOnly or a set shareModel is enough on its own to turn deleting off.
        return deleteAction != null && model != null && model.isDeleteAble() && !readOnly && shareModel == null;
    }

    protected void refreshOptions() {
        boolean multiple = operateMode == Disk2MainFragment.OperateMode.SELECT_MULTIPLE;
        // A ballot box (☐) in multiple selection mode, an ellipsis (⋯) otherwise.
        moreView.setText(multiple ? "\u2610" : "\u22EF");
        boolean canShare = model != null && model.isShareAble() && shareModel == null;
        shareOptionView.setVisibility(canShare ? VISIBLE : GONE);
        deleteOptionView.setVisibility(hasDeleteAction() ? VISIBLE : GONE);
        // Rename, move and copy need NORMAL mode. Share and delete do not depend on the mode.
        boolean canChange = model != null && operateMode == Disk2MainFragment.OperateMode.NORMAL && !readOnly && shareModel == null;
        renameOptionView.setVisibility(canChange && model.isEditable() ? VISIBLE : GONE);
        moveOptionView.setVisibility(canChange && moveAble && model.isMoveable() ? VISIBLE : GONE);
        copyOptionView.setVisibility(canChange && model.isCopyAble() ? VISIBLE : GONE);
        // This runs after the other visibilities because it reads them. With nothing offered and
        // not in multiple selection mode, the row has no "more" button.
        moreView.setVisibility(multiple || canShare || hasDeleteAction() || renameOptionView.getVisibility() == VISIBLE
                || moveOptionView.getVisibility() == VISIBLE || copyOptionView.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }
}
