/*
 * Builds its layout in code: a large centred code label, with the generate and copy buttons below
 * it. initViews first shows whatever join code the stored group reports, then fetches the group
 * from the contact service and shows the server's code when it arrives. Generating calls the UAM
 * service with the group id and shows the code from the reply. Every display goes through
 * showCode, which keeps joinCode, the label and the copy button in agreement.
 */
package com.quaviro.sled.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The join password (join code) of the group given by the "groupId" extra: shows the current one,
 * has the server make a new one (replacing the old) and copies it for sharing.
 */
public class ContactGroupCreateJoinPwdFragment extends CMBaseFragment {

    protected TextView codeView;
    protected Button createView;
    protected Button copyView;
    protected String groupId;
    /**
     * The code now on screen. It is set only through showCode, so the copy button copies exactly
     * what is displayed.
     */
    protected String joinCode;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp, used both for the outer padding and for the space above and below the code.
        int padding = UnitConverter.dip2px(getActivity(), 16);
        layout.setPadding(padding, padding, padding, padding);
        codeView = new TextView(getActivity());
        codeView.setGravity(Gravity.CENTER);
        codeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        codeView.setPadding(0, padding, 0, padding);
        layout.addView(codeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        createView = new Button(getActivity());
        createView.setText(R.string.generate_join_password);
        layout.addView(createView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        copyView = new Button(getActivity());
        copyView.setText(R.string.copy);
        layout.addView(copyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString2(R.string.generate_join_password));
        groupId = getIntent().getStringExtra("groupId");
        DGroupModel groupModel = DGroupModel.getById(groupId);
        // Shown at once so the screen is not blank while the network call runs. A missing group or
        // an empty code shows the not-set text, with copy disabled.
        showCode(groupModel == null ? null : groupModel.getJoinCode());
        // The stored group keeps no join code (see DGroupModel), so the current one is the one the
        // server's group carries.
        ContactService.getGroupByGroupId(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DGroupModel>() {
                    @Override
                    public void accept(DGroupModel group) {
                        // Replaces the early value with the code the server's group carries.
                        showCode(group.getJoinCode());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failed fetch only toasts and leaves the earlier value on screen;
                        // e.toString() is the fallback text for formatMessage.
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, e.toString()), Toast.LENGTH_SHORT);
                    }
                });
    }

    protected void showCode(String code) {
        joinCode = code;
        // Empty covers both null and "": either shows the not-set string and disables copy.
        codeView.setText(TextUtils.isEmpty(code) ? getString2(R.string.not_set) : code);
        copyView.setEnabled(!TextUtils.isEmpty(code));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        createView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCode();
            }
        });
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has no label. Copy is disabled whenever joinCode is empty, so a tap
                // here copies a code that is on screen.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, joinCode));
                BaseApplication.Instance.postToast(R.string.copy_success, Toast.LENGTH_SHORT);
            }
        });
    }

    protected void createCode() {
        // Disabled while the request runs so repeated taps start only one request; both outcomes
        // enable it again.
        createView.setEnabled(false);
        // Sends the group id with the flag true; the reply is expected to carry the code under a
        // joinCode member.
        UamApiService.Instance.getJoinCodeByGroupId(groupId, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<JsonObject>>() {
                    @Override
                    public void accept(DataResult2<JsonObject> result) {
                        createView.setEnabled(true);
                        JsonObject data = result.getData();
                        // A reply counts only if it succeeds and its data has a joinCode member.
                        // Otherwise the server's message is toasted, a null message showing as
                        // "null", and the old code stays.
                        if (!result.isSuccess() || data == null || !data.has("joinCode")) {
                            BaseApplication.Instance.postToast(String.valueOf(result.getMessage()), Toast.LENGTH_SHORT);
                            return;
                        }
                        // The new code replaces the shown one and enables copy.
                        showCode(data.get("joinCode").getAsString());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        createView.setEnabled(true);
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, e.toString()), Toast.LENGTH_SHORT);
                    }
                });
    }
}
