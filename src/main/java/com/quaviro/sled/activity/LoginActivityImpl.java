/*
 * Drives what happens after a login attempt: a successful login goes either to the
 * create-or-join-company screen or, through startNewActivity, to the main screen or the first-time
 * data sync screen, and a failed or cancelled face login tears the login state down. The static
 * LoginActivity.isLoading flag is shared state: onLoginSuccess and startNewActivity act only while
 * it is true, and every path that ends a login sets it back to false. The cancel and error paths
 * run on the UI thread, and onFaceLoginError reuses onFaceLoginCancel for the logout and
 * LoginThread.cancel steps.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class LoginActivityImpl implements ILoginActivity{

    @Override
    public void syncData(String userId) {
        // Runs the contact sync on an IO thread and keeps no subscription; a failure is only
        // printed, so the login flow never waits for the sync or learns its result.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    // 同步组织架构
                    ModuleApiManager.getContactApi().syncData();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void goMainActivity(Context context) {
        Intent intent = ModuleApiManager.getLauncherApi().makeMainActivityIntent(context);
        context.startActivity(intent);
    }

    @Override
    public void startNewActivity(Activity context, String userId) {
        // A finishing or destroyed activity cannot start or finish screens, so the whole hand-off
        // is skipped.
        if (context == null || context.isFinishing() || context.isDestroyed())
            return;
        SharedPrefManager.getInstance(CMBaseApplication.Instance).setIsApnsForceLogin(true);

        boolean hasBaseData = AuthManager.hasBaseData(userId);

        // Only the first call while a login is pending goes on; the flag is cleared at the end of
        // this block, so a repeated success callback does nothing.
        if (LoginActivity.isLoading) {// 保持登陆状态
            if (hasBaseData) {
                syncData(userId);

                String eCode = SharedPrefManager.getInstance(CMBaseApplication.Instance)
                        .getECode();
                DEnterpriseModel enterprise =  DEnterpriseModel.getEnterpriseByECode(eCode);
                // The individual UI config is loaded only when the enterprise for the stored code
                // has one and the UI-changed flag is set for the logged-in user; otherwise the
                // standard config is loaded.
                if((enterprise!=null && enterprise.getIndiviConfig() != null)
                        &&SharedPrefManager.getInstance(BaseApplication.Instance).getEnterpriseUIHasChange(
                        context,ModuleApiManager.getAuthApi().getLoginInfo().getUserId())){
                    // 清除已经更新的标记
                    SharedPrefManager.getInstance(BaseApplication.Instance)
                            .setEnterpriseUIHasChange(context, false,
                                    ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                    // 提示用户企业UI风格已经更新
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.update_ui_config),
                            Toast.LENGTH_LONG);
                    XmlConfig.tryLoadIndiviConfig();

                    // 当变化为个性化UI的时候，需要更新最后一次版本号，防止下一次出现升级弹窗
                    SharedPrefManager.getInstance(context).setLastAppVersion(userId,
                            AppGlobal.versionCode);
                }else{
                    XmlConfig.tryLoadConfig();
                }
                goMainActivity(context);
                // Finishing after the start takes the login screen off the back stack.
                context.finish();

            } else {
                // 用户从来没有登陆过
                Intent intent = new Intent(context, SyncDataActivity.class);
                intent.putExtra("userId", userId);
                // Request code 11 identifies this launch when the sync screen returns its result
                // to this activity.
                context.startActivityForResult(intent, 11);
            }

            LoginActivity.isLoading = false;
            // 发送同步事件
            BaseApplication.Instance.sendLocalBroadcast(new Intent());
        }

    }

    @Override
    public void onLoginSuccess(Activity activity, DUserModel userModel) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        if(!LoginActivity.isLoading)
            return;

        // Users whose enterprise code is the literal "sole.com" go to the create-or-join-company
        // screen instead of the main flow; here the login activity is not finished, and only the
        // pending-login state is reset.
        if("sole.com".equals(userModel.getECode())) {
            Intent intent = ModuleApiManager.getContactApi().makeCreateOrJoinCompanyFragmentIntent(activity);
            intent.putExtra("title", UITools.getLocaleTextResource(R.string.welcome_to_use));
            activity.startActivity(intent);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginActivity.isLoading = false;
                    LoginThread.cancel();
                }
            });
        }else{
            String userId = userModel.getUserId();
            // 登录成功
            startNewActivity(activity,userId);
        }
    }

    @Override
    public void onFaceLoginError(final Activity activity, final Throwable e, final boolean isFinishActivity, final boolean isToast) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The exception's own message is the fallback text passed to
                // CustomException.formatMessage.
                String msg = CustomException.formatMessage(e, e.getMessage());
                if(isToast){
                    CMBaseApplication.Instance.postTopToast(msg, Toast.LENGTH_LONG);
                }

                // This already runs on the UI thread, so the runOnUiThread call inside
                // onFaceLoginCancel runs at once: the logout happens, and with isFinishActivity
                // the activity is finished before the next line, which makes finishActivity a
                // no-op, so only the fade-out transition still applies.
                onFaceLoginCancel(activity,isFinishActivity);
                if(isFinishActivity){
                    finishActivity(activity);
                    activity.overridePendingTransition(0, R.anim.fade_out);
                }
            }
        });
   }

    private void finishActivity(Activity activity){
        // The guard lets this be called after the activity has begun finishing without calling
        // finish a second time.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        activity.finish();
    }

    @Override
    public void onFaceLoginCancel(final Activity activity, final boolean isFinishActivity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logging out, clearing the cached login info and cancelling LoginThread together
                // reset the login, so a new attempt starts from scratch.
                ModuleApiManager.getAuthApi().logout();
                AuthManager.setLoginInfo(null);
                LoginActivity.isLoading = false;
                LoginThread.cancel();
                if (isFinishActivity) {
                    finishActivity(activity);
                }
            }
        });
    }
}
