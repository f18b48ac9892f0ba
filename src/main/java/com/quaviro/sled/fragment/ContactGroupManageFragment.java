/*
 * Shows and edits one contact group's settings. onViewCreated reads the group id from the
 * launching intent, renders any locally stored copy, then reloads the group from the server.
 * initWithGroup stores the model, snapshots the accepted public and member-invite flags, and works
 * out the logged-in user's owner, admin and member roles; setViews turns the model and those roles
 * into switch states and row visibility. Switch listeners write into the shared groupModel and
 * save it before calling the server, then roll back on failure. The listeners and setViews
 * dereference groupModel, so initWithGroup must have run before the user can touch any row.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class ContactGroupManageFragment extends CMBaseFragment {
    protected View loadingView;
    protected View containerLayout;
    protected View publicLayout;
    protected SwitchView1 publicView;
    protected View defaultAttentionAccountLayout;
    protected TextView defaultAttentionAccountView;
    protected View changeOwnerLaout;
    protected TextView userCountView;
    protected View setJoinPasswordLayout;
    protected View muteSettingsLayout;
    protected TextView setJoinPasswordEnableView;
    protected SwitchView1 allowsInviteOthersSwitchView;
    protected View allowsInviteOthersView;
    protected SwitchView1 joinModeChangeView;
    protected View joinModeChangeLayout;
    protected View backView;

    /**
     * Read from the "groupId" intent extra in onViewCreated and reused for every server reload and
     * local lookup.
     */
    protected String groupId;
    /**
     * The object every listener mutates and saves; initWithGroup replaces it whenever a local or
     * server copy is loaded.
     */
    protected DGroupModel groupModel;
    /**
     * The role flags are recomputed by initWithGroup from the logged-in user's id, and setViews
     * uses them to decide which rows appear.
     */
    protected boolean isAdmin;
    protected boolean isOwner;
    protected boolean isInGroup;
    /**
     * Set when the join-password screen is opened, so that onFragmentResume reloads the group from
     * the server on return.
     */
    protected boolean isNeedRefresh;
    /**
     * The public and allow-member-invite values last loaded or confirmed by the server;
     * updateGroup's error path restores groupModel to these values.
     */
    private boolean acceptedPublic;
    private boolean acceptedAllowMemInvite;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_group_manage_fragment, null);
    }

    /**
     * Binds every view field by id; the listeners and setViews dereference these fields, so they
     * must be bound before either runs.
     */
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        loadingView = findViewById(R.id.loading_view);
        containerLayout = findViewById(R.id.container_layout);
        publicLayout = findViewById(R.id.public_layout);
        publicView = findViewById(R.id.public_view);
        defaultAttentionAccountLayout = findViewById(R.id.default_attention_account_layout);
        changeOwnerLaout = findViewById(R.id.group_change_owner_layout);
        userCountView = findViewById(R.id.user_count_view);
        defaultAttentionAccountView = findViewById(R.id.default_attention_account_view);
        setJoinPasswordLayout = findViewById(R.id.set_join_password_layout);
        setJoinPasswordEnableView = findViewById(R.id.set_join_password_enable_view);
        muteSettingsLayout = findViewById(R.id.group_mute_settings_layout);
        allowsInviteOthersView = findViewById(R.id.allows_invite_others_root);
        allowsInviteOthersSwitchView = findViewById(R.id.allows_invite_others_view);
        joinModeChangeLayout = findViewById(R.id.join_mode_change_layout);
        joinModeChangeView = findViewById(R.id.join_mode_change_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        publicView.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View v, boolean checked) {
                // The value is saved locally before the server call. If the server rejects it,
                // updateGroup restores the last accepted value.
                groupModel.setPublic(checked);
                groupModel.save();
                // Re-renders right away, so turning public on hides the join-password row before
                // the server has answered.
                setViews();
                updateGroup();
            }
        });
        allowsInviteOthersSwitchView.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View v, boolean on) {
                // With no network, the model is left untouched and setViews snaps the switch back
                // to the stored value, so no request is made.
                if (NetworkUtil.checkNetwork(v.getContext())) {
                    groupModel.setAllowMemInvite(on);
                    groupModel.save();
                    setViews();
                    updateGroup();
                } else {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT);
                    setViews();
                }

            }
        });

        changeOwnerLaout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOwner();
            }
        });

        defaultAttentionAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the self-account picker, and the chosen account comes back through the
                // ActivityResultAction callback.
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactSelfAccountFragment.class);
                startActivityForResult(intent, baseActivity.new ActivityResultAction() {
                    @Override
                    public void run(Integer requestCode, Integer resultCode, Intent data) {
                        // Any result other than RESULT_OK leaves the group untouched.
                        if (Activity.RESULT_OK == resultCode) {
                            ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getString2(R.string.data_posting));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // The picked account arrives as a serializable "model" extra, and its
                            // id and name become the group's related account.
                            DAccountModel accountModel = (DAccountModel) data.getSerializableExtra("model");

                            // defer runs the work on the io thread at subscription; the fields are
                            // set in memory first, and the model is saved only if updateGroup
                            // returns without throwing.
                            Observable.defer(new Callable<ObservableSource<JSONObject>>() {
                                @Override
                                public ObservableSource<JSONObject> call() throws Exception {
                                    groupModel.setRelatedAccountId(accountModel.getAccountId());
                                    groupModel.setRelatedAccountName(accountModel.getName());
                                    JSONObject jsonObject = ContactBusiness.updateGroup(groupModel, null, null);
                                    groupModel.save();
                                    return Observable.just(jsonObject);
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<JSONObject>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // On failure the screen is re-initialised from
                                            // whatever DGroupModel.getById returns, which replaces
                                            // groupModel and redraws it.
                                            DGroupModel localModel = DGroupModel.getById(groupId);
                                            if (localModel != null)
                                                initWithGroup(localModel);
                                            progressDialog.error(CustomException.formatMessage(e, getString2(R.string.submit_fail)), null);
                                        }

                                        @Override
                                        public void onNext(JSONObject jsonObject) {
                                            // On success the group is reloaded from the server so
                                            // the displayed account name matches what the server
                                            // stored.
                                            loadGroupFromServer(groupId);
                                            progressDialog.success(getString2(R.string.submit_success), null);
                                        }
                                    });
                        }
                    }
                });
            }
        });
        setJoinPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password screen gets only the group id; the reload it needs on return is
                // requested through isNeedRefresh.
                Intent intent = NormalFragmentActivity.makeIntent(getActivity2(), ContactGroupCreateJoinPwdFragment.class);
                intent.putExtra("groupId", groupModel.getGroupId());
                startActivity(intent);
                isNeedRefresh = true;
            }
        });

        muteSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute screen is opened without asking for a reload on return.
                Intent intent = NormalFragmentActivity.makeIntent(getActivity2(), ContactGroupMuteSettingsFragment.class);
                intent.putExtra("groupId", groupModel.getGroupId());
                startActivity(intent);
            }
        });

        joinModeChangeView.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View v, boolean on) {
                // Join mode is stored as 1 when the switch is on and 0 when it is off; setViews
                // reads it back with == 1. The server call runs on a plain thread, and a
                // failure restores the previous join mode.
                final int oldJoinMode = groupModel.getJoinMode();
                groupModel.setJoinMode(on ? 1 : 0);
                groupModel.save();
                setViews();
                // No reload or message follows a successful call; the switch already shows the new
                // mode.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ContactBusiness.updateGroup(groupModel, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The rollback runs on the UI thread because setViews touches views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    groupModel.setJoinMode(oldJoinMode);
                                    groupModel.save();
                                    setViews();
                                    BaseApplication.Instance.postToast(CustomException.formatMessage(e, getString2(R.string.submit_fail)), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }.start();

            }
        });
    }

    /**
     * 更新群
     */
    private void updateGroup() {
        // Snapshots the values being sent. They become the accepted values only on success.
        // Example: accepted public is false and the user turns it on, so sentPublic is true;
        // success sets acceptedPublic to true, while failure resets groupModel's public flag to
        // false.
        final boolean sentPublic = groupModel.isPublic();
        final boolean sentAllowMemInvite = groupModel.isAllowMemInvite();
        Observable.create(new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                // A null response is turned into an error. onError restores the last accepted
                // values and tells the user.
                JSONObject jsonObject = ContactBusiness.updateGroup(groupModel, null, null);
                if (jsonObject != null) {
                    emitter.onNext(jsonObject);
                } else {
                    // A null response is turned into an error, so it takes the same rollback path
                    // as an exception.
                    emitter.onError(new RuntimeException());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject value) {
                        LogPrint.debug("");
                        acceptedPublic = sentPublic;
                        acceptedAllowMemInvite = sentAllowMemInvite;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both flags are restored, whichever switch started the call, because
                        // either switch leads here.
                        groupModel.setPublic(acceptedPublic);
                        groupModel.setAllowMemInvite(acceptedAllowMemInvite);
                        groupModel.save();
                        setViews();
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, getString2(R.string.submit_fail)), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        // The container stays hidden until a server load succeeds; only loadGroupFromServer makes
        // it visible.
        containerLayout.setVisibility(View.INVISIBLE);
        // The local copy fills the hidden views first, so the content is ready when the container
        // appears.
        DGroupModel localModel = DGroupModel.getById(groupId);
        if (localModel != null)
            initWithGroup(localModel);

        loadGroupFromServer(groupId);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // isNeedRefresh is set only by the join-password row, so a plain resume does no reload.
        if (isNeedRefresh) {
            loadGroupFromServer(groupId);
        }
    }

    /**
     * Shows the loading view, fetches the group on the io thread and handles the result on the
     * main thread; each path hides the loading view again.
     */
    protected void loadGroupFromServer(String groupId) {
        loadingView.setVisibility(View.VISIBLE);
        ContactService.getGroupByGroupId(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DGroupModel>() {
                    @Override
                    public void accept(DGroupModel groupModel) throws Exception {
                        // For a dismissed group the user is told and the container keeps its
                        // previous visibility; the model is not applied.
                        if (groupModel.isDeleted()) {
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.this_group_has_been_dismissed), Toast.LENGTH_LONG);
                            loadingView.setVisibility(View.INVISIBLE);
                        } else {
                            containerLayout.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.INVISIBLE);
                            initWithGroup(groupModel);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A fixed fallback text is used when CustomException.formatMessage has no
                        // better message for the error.
                        BaseApplication.Instance.postToast(CustomException.formatMessage(throwable, "获取群信息失败！"), Toast.LENGTH_LONG);
                        loadingView.setVisibility(View.INVISIBLE);
                    }
                });
    }

    protected void initWithGroup(DGroupModel groupModel) {
        this.groupModel = groupModel;
        // Loading a group resets the accepted values, so later rollbacks return to the freshest
        // loaded state.
        acceptedPublic = groupModel.isPublic();
        acceptedAllowMemInvite = groupModel.isAllowMemInvite();
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        // Ownership is a direct comparison of the user id with the owner id, so a null user id
        // here would throw.
        isOwner = loginInfo.getUserModel().getUserId().equals(groupModel.getOwnerId());
        isAdmin = groupModel.isAdmin(loginInfo.getUserModel().getUserId());
        isInGroup = groupModel.hasUser(loginInfo.getUserModel().getUserId());
        setViews();
    }

    /**
     * Applies the model and roles to the views. It is called after every load and every switch
     * change, and each call also starts a member-count refresh.
     */
    protected void setViews() {
        if (TextUtils.isEmpty(groupModel.getGroupId())) {
            defaultAttentionAccountLayout.setVisibility(View.GONE);
            changeOwnerLaout.setVisibility(View.GONE);
        }
        publicView.setChecked(groupModel.isPublic(), false);
        allowsInviteOthersSwitchView.setChecked(groupModel.isAllowMemInvite(), false);
        // The default account, join mode and invite rows start hidden, and only the owner branch
        // shows them again. An admin who is not the owner sees none of them, and the public and
        // change-owner rows are hidden too.
        defaultAttentionAccountLayout.setVisibility(View.GONE);

        joinModeChangeView.setChecked(groupModel.getJoinMode() == 1, false);
        joinModeChangeLayout.setVisibility(View.GONE);
        allowsInviteOthersView.setVisibility(View.GONE);

        // A plain member sees neither the public row nor the change-owner row.
        if (!(isAdmin || isOwner)) {
            joinModeChangeLayout.setVisibility(View.GONE);
            publicLayout.setVisibility(View.GONE);
            changeOwnerLaout.setVisibility(View.GONE);
        } else {
            // An owner gets all five rows: public, change owner, default account, join mode and
            // invite.
            if (isOwner) {
                publicLayout.setVisibility(View.VISIBLE);
                changeOwnerLaout.setVisibility(View.VISIBLE);
                defaultAttentionAccountLayout.setVisibility(View.VISIBLE);
                defaultAttentionAccountView.setText(groupModel.getRelatedAccountName());
                joinModeChangeLayout.setVisibility(View.VISIBLE);
                allowsInviteOthersView.setVisibility(View.VISIBLE);
            } else {
                publicLayout.setVisibility(View.GONE);
                changeOwnerLaout.setVisibility(View.GONE);
            }
        }

        // A group of type 3 hides the public and change-owner rows whatever the user's role.
        if (3 == groupModel.getType()) {
            publicLayout.setVisibility(View.GONE);
            changeOwnerLaout.setVisibility(View.GONE);
        }

        // The mute row depends only on system config, not on the user's role.
        muteSettingsLayout.setVisibility(SystemConfigModel.isEnableGroupSilent() ? View.VISIBLE : View.GONE);

        // Public groups hide the join-password row; the text shows the not-set label when the join
        // code is empty.
        setJoinPasswordLayout.setVisibility(groupModel.isPublic() ? View.GONE : View.VISIBLE);
        setJoinPasswordEnableView.setText(TextUtils.isEmpty(groupModel.getJoinCode()) ? R.string.not_set : R.string.set_to_top_end);
        // Styling runs after all visibility decisions. setManageLayoutStyle styles four rows, then
        // the three calls below restyle the rows in groups of three, two and two.
        setManageLayoutStyle();

        ViewUtil.setItemStyle(new View[]{publicLayout, allowsInviteOthersView, joinModeChangeLayout},
                ViewUtil.BG_RES2);
        ViewUtil.setItemStyle(new View[]{setJoinPasswordLayout, muteSettingsLayout},
                ViewUtil.BG_RES2);
        ViewUtil.setItemStyle(new View[]{defaultAttentionAccountLayout, changeOwnerLaout},
                ViewUtil.BG_RES2);

        getGroupUserCount();
    }

    /**
     * Waits 300 ms on an io thread, then reads the member count from the local database. An
     * exception is printed and nothing is emitted, so the count text keeps its old value.
     */
    private void getGroupUserCount() {
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                try {
                    Thread.sleep(300);
                    emitter.onNext(groupModel.getMemberCountFromDb());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long count) {
                        // A count of zero leaves the text unchanged. A count of 12 is formatted
                        // into the people string, giving the label for 12 people.
                        if (count > 0) {
                            userCountView.setText(StringUtil.format(getString2(R.string.people), count));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Protected, so subclasses can restyle the four manageable rows.
     */
    protected void setManageLayoutStyle() {
        ViewUtil.setItemStyle(new View[]{defaultAttentionAccountLayout, changeOwnerLaout, muteSettingsLayout, setJoinPasswordLayout},
                ViewUtil.BG_RES2);
    }
    /**
     * Opens a single-person selector for the new owner. The current user is on the ignore list, so
     * they cannot pick themselves, and no check boxes are shown.
     */
    protected void changeOwner() {
        ArrayList<String> userIgnoreList = new ArrayList<String>();
        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        userIgnoreList.add(userId);
        IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(getString2(R.string.group_transfer));
        paramContext.setUserIgnoreList(userIgnoreList);
        paramContext.setCheckVisible(false);
        paramContext.setDataType(1);
        paramContext.setSearchScope(1);
        Intent intent = ModuleApiManager.getContactApi().makeContact2SingleSelectorIntent(
                baseActivity, paramContext,
                new IContactApi.OnSingleSelectedListener() {
                    @Override
                    public boolean onSelected(final Activity selectorActivity, final String id, final String name, final Object model) {
                        // A person who is not already a member is refused when the group is full.
                        // Example: with a maximum of 200 and 200 members stored, picking an
                        // outsider only shows the limit toast; an existing member passes whatever
                        // the count.
                        if (!groupModel.hasUser(id) && groupModel.getMemberCountFromDb() >= groupModel.getMaxMemberCount()) {
                            Toast.makeText(getActivity(), getString2(R.string.group_person_beyond_limit),
                                    Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // The transfer starts only when the user confirms the dialog, which is
                        // shown over the selector activity.
                        new CommonDialog(selectorActivity).showCommonDialog(getString2(R.string.transfer_group),
                                StringUtil.format(getString2(R.string.ok_will_lose_group_owner), name),
                                new Method.Action1<String>() {
                                    @Override
                                    public void invoke(String s) {
                                        changeGroupOwner(selectorActivity, id);
                                    }
                                });

                        return true;
                    }
                });
        baseActivity.startActivity(intent);
    }

    /**
     * Posts the ownership transfer on a plain thread while a non-cancellable progress dialog sits
     * on the selector activity. The UI step then reports success or failure through that dialog.
     */
    protected void changeGroupOwner(final Activity selectorActivity, final String id) {
        final ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
        progressDialog.setMessage(getString2(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            // Holds an Exception caught on the worker thread; the UI step reports failure when it
            // is set.
            protected Exception ex;

            @Override
            public void run() {
                try {
                    DataResult<String> dataResult = new DataResult<String>();
                    String url = String.format("odata/transferGroupOwner?$format=json");
                    JSONObject postData = new JSONObject();
                    postData.put("groupId", groupModel.getGroupId());
                    postData.put("newOwnerId", id);
                    JSONObject jsonObject = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, postData, null);
                    // The response's "transferGroupOwner" string initialises the DataResult. When
                    // isS() is true the group data is resynced; otherwise a CustomException
                    // carrying getM() is thrown and caught below.
                    dataResult.init(jsonObject.getString("transferGroupOwner"));
                    if (dataResult.isS()) {
                        ModuleApiManager.getContactApi().syncGroupData(groupModel.getGroupId());
                    } else {
                        throw new CustomException(dataResult.getM());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ex = e;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                // The result is handed to the UI thread because the progress dialog and finish
                // calls must run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            progressDialog.success(getString2(R.string.trasfer_success),
                                    new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            // After a successful transfer both the selector and
                                            // this screen are closed, since the current user is no
                                            // longer the owner.
                                            selectorActivity.finish();
                                            getActivity2().finish();
                                        }
                                    });
                        } else {
                            progressDialog.error(CustomException.formatMessage(ex, getString2(R.string.transfer_not_success)), null);
                        }
                    }
                });
            }
        }.start();
    }
}
