/*
 * Lists the enterprise versions fetched from the server and lets the user log in with the account
 * returned by getSimulateAccount for the chosen one. loadData fetches the versions on an IO thread
 * and adds one clickable row per version on the main thread. A click asks for confirmation, then
 * for the READ_PHONE_STATE permission, and calls simulateExperience only once the permission is
 * granted. That method logs in on a blocking LoginThread inside the IO stream. On the main thread
 * it then either opens the data sync screen and closes this one, or shows the failure in the
 * progress dialog.
 */
package com.quaviro.sled.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.http.AuthService;
import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.EnterpriseVersionModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.DataResultFlatMapJust;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.view.viewholder.EnterpriseVersionViewHolder;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class SimulateExperienceFragment extends CMBaseFragment {
    protected View backView;
    protected ViewGroup listView;
    /**
     * Switches between the loading and reload states; its reload button runs loadData again.
     */
    protected LoaderView loaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container at this point.
        return inflater.inflate(R.layout.simulate_experience_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadData dereferences listView and loaderView, so initViews must already have bound them
        // when this runs.
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        listView = (ViewGroup) findViewById(R.id.list_view);
        loaderView = (LoaderView) findViewById(R.id.loader_view);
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

        // Safe to press repeatedly, because loadData clears the existing rows before adding new
        // ones.
        loaderView.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    protected void loadData() {
        // Clearing first keeps a reload from appending a second copy of the rows from an earlier
        // load.
        listView.removeAllViews();
        loaderView.setStatus(LoaderView.Status.LOADING);
        // The network call runs on the IO scheduler and everything after observeOn runs on the
        // main thread, because onNext creates and adds views. The flatMap through
        // DataResultFlatMapJust is what hands onNext the plain version list.
        CommonService.Instance.enterpriseGetEptVersions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new DataResultFlatMapJust<List<EnterpriseVersionModel>>())
                .subscribe(new Observer<List<EnterpriseVersionModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error in the stream, including one raised in the flatMap step,
                        // leaves the screen in the reload state with no rows.
                        loaderView.setStatus(LoaderView.Status.RELOAD);
                    }

                    @Override
                    public void onNext(List<EnterpriseVersionModel> modelList) {
                        // One row is added per model, in list order. An empty list adds nothing,
                        // but the loader is still hidden below, which leaves a blank list.
                        for(EnterpriseVersionModel model : modelList) {
                            EnterpriseVersionViewHolder viewHolder = new EnterpriseVersionViewHolder(getContext());
                            listView.addView(viewHolder.itemView);
                            viewHolder.setModel(model);
                            // Each listener captures its own loop model, so a row always confirms
                            // and logs in for the version it displays.
                            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirmation text is the
                                    // activity_simulate_experience_message template with the
                                    // version name filled in. Only the ok callback continues to
                                    // the permission request.
                                    new CommonDialog(getActivity())
                                            .showCommonDialog(
                                                    getString2(R.string.reminder),
                                                    false,
                                                    StringUtil.format(getString2(R.string.activity_simulate_experience_message), model.getVersionName()),
                                                    UITools.getLocaleTextResource(R.string.ok),
                                                    new Method.Action1<String>() {
                                                        @Override
                                                        public void invoke(String select) {
                                                            // simulateExperience is reached only from the
                                                            // success callback, so no login starts unless
                                                            // READ_PHONE_STATE is granted.
                                                            new PermissionDetector(getActivity())
                                                                    .setSuccessCallback(new Method.Action() {
                                                                        @Override
                                                                        public void invoke() {
                                                                            simulateExperience(model);
                                                                        }
                                                                    })
                                                                    .requestEach(Manifest.permission.READ_PHONE_STATE);
                                                        }
                                                    },
                                                    null
                                            );
                                }
                            });
                        }
                        // Hidden only after every row has been added.
                        loaderView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows a non-cancellable progress dialog, then fetches an account and logs in with it. The
     * dialog stays up until the success or error callback below replaces its content.
     */
    protected void simulateExperience(EnterpriseVersionModel model) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.in_the_login));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // doOnEach sits before subscribeOn and observeOn, so its onNext runs on the IO thread.
        // This is why it can block on join without freezing the UI.
        AuthService.Instance.getSimulateAccount()
                .doOnEach(new Observer<DataResult<JsonObject>>() {
                    // Holds the login failure. The login thread writes it and the IO thread reads
                    // it after join, and join makes that write visible to the reader.
                    Exception loginException;

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult<JsonObject> dataResult) {
                        try {
                            // The account fields are read without checks. A missing account or
                            // password key throws, and the catch below turns that into the error
                            // dialog.
                            JsonObject accountInfo = dataResult.getR();
                            String userId = accountInfo.get("account").getAsString();
                            String password = accountInfo.get("password").getAsString();
                            LoginThread loginThread = new LoginThread(SimulateExperienceFragment.this.getActivity(),
                                    userId, password, true, Credentials.LoginMode.auto){
                                @Override
                                public void run() {
                                    // Catching here keeps an exception from super.run from ending
                                    // the thread silently. The exception is kept so the IO thread
                                    // can rethrow it.
                                    try {
                                        super.run();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        loginException = e;
                                    }finally {
                                        synchronized (this){
                                            notifyAll();
                                        }
                                    }
                                }

                                @Override
                                protected void onError(Throwable e, String errorMsg) {
                                    super.onError(e, errorMsg);
                                    // When LoginThread reports a failure through onError, its
                                    // message becomes the exception thrown after join.
                                    loginException = new Exception(errorMsg);
                                }
                            };
                            loginThread.start();
                            // Blocks until the login thread has ended. The result is then judged
                            // two ways: a recorded exception is rethrown, and a login that ended
                            // quietly but left the auth API logged out becomes a login_fail
                            // CustomException.
                            loginThread.join();
                            if(loginException != null){
                                throw loginException;
                            }else if(!ModuleApiManager.getAuthApi().isLogin()){
                                throw new CustomException(getString2(R.string.login_fail));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // RxJava routes an exception thrown from doOnEach's onNext to the
                            // downstream onError instead of onNext. The success branch below is
                            // therefore reached only after a confirmed login.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataResult<JsonObject> dataResult) {
                        // After the success message, the callback opens the sync screen for the
                        // user id that is now logged in. It then sets RESULT_OK and closes this
                        // screen, so the sync screen takes over.
                        progressDialog.success(getString2(R.string.activity_simulate_experience_login_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
                                Intent mainIntent = ModuleApiManager.getAuthApi().makeSyncDataActivityIntent(getActivity(), loginUserId);
                                SimulateExperienceFragment.this.startActivity(mainIntent);
                                SimulateExperienceFragment.this.setResult(Activity.RESULT_OK);
                                SimulateExperienceFragment.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error text is built by CustomException.formatMessage from the thrown
                        // error (usually the RuntimeException wrapping the login failure), with
                        // the login_fail text passed as the second argument.
                        progressDialog.error(CustomException.formatMessage(e, getString2(R.string.login_fail)), null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
