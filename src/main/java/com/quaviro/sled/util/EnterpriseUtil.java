package com.quaviro.sled.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.DUserOrgRelationModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.raizlabs.android.dbflow.sql.language.Delete;

/**
 * 企业切换工具
 */
public class EnterpriseUtil {
    /**
     * Switches the local data to enterprise eCode: keeps only the logged-in user's row, drops the
     * cached groups, organizations, relations, accounts and services, then resolves the disk URL
     * again.
     */
    public static void changeEnterprise(String eCode, String eName) {
        LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
        // When this is null, no DUserModel row is updated or deleted; only the shared tables below
        // are cleared.
        DUserModel userModel = loginInfo.reloadUserModel();

        ActiveAndroid.beginTransaction();
        try {
            ModuleApiManager.getContactApi().resetHasBaseDataFlag(loginInfo.getUserId());
            if (userModel != null) {
                userModel.setECode(eCode);
                userModel.setEName(eName);
                userModel.setLastUpdatedDate(null);
                userModel.save();
                // Every other user row is deleted, so the logged-in user is the only one left
                // after the switch.
                new Delete().from(DUserModel.class).where(DUserModel_Table.userId.notEq(userModel.getUserId())).execute();
            }
            new Delete().from(DGroupModel.class).where().execute();
            new Delete().from(DGroupUserRelationModel.class).where().execute();
            new Delete().from(DOrganizationModel.class).where().execute();
            new Delete().from(DUserOrgRelationModel.class).where().execute();
            new Delete().from(DAccountModel.class).where().execute();
            ServiceModel.clear();
            // Prefs are written only if every delete above succeeded. They are not part of the
            // database transaction, so they are not rolled back with it.
            ActiveAndroid.setTransactionSuccessful();
            SharedPrefManager.getInstance(BaseApplication.Instance).saveECode(eCode);
            SharedPrefManager.getInstance(BaseApplication.Instance).saveEName(eName);
        } finally {
            ActiveAndroid.endTransaction();
        }
        // Runs after endTransaction, so the lookup sees the committed eCode on the user row.
        reloadDiskUrl();
    }

    /**
     * Queues the notice dialog, switches the enterprise, then logs out. The dialog is passed as a
     * factory, so it is built with whatever Context showLoginAlertDialog supplies.
     */
    public static void changeEnterpriseAndLogout(String eCode, String eName) {
        String message;
        if (TextUtils.isEmpty(eName))
            message = UITools.getLocaleTextResource(R.string.enterprise_changed_and_login_again);
        else
            message = UITools.getLocaleTextResource(R.string.enterprise_changed_and_login_again2).replace("%s", eName);
        ModuleApiManager.getAuthApi().showLoginAlertDialog(new Method.Func1<Context, Dialog>() {
            @Override
            public AlertDialog invoke(Context context) {
                return new AlertDialog.Builder(context).setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle(UITools.getLocaleTextResource(R.string.reminder)).setMessage(message).create();
            }
        });
        // The switch runs before logout, while the login info still names the current user.
        changeEnterprise(eCode, eName);
        ModuleApiManager.getAuthApi().logout();
    }

    /**
     * 重新获取当前用户企业的DiskUrl
     */
    public static void reloadDiskUrl() {
        // Reset to the original URL first, so an earlier enterprise's URL never survives when
        // neither source below supplies one.
        ATCompileUtil.DISK_URL = ATCompileUtil.ORIGINAL_DISK_URL;
        ServerConfigModel serverConfigModel = ServerConfigManager.getServerConfigModel();
        if (serverConfigModel != null) {
            // The server config URL overrides the original; the enterprise's own disk URL below
            // overrides both.
            ATCompileUtil.setDiskUrl(serverConfigModel.getDiskUri());
        }
        if (ModuleApiManager.getAuthApi().isLogin()) {
            DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            if (self != null) {
                String eCode = self.getECode();
                DEnterpriseModel model = DEnterpriseModel.getEnterpriseByECode(eCode);
                if (model != null && !TextUtils.isEmpty(model.getDiskServiceUrl())) {
                    ATCompileUtil.setDiskUrl(model.getDiskServiceUrl());
                    // The SDK is re-initialised and the broadcast sent only when the enterprise
                    // URL is applied, never on the server-config path alone.
                    DiskSdkClient.getInstance().initSdkService();
                    LogPrint.debug("changed disk url:" + ATCompileUtil.DISK_URL);
                    {
                        Intent intent = new Intent(CommonStatic.ACTION_DISK_URL_CHANGED);
                        BaseApplication.Instance.sendLocalBroadcast(intent);
                    }
                }
            }
        }
    }
}
