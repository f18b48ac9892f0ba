/*
 * Uses FriendBaseListFragment only for its input row: the row is made visible and given a hint,
 * and its action button starts the lookup. findGroup asks the UAM service for the group that the
 * typed code belongs to. On success it opens ContactGroupJoinPwdFragment with the group and the
 * code, then closes itself. The button is disabled while a lookup runs and enabled again on every
 * outcome.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.util.UITools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Joining a group by its join password (the code ContactGroupCreateJoinPwdFragment makes): the
 * group of the code is looked up and shown by ContactGroupJoinPwdFragment, which joins it.
 */
public class ContactGroupJoinFragment extends FriendBaseListFragment<Object> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(UITools.getLocaleTextResource(R.string.join_a_group));
        inputLayout.setVisibility(View.VISIBLE);
        inputView.setHint(UITools.getLocaleTextResource(R.string.friend_join_code_hint));
        actionView.setText(UITools.getLocaleTextResource(R.string.join_a_group));
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before the code is checked and sent.
                findGroup(inputView.getText().toString().trim());
            }
        });
    }

    protected void findGroup(final String joinCode) {
        // An empty code only repeats the hint as a toast and sends no request.
        if (TextUtils.isEmpty(joinCode)) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.friend_join_code_hint), Toast.LENGTH_SHORT);
            return;
        }
        actionView.setEnabled(false);
        UamApiService.Instance.getGroupByJoinCode(joinCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<DGroupModel>>() {
                    @Override
                    public void accept(DataResult2<DGroupModel> result) {
                        actionView.setEnabled(true);
                        // A failed result, or one without a group, shows the server's message;
                        // String.valueOf turns a null message into "null".
                        if (!result.isSuccess() || result.getData() == null) {
                            BaseApplication.Instance.postToast(String.valueOf(result.getMessage()), Toast.LENGTH_SHORT);
                            return;
                        }
                        // The group goes in as the "model" extra and the typed code as "password"
                        // for the next screen.
                        Intent intent = NormalFragmentActivity.makeIntent(getActivity2(), ContactGroupJoinPwdFragment.class);
                        intent.putExtra("model", result.getData());
                        intent.putExtra("password", joinCode);
                        startActivity(intent);
                        // Closing here means that going back from the next screen skips the code
                        // entry.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        actionView.setEnabled(true);
                        // Any error is toasted, with handle_fail as the fallback text for
                        // formatMessage.
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.handle_fail)), Toast.LENGTH_SHORT);
                    }
                });
    }
}
