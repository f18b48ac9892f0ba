/*
 * Pulls service account data from the server and mirrors it into the local account table, keeping
 * any matching chat conversation's mute, pin and category flags in step. A full sync runs
 * updateAccountDataWithoutLock inside one database transaction. It first marks every stored
 * account unfollowed and deleted, then re-saves each enabled, undeleted entry from the response,
 * then purges the rows still flagged deleted. Callers choose whether to hold ContactApi.SYNC_LOCK,
 * while the single-account syncAccountData(String) always holds it. When an account's icon
 * changes, its cached avatar is dropped before the new row is saved.
 */
package com.quaviro.sled.module;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DAccountModel_Table;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.google.gson.Gson;
import com.google.gson.extension.GsonFactory;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Update;

import java.lang.reflect.Modifier;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactAccountSync {
    /**
     * With storageLock true the whole sync holds ContactApi.SYNC_LOCK, the same monitor the
     * single-account sync uses; pass false only when the caller already holds that lock or needs
     * none.
     */
    public static void syncAccountData(boolean storageLock, ContactApi.DataSyncListener stepListener)throws Throwable {
        if(storageLock) {
            synchronized (ContactApi.SYNC_LOCK) {
                syncAccountDataWithoutLock(stepListener);
            }
        }else{
            syncAccountDataWithoutLock(stepListener);
        }
    }

    /**
     * 同步订阅号数据
     *
     * @throws Throwable
     */
    public static void syncAccountDataWithoutLock(ContactApi.DataSyncListener stepListener) throws Throwable {
        try{
            // A null listener is swapped for a fresh one so the progress callbacks in
            // updateAccountDataWithoutLock never need a null check.
            if (stepListener == null) {
                stepListener = new ContactApi.DataSyncListener();
            }

            IAuthApi authApi = ModuleApiManager.getAuthApi();
            if (authApi.getLoginInfo() == null)
            {
                throw new CustomException("login cancel");
            }
            // The user id is captured before the network call so a logout or account switch during
            // the request can be detected afterwards.
            String userId = authApi.getLoginInfo().getUserId();

            updateAccountData(false, stepListener);
            // The stored data has already been written by this point; this check only reports the
            // sync as cancelled when the login changed meanwhile.
            if (authApi.getLoginInfo() == null || !authApi.getLoginInfo().getUserId().equals(userId))
            {
                throw new CustomException("login cancel");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new CustomException("同步服务号失败！");
        }
    }

    /**
     * Fetches one account with a POST, unwraps the "getServiceNo" field into a DataResult, throws
     * its message when not successful, and otherwise saves and returns the parsed model, all while
     * holding SYNC_LOCK.
     */
    public static DAccountModel syncAccountData(String accountId) throws Exception {
        synchronized (ContactApi.SYNC_LOCK) {
            JSONObject data = new JSONObject();
            data.put("terminalType", 1);
            data.put("accountId", accountId);
            JSONObject json = HttpRequestClient.doRequest("odata/getServiceNo?$format=json", HttpRequest.HttpType.POST, data, null);
            DataResult<JSONObject> result = new DataResult<>(json.getString("getServiceNo"));
            if (!result.isS()) {
                throw new CustomException(result.getM());
            }
            JSONObject r = result.getR();
            // Final and static fields are excluded so constants declared on DAccountModel are
            // never filled from JSON.
            Gson gson = GsonFactory.createGsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC).create();
            DAccountModel account = gson.fromJson(r.toString(), DAccountModel.class);
            String oldIcon = null;
            DAccountModel storedAccount = DAccountModel.getById(account.getAccountId());
            if (storedAccount != null) {
                oldIcon = storedAccount.getIcon();
            }
            // The cached avatar is evicted only when the old and new icons differ ignoring case.
            // For an account seen for the first time oldIcon is null, so the outcome depends on
            // how StringUtil compares null with the new icon.
            if (!StringUtil.isEqualsNoCaseEmptyOrNull(oldIcon, account.getIcon()))
            {
                ContactAvatarManager.getInstance().remove(DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, account.getAccountId());
            }
            saveAccount(account);
            return account;
        }
    }

    public static void updateAccountData(boolean storageLock, ContactApi.DataSyncListener stepListener)throws Throwable {
        if(storageLock) {
            synchronized (ContactApi.SYNC_LOCK) {
                updateAccountDataWithoutLock(stepListener);
            }
        }else{
            updateAccountDataWithoutLock(stepListener);
        }
    }

    public static void updateAccountDataWithoutLock(ContactApi.DataSyncListener stepListener) throws Throwable {
        LogPrint.error("CONTACT_SYNC_TAG", "UPDATE_ACCOUNT");

        // time is reused later to measure the database phase, so HTTP_TIME and DB_TIME are
        // separate durations.
        long time = System.currentTimeMillis();

        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_BEGIN:" + System.currentTimeMillis());

        JSONObject data = new JSONObject();
        data.put("terminalType", 1);
        JSONObject result = HttpRequestClient.doRequest("odata/getServiceNos?$format=json", HttpRequest.HttpType.GET, data, null);
        long time2 = System.currentTimeMillis();
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_END:" + System.currentTimeMillis());
        LogPrint.error("CONTACT_SYNC_TAG", "HTTP_TIME:" + (time2 - time));

        DataResult<JSONArray> r = new DataResult<>(result.getString("getServiceNos"));
        JSONArray jData = r.getR();
        try {
            // If anything throws before setTransactionSuccessful, the endTransaction in finally
            // rolls back the whole batch, including the bulk mark below.
            ActiveAndroid.beginTransaction();
            time = System.currentTimeMillis();
            int index = 0;
            // total counts every returned entry, including skipped ones. With 10 entries of which
            // 2 are disabled, the last progress reported is Util.getProgress(8, 10).
            int total = jData.length();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_BEGIN:" + System.currentTimeMillis());
            Gson gson = GsonFactory.createGsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC).create();
            // Mark every account as unfollowed and deleted; accounts still returned by the server are saved again below
            new Update<>(DAccountModel.class)
                    .set(DAccountModel_Table.isFollow.eq(false), DAccountModel_Table.isDeleted.eq(true))
                    .execute();
            // Each entry is compared against the stored row for icon changes before it is parsed
            // into a fresh model.
            for (int i = 0, size = jData.length(); i < size; i++) {
                JSONObject rd = jData.getJSONObject(i);

                String id = rd.getString("accountId");
                DAccountModel storedAccount = DAccountModel.getById(id);
                String oldIcon = null;
                if (storedAccount != null) {
                    oldIcon = storedAccount.getIcon();
                }
                DAccountModel follow = gson.fromJson(rd.toString(), DAccountModel.class);
                if(!StringUtil.isEqualsNoCaseEmptyOrNull(oldIcon, follow.getIcon()))
                {
                    ContactAvatarManager.getInstance().remove(DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, follow.getAccountId());
                }
                // Saving an entry whose isDeleted is false rewrites its row with that flag
                // cleared, so the purge below keeps it.
                if(!follow.isDeleted() && follow.isEnabled()){
                    saveAccount(follow);
                    index++;
                    stepListener.onChanged(StringUtil.format(UITools.getLocaleTextResource(R.string.being_sync_account_data), Util.getProgress(index, total)));
                }else{
                    follow.delete();
                }
            }

            // Removes rows marked at the start that were not re-saved, i.e. accounts the server no
            // longer returned.
            new Delete().from(DAccountModel.class).where(DAccountModel_Table.isDeleted.eq(true)).execute();
            // The cleanup is posted to the UI thread 1.5 seconds later and runs outside this
            // transaction.
            BaseApplication.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteUnableAccount();
                }
            }, 1500);
            ActiveAndroid.setTransactionSuccessful();
            Model.notifyDChange(DAccountModel.class);
            long time2db = System.currentTimeMillis();
            LogPrint.error("CONTACT_SYNC_TAG", "DB_END:" + System.currentTimeMillis());
            LogPrint.error("CONTACT_SYNC_TAG", "DB_TIME:" + (time2db - time));
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private static void deleteUnableAccount(){
        try{
            IAuthApi authApi = ModuleApiManager.getAuthApi();
            if(!authApi.isLogin()){
                return ;
            }
            List<DChatConversationModel> lastChatConversationModels = ChatConversationManager.getInstance().copy2();
            if(lastChatConversationModels != null && !lastChatConversationModels.isEmpty()){
                return ;
            }
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    /**
     * Writes the account, then, only if a conversation with the same id exists, copies the
     * no-disturb flag to no-notify and the sticky flag to forced top. The category becomes
     * "subscription" for accounts that are neither followed nor system accounts, and is cleared
     * otherwise.
     */
    protected static void saveAccount(DAccountModel accountModel) {
        accountModel.save();
        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(accountModel.getAccountId());
        if (chatConversationModel != null) {
            chatConversationModel.setNoNotify(accountModel.isNoDisturbing());
            chatConversationModel.setForcedTop(accountModel.isSticky());
            if(!accountModel.isFollow() && !accountModel.isSystem()) {
                chatConversationModel.setCategoryId("subscription");
            }else{
                chatConversationModel.setCategoryId(null);
            }
            chatConversationModel.save();
        }
    }
}
