/*
 * Builds a debug settings screen: it inflates a layout, looks up its rows and switches in
 * initViews, and wires their actions in initListeners. The listeners use fields that initViews
 * assigns, so initViews must run first. Each switch starts from a flag stored in
 * SharedPrefManager. Toggling it saves the new value, then starts, stops or rebuilds the matching
 * subsystem: the logcat saver, the block monitor, the global OkHttp client and the module
 * services. Other rows open screens through ModuleApiManager, send broadcasts, overwrite stored
 * tokens or start a background stress test that sends thousands of messages to one chosen contact.
 * The static changePasswordLogin puts a password-login screen behind a code prompt and remembers a
 * correct entry in ACache.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.LinkBlockCanary;
import com.quaviro.sled.LogcatFileSaverImpl;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.service.RecordLocationService;
import com.quaviro.sled.service.action.StartWeMeetActionInvoker;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.ACache;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.utils.ServiceLoaderHelper;
import com.fatangare.logcatviewer.utils.LogcatViewer;
import com.prateekj.snooper.networksnooper.activity.HttpCallListActivity;

/**
 * The View fields are filled once in initViews. The SwitchView1 fields mirror persisted flags and
 * write them back when toggled.
 */
public class DebugMainFragment extends CMBaseFragment {
    protected View backView;
    protected View exportedDataLayout;
    protected View gotoHttpRecordListLayout;
    protected View loginRecordLayout;
    protected View versionLayout;
    protected View changeServerConfigLayout;
    protected View passwordLoginLayout;
    protected View openLogcatLayout;
    protected SwitchView1 logcatEnableView;
    protected SwitchView1 blockCanaryEnableView;
    protected SwitchView1 ignoreCerVerificationEnableView;
    protected SwitchView1 httpRecordEnableView;
    protected View sendLargeMessageLayout;
    protected View developerLayout;
    protected TextView versionTextView;
    protected TextView recordLocationTextView;
    protected View tencentMeetingLogLayout;
    protected SwitchView1 errorServerConfigView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent returns the layout root unattached, so the root's XML
        // layout params are not resolved against the container.
        return inflater.inflate(R.layout.debug_main_fragment,null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        versionLayout = findViewById(R.id.version_layout);
        versionTextView = findViewById(R.id.version_text_view);
        changeServerConfigLayout = findViewById(R.id.change_server_config_layout);
        passwordLoginLayout = findViewById(R.id.password_login_layout);
        logcatEnableView = findViewById(R.id.logcat_enable_view);
        blockCanaryEnableView = findViewById(R.id.block_canary_enable_view);
        ignoreCerVerificationEnableView = findViewById(R.id.ignore_cer_verification_enable_view);
        httpRecordEnableView = findViewById(R.id.http_record_enable_view);
        // setChecked only restores the shown state from the stored flags. The start, stop and
        // reset side effects live in the listeners attached in initListeners.
        logcatEnableView.setChecked(SharedPrefManager.isLogcatRecordEnable(BaseApplication.Instance));
        blockCanaryEnableView.setChecked(SharedPrefManager.isBlockCanaryEnable(BaseApplication.Instance));
        ignoreCerVerificationEnableView.setChecked(SharedPrefManager.isIgnoreCerVerificationEnable(BaseApplication.Instance));
        httpRecordEnableView.setChecked(SharedPrefManager.isHttpRecordEnable(BaseApplication.Instance));
        gotoHttpRecordListLayout = findViewById(R.id.goto_http_record_list_layout);
        openLogcatLayout = findViewById(R.id.open_logcat_layout);
        sendLargeMessageLayout = findViewById(R.id.send_large_message_layout);
        developerLayout = findViewById(R.id.developer_layout);
        loginRecordLayout = findViewById(R.id.login_record_layout);
        recordLocationTextView = findViewById(R.id.record_location_text_view);
        exportedDataLayout = findViewById(R.id.exported_data_layout);
        tencentMeetingLogLayout = findViewById(R.id.tencent_meeting_log_layout);
        errorServerConfigView = findViewById(R.id.error_server_config_view);
        // This flag is read through the SharedPrefManager instance, unlike the static getters used
        // for the other switches above.
        errorServerConfigView.setChecked(SharedPrefManager.getInstance(BaseApplication.Instance).isErrorServerConfigDebugMode());

        // For example, a versionName of 3.4.1 is shown as V3.4.1.
        versionTextView.setText("V"+ AppGlobal.versionName);
        // Needs recordLocationTextView, which is assigned above, because the registration it makes
        // can update that view.
        initRecordLocationView();
        // Needs tencentMeetingLogLayout, which is assigned above, because that method either shows
        // the row or hides it.
        initTencentMeeting();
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

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings module supplies the About screen intent, so this fragment does not
                // reference that activity class directly.
                Intent intent = ModuleApiManager.getSettingApi().getAboutActivityIntent(getActivity2());
                startActivity(intent);
            }
        });

        changeServerConfigLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands a built-in command string to the discovery module. Any exception is only
                // printed, so a failing handler leaves the tap with no visible effect.
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(getActivity2(), "[OpenBuiltIn] \n key=ServerConfigSetting", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        passwordLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugMainFragment.changePasswordLogin(getActivity2());
            }
        });

        // The flag is saved before the singleton saver is started or stopped, so the stored value
        // and the running state change together.
        logcatEnableView.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View view, boolean checked) {
                SharedPrefManager.setLogcatRecordEnable(BaseApplication.Instance, checked);
                if(checked)
                    LogcatFileSaverImpl.getInstance(BaseApplication.Instance).start();
                else
                    LogcatFileSaverImpl.getInstance(BaseApplication.Instance).stop();
            }
        });

        // Same pattern as the logcat switch: persist the flag, then start or stop the
        // LinkBlockCanary singleton.
        blockCanaryEnableView.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View view, boolean checked) {
                SharedPrefManager.setBlockCanaryEnable(BaseApplication.Instance, checked);
                if(checked)
                    LinkBlockCanary.getInstance().start();
                else
                    LinkBlockCanary.getInstance().stop();
            }
        });

        // The flag is saved before the global OkHttp client is reset and module services are
        // switched, so anything they rebuild reads the new value.
        ignoreCerVerificationEnableView.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View view, boolean checked) {
                SharedPrefManager.setIgnoreCerVerificationEnable(BaseApplication.Instance, checked);
                CMOkHttpClientFactory.resetGlobalOkHttpClient();
                ServerConfigManager.changeModuleServices();
            }
        });

        // Uses the same save, reset and switch order as the certificate switch, so the rebuilt
        // client picks up the new recording flag.
        httpRecordEnableView.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View view, boolean checked) {
                SharedPrefManager.setHttpRecordEnable(BaseApplication.Instance, checked);
                CMOkHttpClientFactory.resetGlobalOkHttpClient();
                ServerConfigManager.changeModuleServices();
            }
        });

        gotoHttpRecordListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the snooper library's list of recorded HTTP calls.
                Intent intent = new Intent(getActivity2(), HttpCallListActivity.class);
                startActivity(intent);
            }
        });

        openLogcatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogcatViewer.showLogcatLoggerView(getActivity2());
            }
        });

        sendLargeMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLargeMessageHandle();
            }
        });

        developerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same discovery-module call as the server-config row, but on getContext() and
                    // catching Throwable, so errors as well as exceptions are only printed.
                    ModuleApiManager.getDiscoveryApi().invoke(getContext(), "[OpenBuiltIn]\nkey=WeexDeveloper", null);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });

        loginRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), LoginRecordListFragment.class);
                startActivity(intent);
            }
        });

        exportedDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The implicit action is limited to this app's package by setPackage, so only
                // receivers inside the app get it. Extra "f" carries the target path: the external
                // storage root, then FILE_ROOT_DIRECTORY, then data.zip.
                Intent intent = new Intent("com.quaviro.sled.data_export");
                intent.setPackage(BaseApplication.Instance.getPackageName());
                intent.putExtra("f", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                        ATCompileUtil.ATGlobal.FILE_ROOT_DIRECTORY +
                        "/data.zip");
                BaseApplication.Instance.sendBroadcast(intent);
                // sendBroadcast returns before any receiver runs, so this "exporting" toast shows
                // at once, not when the export ends.
                BaseApplication.Instance.postToast("正在导出...", Toast.LENGTH_SHORT);
            }
        });

        findViewById(R.id.disable_access_token).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the stored access token, replaces it with a fixed value, then reads it
                // back and shows it again so the change can be seen.
                Toast.makeText(getContext(), "AT:" +  SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token,
                        Toast.LENGTH_SHORT).show();
                SharedPrefManager.getInstance(BaseApplication.Instance).saveAccessToken("123456", 0);
                Toast.makeText(getContext(), "AT:" +  SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token,
                        Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.disable_refresh_token).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the access-token row, applied to the stored refresh token.
                Toast.makeText(getContext(), "RT:" +  SharedPrefManager.getInstance(BaseApplication.Instance).getRefreshToken().token,
                        Toast.LENGTH_SHORT).show();
                SharedPrefManager.getInstance(BaseApplication.Instance).saveRefreshToken("123456", 0);
                Toast.makeText(getContext(), "RT:" +  SharedPrefManager.getInstance(BaseApplication.Instance).getRefreshToken().token,
                        Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.display_float_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requests READ_CALL_LOG through PermissionDetector. Both callbacks only write an
                // empty debug log line.
                new PermissionDetector(getActivity2())
                        .setSuccessCallback(new Method.Action() {
                            @Override
                            public void invoke() {
                                LogPrint.debug("");
                            }
                        })
                        .setFailCallback(new Method.Action() {
                            @Override
                            public void invoke() {
                                LogPrint.debug("");
                            }
                        })
                        .requestEach(Manifest.permission.READ_CALL_LOG);

                // Runs right after the request is issued, not from a callback, so the logged-in
                // user's card is shown whatever the permission result.
                ModuleApiManager.getContactApi().showUserCardView(getActivity2(), ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
            }
        });
        errorServerConfigView.setOnCheckedChangedListener(new SwitchView1.OnCheckedChangedListener() {
            @Override
            public void onChanged(View view, boolean checked) {
                try{
                    // Saves the flag, then calls trySetAutoCompile and changeModuleServices in
                    // that order. Any Throwable is printed and swallowed, and the switch keeps its
                    // new state even if a later step failed.
                    SharedPrefManager.getInstance(BaseApplication.Instance).setErrorServerConfigDebugMode(checked);
                    ServerConfigManager.trySetAutoCompile();
                    ServerConfigManager.changeModuleServices();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs a logged-in user. It opens the contact module's single-selection screen. When a
     * contact is picked, it shows a confirm dialog and closes the selector. Confirming calls
     * sendLargeMessage with that contact.
     */
    protected void sendLargeMessageHandle(){
        if(!ModuleApiManager.getAuthApi().isLogin()){
            // When not logged in, it shows a "not logged in" toast and never opens the selector.
            BaseApplication.Instance.postToast("未登录", Toast.LENGTH_SHORT);
            return;
        }
        IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
        Intent intent = ModuleApiManager.getContactApi().makeContact2SingleSelectorIntent(getContext(), selectorParamContext, new IContactApi.OnSingleSelectedListener() {
            @Override
            public boolean onSelected(final Activity selectorActivity, final SelectorModel selectorModel) {
                // The dialog is built on the fragment's own activity, not on selectorActivity, so
                // it stays open after the selector is finished below.
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(getActivity2())
                                .setTitle("提示")
                                .setMessage(String.format("确定发送给%s吗？", selectorModel.getName()))
                                .setPositiveButton(getString2(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Starts the send before dismissing.
                                                // sendLargeMessage shows its own progress dialog and
                                                // then returns at once, because the work runs on a
                                                // new thread.
                                                sendLargeMessage(selectorModel);
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(getString2(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                dialog.dismiss();
                                            }
                                        });

                AlertDialog alertDlg = builder.create();
                alertDlg.show();
                selectorActivity.finish();
                return true;
            }
        });
        getActivity2().startActivity(intent);
    }

    /**
     * Records the start time and shows a progress dialog that cannot be cancelled. It then starts
     * a thread that sends up to maxCount text messages to the chosen contact. The loop stops at
     * the first Throwable. The outcome and the elapsed time are reported back on the UI thread.
     */
    protected void sendLargeMessage(final SelectorModel selectorModel){
        final long startTime = System.currentTimeMillis();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在发送测试数据...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        new Thread(){
            // Set on the worker thread when a send fails and read later in the UI runnable. Null
            // there means all iterations finished.
            Throwable ex;
            
            @Override
            public void run() {
                super.run();
                long lastShowProgressTime = 0;
                // With the 10 ms sleep after each send, a full run of 10000 messages takes at
                // least 100 seconds, before counting the send time itself.
                long maxCount = 10000;
                for(int i = 0;i<maxCount;i++){
                    try {
                        long timeNow = System.currentTimeMillis();
                        // lastShowProgressTime starts at 0, so i = 0 always updates the text.
                        // After that, updates come at most every 500 ms, which is about one every
                        // 50 iterations given the 10 ms sleep.
                        if(timeNow - lastShowProgressTime > 500){
                            progressDialog.setMessage("正在发送测试数据:"+i);
                            lastShowProgressTime = timeNow;
                        }
                        // Each message gets text "测试" plus the loop index, from 测试0 up to 测试9999.
                        // The selected contact's ECode, id, name and talk type address it.
                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(selectorModel.getECode(), selectorModel.getId(), selectorModel.getName(), selectorModel.getTalkWithType(), 1, "测试"+i).toDModel();
                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity, null, null);
                        SystemClock.sleep(10);
                    } catch (Throwable e) {
                        ex = e;
                        e.printStackTrace();
                        break;
                    }
                }
                // Both the broadcast and the dialog result are handled on the UI thread. Seconds
                // are truncated by integer division, so 100900 ms is reported as 100.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int second = (int) ((System.currentTimeMillis() - startTime) / 1000);
                        Intent intent = new Intent(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE);
                        // A local message-center update broadcast is sent whether the run
                        // succeeded or failed, so listeners see the messages saved before a
                        // failure.
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                        if(ex == null) {
                            LogPrint.error(String.format("执行完毕", second));
                            progressDialog.success(String.format("执行完毕,耗时%s秒", second), null);
                        }else {
                            LogPrint.error(String.format("执行失败,耗时%s秒", second));
                            progressDialog.error(String.format("执行失败,耗时%s秒", second), null);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Unregisters the receiver and then registers it again for RECORD_LOCATION_CHANGED_ACTION. The
     * text view starts empty until the first broadcast arrives.
     */
    protected void initRecordLocationView(){
        unregisterReceiver(onRecordLocationChangedReceiver);
        registerReceiver(onRecordLocationChangedReceiver, new IntentFilter("RECORD_LOCATION_CHANGED_ACTION"));
        recordLocationTextView.setText(null);
    }

    /**
     * Ignores broadcasts once the host activity is finishing. Otherwise it shows the current time
     * in milliseconds and RecordLocationService's last fix, longitude first, as
     * millis,(longitude,latitude).
     */
    protected BroadcastReceiver onRecordLocationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getActivity2().isFinishing())
                return;
            recordLocationTextView.setText(String.format("%s,(%s,%s)", System.currentTimeMillis(), RecordLocationService.lastLongitude, RecordLocationService.lastLatitude));
        }
    };


    /**
     * Static, so any Context can call it. If ACache holds "1" under ChangePasswordLogin, the
     * password screen opens at once. If not, an edit dialog asks for a code. A matching entry
     * stores "1" under that key, so later calls skip the prompt.
     */
    public static void changePasswordLogin(final Context context){
        final ACache aCache = ACache.get(context);

        if("1".equals(aCache.getAsString("ChangePasswordLogin"))){
            Intent intent = new Intent(context , ModuleApiManager.getAuthApi().getUserPwdActivityCls());
            context.startActivity(intent);
        }else{

            final String pwd = "<VERIFICATION_CODE>";
            // The click listener is created before the dialog and its EditText exist. The holder
            // lets the listener read the EditText only when a button is pressed.
            final OObject<EditText> editTextO = new OObject<>();
            final CommonDialog2.Builder dialogBuilder = new CommonDialog2.Builder(context);
            dialogBuilder.isEdit(true);
            dialogBuilder.setTitle("提示");
            dialogBuilder.setMessage("请输入校验码");
            dialogBuilder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {

                @Override
                public void onClick(DialogInterface dialog, View layout, int which) {
                    // The entered text is checked against pwd with
                    // StringUtil.isEqualsNoCaseEmptyOrNull. On a mismatch it shows a toast and
                    // returns without saving anything.
                    if(!StringUtil.isEqualsNoCaseEmptyOrNull(pwd, editTextO.get().getText().toString())){
                        CMBaseApplication.Instance.postToast("校验码不对，请联系管理员", Toast.LENGTH_SHORT);
                        return;
                    }

                    aCache.put("ChangePasswordLogin", "1");
                    Intent intent = new Intent(context , ModuleApiManager.getAuthApi().getUserPwdActivityCls());
                    context.startActivity(intent);
                }
            });
            CommonDialog2 dialog = dialogBuilder.create();
            // The EditText can only be looked up after create() builds the dialog's views. It is
            // stored in the holder before show(), so a click can always reach it.
            EditText editText = (EditText) dialog.findViewById(R.id.edit_text);
            editTextO.set(editText);
            dialog.show();
        }
    }

    /**
     * Loads the startup implementation through ServiceLoaderHelper. If loading and wiring succeed,
     * the log-export row is shown and a tap exports the log into the current activity. Any
     * Throwable hides the row.
     */
    protected void initTencentMeeting(){
        try {
            StartWeMeetActionInvoker.ITencentMeetingStartup tencentMeetingStartup = ServiceLoaderHelper.load(StartWeMeetActionInvoker.ITencentMeetingStartup.class);
            tencentMeetingLogLayout.setVisibility(View.VISIBLE);
            tencentMeetingLogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tencentMeetingStartup.exportLog(getActivity());
                }
            });

        } catch (Throwable e) {
            tencentMeetingLogLayout.setVisibility(View.GONE);
        }
    }
}
