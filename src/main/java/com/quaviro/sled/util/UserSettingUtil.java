/*
 * Reads and writes per-user settings kept in UserSettingModel as string values keyed by a data
 * type and a data key, and pushes changes to the server and pulls them back. Boolean settings are
 * stored as "1" or "0", and each getter supplies its own default for a missing entry. Setters go
 * through setValue, which updates the local model first and then sends the same triple to
 * CommonService. syncUserSetting works the other way: it fetches each setting group over HTTP and
 * upserts every returned row into the local model.
 */
package com.quaviro.sled.util;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.CommonService;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.UserSettingModel;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSettingUtil {
    /**
     * Data type that groups the mute, vibrate, muteWhenPcOnline, Enable, StartTime and EndTime
     * keys below.
     */
    public static final String NO_DISTURBING = "NoDisturbing";
    public static final String CHAT_BACKGROUD_IMAGE = "ChatBackgroudImage";

    public static final String FACE = "face";
    public static final String FACE_LOGIN_ABLE_STATUS = "loginableStatus";
    public static final String FACE_REGISTER_STATUS = "registerStatus";

    public static final String LOCATION = "location";
    public static final String RESET_PASSWORD = "resetPassword";

    /**
     * A missing mute entry reads as off, while a missing vibrate entry reads as on, because the
     * defaults differ ("0" here, "1" below).
     */
    public static boolean isMute(){
        return UserSettingModel.getValue(NO_DISTURBING, "mute", "0").equals("1");
    }
    public static void setMute(boolean isMute){
        setValue(NO_DISTURBING, "mute", isMute? "1" : "0");
    }
    public static boolean isVibrate(){
        return UserSettingModel.getValue(NO_DISTURBING, "vibrate", "1").equals("1");
    }
    public static void setVibrate(boolean isVibrate){
        setValue(NO_DISTURBING, "vibrate", isVibrate? "1" : "0");
    }

    /**
     * Held only in this static field, never written to UserSettingModel or the server, so it is
     * false again in every new process.
     */
    protected static boolean isPcOnline = false;

    public static boolean isPcOnline() {
        return isPcOnline;
    }

    public static void setPcOnline(boolean pcOnline) {
        isPcOnline = pcOnline;
    }

    //region MuteWhenPcOnline
    public static boolean isMuteWhenPcOnline(){
        return UserSettingModel.getValue(NO_DISTURBING, "muteWhenPcOnline", "0").equals("1");
    }
    /**
     * Unlike the other setters, this one takes an observer, so the caller can react to the server
     * reply.
     */
    public static void setMuteWhenPcOnline(boolean isMuteWhenPcOnline, Observer<JsonObject> observer){
        setValue(NO_DISTURBING, "muteWhenPcOnline", isMuteWhenPcOnline? "1" : "0", observer);
    }
    //endregion

    public static boolean isNoDisturbing(){
        return UserSettingModel.getValue(NO_DISTURBING, "Enable", "0").equals("1");
    }
    public static void setNoDisturbing(boolean isNoDisturbing){
        setValue(NO_DISTURBING, "Enable", isNoDisturbing? "1" : "0");
    }
    public static String getNoDisturbingStartTime(){
        // Defaults are "23:00" for the start and "08:00" for the end; values are stored as given,
        // with no format check.
        return UserSettingModel.getValue(NO_DISTURBING, "StartTime", "23:00");
    }
    public static void setNoDisturbingStartTime(String startTime){
        setValue(NO_DISTURBING, "StartTime", startTime);
    }
    public static String getNoDisturbingEndTime(){
        return UserSettingModel.getValue(NO_DISTURBING, "EndTime", "08:00");
    }
    public static void setNoDisturbingEndTime(String endTime){
        setValue(NO_DISTURBING, "EndTime", endTime);
    }

    public static boolean isDevelopMode(){
        return UserSettingModel.getValue("DevelopMode", "Enable", "0").equals("1");
    }
    public static void setDevelopMode(boolean isDevelopMode){
        // Writes straight to the local model and skips setValue, so this flag is never sent to the
        // server, and syncUserSetting does not pull "DevelopMode".
        UserSettingModel.setValue("DevelopMode", "Enable", isDevelopMode? "1" : "0");
    }


    public static String getChatBackgroudImage(String talkWidth){
        // Returns null when no image id is stored under the given talkWidth key.
        return UserSettingModel.getValue(CHAT_BACKGROUD_IMAGE, talkWidth, null);
    }

    public static void setChatBackgroudImage(String talkWidth, String backgroudImageFileId){
        setValue(CHAT_BACKGROUD_IMAGE, talkWidth, backgroudImageFileId);
    }

    /**
     * No setter exists in this class; the value arrives only through syncUserSetting's LOCATION
     * pull.
     */
    public static boolean isPushGps(){
        return UserSettingModel.getValue(LOCATION, "isPushGps", "0").equals("1");
    }

    public static boolean isResetPassword(){
        // With no data key from ATCompileUtil, a reset counts as required and the setter does
        // nothing; with a key, a missing entry also reads "1", meaning required.
        String dataKey = ATCompileUtil.ATLogin.resetPassword.getResetDataKey();
        if(TextUtils.isEmpty(dataKey))
            return true;

        return UserSettingModel.getValue(RESET_PASSWORD, dataKey, "1").equals("1");
    }
    public static void setResetPassword(boolean isResetPassword){
        String dataKey = ATCompileUtil.ATLogin.resetPassword.getResetDataKey();
        if(TextUtils.isEmpty(dataKey))
            return;

        setValue(RESET_PASSWORD, dataKey, isResetPassword? "1" : "0");
    }

    public static boolean isShowedResetPassword(){
        // With no data key, the prompt counts as already shown; with a key, a missing entry reads
        // "0", meaning not shown yet.
        String dataKey = ATCompileUtil.ATLogin.resetPassword.getShowOnlyOnceDataKey();
        if(TextUtils.isEmpty(dataKey))
            return true;

        return UserSettingModel.getValue(RESET_PASSWORD, dataKey, "0").equals("1");
    }
    public static void setShowedResetPassword(boolean isShowed){
        String dataKey = ATCompileUtil.ATLogin.resetPassword.getShowOnlyOnceDataKey();
        if(TextUtils.isEmpty(dataKey))
            return;

        setValue(RESET_PASSWORD, dataKey, isShowed? "1" : "0");
    }

    public static void setValue(String dataType, String dataKey, String dataValue){
        setValue(dataType, dataKey, dataValue, null);
    }

    /**
     * The local write comes first, so getters see the new value at once, and a failed server call
     * does not roll it back. The request is subscribed on the io scheduler.
     */
    public static void setValue(String dataType, String dataKey, String dataValue, Observer<JsonObject> observer){
        UserSettingModel.setValue(dataType, dataKey, dataValue);
        Observable<JsonObject> request = CommonService.Instance.setUserSetts(dataType, dataKey, dataValue).subscribeOn(Schedulers.io());
        // When the caller gives no observer, a fallback observer is subscribed instead, so the
        // request is still subscribed to and its result is consumed.
        if(observer != null)
            request.subscribe(observer);
        else
            request.subscribe(new Observer<JsonObject>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(JsonObject response) {
                    LogPrint.debug("");
                }

                @Override
                public void onError(Throwable e) {
                    LogPrint.debug("");
                }

                @Override
                public void onComplete() {
                    
                }
            });
    }

    /**
     * Each group is synced into its own variable before the results are combined, so one failure
     * does not skip the later groups, as a chained && would. The result is true only if all five
     * succeed.
     */
    public static boolean syncUserSetting(){
        boolean suc1 = syncUserSetting(NO_DISTURBING);
        boolean suc2 = syncUserSetting(CHAT_BACKGROUD_IMAGE);
        boolean suc3 = syncUserSetting(FACE);
        boolean suc4 = syncUserSetting(LOCATION);
        boolean suc5 = syncUserSetting(RESET_PASSWORD);
        return suc1 && suc2 && suc3 && suc4 && suc5;
    }

    /**
     * doRequest returns its JSONObject directly, so this runs on the caller's thread. Any
     * exception, including a server-reported failure, is caught and turned into false.
     */
    public static boolean syncUserSetting(String requestDataKey){
        try {
            JSONObject r = HttpRequestClient.doRequest("odata/getUserSetts?$format=json&settType=" + requestDataKey, HttpRequest.HttpType.GET, null, null);
            DataResult<String> dataResult = new DataResult<>(r.getString("getUserSetts"));
            // A failed result is rethrown with its getM message, so it takes the same catch path
            // as network or parse errors.
            if(dataResult.isS()){
                JSONArray data = new JSONArray(dataResult.getR());
                int cnt = data.length();
                for (int i = 0; i < cnt; ++i) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    String dataType = jsonObject.getString("dataType");
                    String dataKey = jsonObject.getString("dataKey");
                    // Upserts by (dataType, dataKey): an existing row is overwritten, otherwise a
                    // new one is created. Local rows missing from the response are kept, and rows
                    // saved before a later item fails stay saved.
                    UserSettingModel m = UserSettingModel.get(dataType, dataKey);
                    if(m == null)
                        m = new UserSettingModel();
                    m.loadFromJSONObject(jsonObject);
                    m.save();
                }
                return true;
            }else{
                throw new Exception(dataResult.getM());
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
