/*
 * Binds a group join request to a list row showing the avatar, the applicant or invitee name, the
 * inviter, the group name, the request text and a status button that reads either passed or pass.
 * Tapping the row opens the applicant's user card. Tapping pass shows a blocking progress dialog
 * and approves the request on an IO thread. It then marks and saves the model as approved, rebinds
 * the row on the main thread, and invokes the status-change callback after the success dialog.
 * Both click handlers read the model field, so setModel must run before the row can be tapped.
 */
package com.quaviro.contact.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.contact.ContactGroupHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.GroupApplyModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupApplyItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared by setModel, both click handlers and the background approval, which changes its
     * status in place. It is the caller's own object, not a copy.
     */
    protected GroupApplyModel model;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView applyGroupNameView;
    protected TextView contentView;
    protected TextView statusView;
    private View groupInviterRootView;
    private TextView groupInviterView;

    /**
     * Runs only after a successful approval, once the success dialog finishes; when null, nothing
     * is notified.
     */
    protected Method.Action onStatusChangeListener;

    protected Context context;

    public GroupApplyItemViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initialize();
    }

    /**
     * Inflating with a null parent leaves the root without layout params from a parent, which is
     * why initialize supplies default ones.
     */
    public GroupApplyItemViewHolder(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.group_apply_item_view_holder, null));
    }

    public Method.Action getOnStatusChangeListener() {
        return onStatusChangeListener;
    }

    public void setOnStatusChangeListener(Method.Action onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }

    protected void initialize() {
        // Sets full width and content height only when no params exist, so params from a view
        // inflated with a parent are kept.
        if (itemView.getLayoutParams() == null)
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        photoView = (ImageView) itemView.findViewById(R.id.photo_view);
        nameView = (TextView) itemView.findViewById(R.id.name_view);
        applyGroupNameView = (TextView) itemView.findViewById(R.id.apply_group_name_view);
        contentView = (TextView) itemView.findViewById(R.id.content_view);
        statusView = (TextView) itemView.findViewById(R.id.status_view);
        groupInviterRootView = itemView.findViewById(R.id.group_inviter_root_view);
        groupInviterView = (TextView) itemView.findViewById(R.id.group_inviter_view);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the model at tap time, so it opens the card of whichever request is bound
                // at that moment.
                ModuleApiManager.getContactApi().startContactUserCardActivity(context, model.getApplyId());
            }
        });
    }

    public void setModel(GroupApplyModel model) {
        this.model = model;
        // A stored record's status replaces the incoming one, so a request approved earlier shows
        // as passed even if the list data still says pending.
        GroupApplyModel saved = GroupApplyModel.getByModel(model);
        if (saved != null) {
            this.model.setStatus(saved.getStatus());
        }

        applyGroupNameView.setText(model.getGroupName());
        contentView.setText(model.getContent());
        // The avatar is keyed by the applicant id as a private-chat target, even when the row
        // shows an invitee's name.
        ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getApplyId(), model.getApplyName());

        //成员邀请他人入群时，显示被邀请人和邀请人；否则只显示申请人
        if (!model.isApplyOtherMembersJoinGroup()) {
            nameView.setText(model.getApplyName());
            groupInviterRootView.setVisibility(View.GONE);
        } else {
            nameView.setText(model.getInvitedName());
            groupInviterRootView.setVisibility(View.VISIBLE);
            groupInviterView.setText(model.getApplyName());
        }

        // STATUS_OK means approved. The button is disabled and its listener removed, so approval
        // cannot be sent twice. Any other value shows the pass button.
        if (model.getStatus() == GroupApplyModel.STATUS_OK) {
            statusView.setText(UITools.getLocaleTextResource(R.string.passed));
            statusView.setEnabled(false);
            statusView.setOnClickListener(null);
        } else {
            statusView.setText(UITools.getLocaleTextResource(R.string.pass));
            statusView.setEnabled(true);
            statusView.setOnClickListener(onStatusViewClickListener);
        }
    }

    public GroupApplyModel getModel() {
        return model;
    }

    /**
     * Assigned as a field initializer, which runs before the constructor body calls initialize, so
     * setModel can attach it whenever it runs.
     */
    protected View.OnClickListener onStatusViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The dialog is not cancelable; it closes only through the success or error call
            // below.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();

            try {
                // Emits a single true and then completes, or signals an error. The work runs on
                // the IO scheduler, and results return on the main thread because setModel and the
                // dialog touch views.
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        try {
                            List<String> memberList = new ArrayList<String>();
                            // Approval is sent for exactly one member, the user being added.
                            memberList.add(model.getAddUserId());

                            //审批小组邀请
                            ContactGroupHelper.approveUpdateGroup(model.getGroupId(), memberList, null,
                                    model.getUpdateGroupInviterId());
                            ModuleApiManager.getContactApi().syncGroupData(model.getGroupId());

                            // Status is set and saved only after the approve and sync calls
                            // return. If either throws, these lines are skipped and the row stays
                            // in the pass state.
                            model.setStatus(GroupApplyModel.STATUS_OK);
                            model.save();
                            GroupApplyModel.changeToStatusOk(model.getGroupId(), model.getAddUserId());
                            emitter.onNext(true);
                            emitter.onComplete();
                        } catch (Throwable e) {
                            // Catches any throwable so that it reaches onError on the main thread
                            // instead of escaping the background thread.
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Object o) {
                                // Rebinding with STATUS_OK switches the button to passed and
                                // removes its listener, which blocks a second submission.
                                setModel(model);
                                progressDialog.success(UITools.getLocaleTextResource(R.string.submit_success), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        if (onStatusChangeListener != null)
                                            onStatusChangeListener.invoke();
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The error text comes from the exception, with the localized
                                // failure text plus "!" passed as the fallback.
                                progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.submit_fail) + "!"), null);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } catch (Throwable e) {
                // This catch sees only failures while building or subscribing the chain; errors
                // during the background work arrive in onError instead.
                e.printStackTrace();
            }
        }
    };
}
