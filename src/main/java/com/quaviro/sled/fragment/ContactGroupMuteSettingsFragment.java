/*
 * Shows one switch that reports and sets whether the whole group is silenced. initViews reads the
 * stored group's silentStatus, treating any non-zero value as on and a missing group as off. Each
 * user toggle sends either the set request or the cancel request. On success GroupSilentMsgHelper
 * is told the new state; on failure failed() flips the switch back. The updating flag lets
 * failed() change the switch without its listener sending another request.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.utils.GroupSilentMsgHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Turns the silence (mute all) of the group given by the "groupId" extra on or off on the server;
 * the new state is stored and told to the open screens. A failed change puts the switch back.
 */
public class ContactGroupMuteSettingsFragment extends CMBaseFragment {

    protected Switch muteAllView;
    protected String groupId;
    /**
     * True only while failed() puts the switch back; the listener ignores changes made while it is
     * set.
     */
    protected boolean updating;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 14 dp, applied to the switch itself rather than to the layout.
        int padding = UnitConverter.dip2px(getActivity(), 14);
        muteAllView = new Switch(getActivity());
        muteAllView.setPadding(padding, padding, padding, padding);
        muteAllView.setText(R.string.group_mute_all);
        layout.addView(muteAllView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString2(R.string.group_mute_all));
        groupId = getIntent().getStringExtra("groupId");
        DGroupModel groupModel = DGroupModel.getById(groupId);
        // For example, silentStatus 1 shows checked, 0 shows unchecked, and no stored group shows
        // unchecked.
        muteAllView.setChecked(groupModel != null && groupModel.getSilentStatus() != 0);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        muteAllView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user changes reach the server. The rollback in failed() also passes through
                // here, with updating true, and is dropped.
                if (!updating)
                    setSilent(isChecked);
            }
        });
    }

    protected void setSilent(final boolean silent) {
        // Disabled while the request runs so the user cannot toggle again before the result
        // arrives; both outcomes enable it.
        muteAllView.setEnabled(false);
        (silent ? UamApiService.Instance.setGroupsSilent(groupId) : UamApiService.Instance.cancelGroupsSilent(groupId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2>() {
                    @Override
                    public void accept(DataResult2 result) {
                        muteAllView.setEnabled(true);
                        // A reply that arrives but reports failure is handled like a network
                        // error: the switch is reverted and the message toasted.
                        if (!result.isSuccess()) {
                            failed(silent, result.getMessage());
                            return;
                        }
                        // Only success reaches the helper; the switch already shows the new state.
                        GroupSilentMsgHelper.notifyGroupSilent(groupId, silent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        muteAllView.setEnabled(true);
                        failed(silent, CustomException.formatMessage(e, e.toString()));
                    }
                });
    }

    protected void failed(boolean silent, String message) {
        updating = true;
        // For example, if turning mute on fails, silent is true and the switch goes back to
        // unchecked. CompoundButton calls its listener from within setChecked, so updating must
        // already be true here or a cancel request would be sent.
        muteAllView.setChecked(!silent);
        updating = false;
        // The toast comes after the switch is restored.
        BaseApplication.Instance.postToast(message, Toast.LENGTH_SHORT);
    }
}
