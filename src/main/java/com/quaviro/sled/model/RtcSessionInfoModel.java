/*
 * Stores and restores one record of the current call: the invite message id and video session id.
 * The record is saved as a small JSON string under a single key in a private preferences file. The
 * static getter rebuilds a fresh model from that string, and the static setter writes a model or
 * removes the key. Both static methods are synchronized on the class, so a read never overlaps a
 * write made from another thread of the same process. The instance getters and setters only change
 * the object in memory; nothing is stored until the setter is called.
 */
package com.quaviro.sled.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.BaseApplication;

import org.json.JSONObject;

/**
 * The call in progress on this device: its invite message and RTC session id. Kept in
 * preferences so it is still known after the app was restarted during a call.
 */
public class RtcSessionInfoModel {
    /**
     * Name of the preferences file; only the single KEY entry below is read or written in it.
     */
    protected static final String PREF_NAME = "rtc_session_info";
    protected static final String KEY = "in_time_rtc_session_info";

    protected String inviteMsgId;
    protected String videoSessionId;

    /**
     * Returns a new object on each call, or null when nothing is stored or the stored text is not
     * valid JSON.
     */
    public static synchronized RtcSessionInfoModel getInTimeRtcSessionInfo() {
        String json = getPreferences().getString(KEY, null);
        if (json == null)
            return null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            RtcSessionInfoModel model = new RtcSessionInfoModel();
            // A field that was null when saved has no entry in the JSON, so the null fallback
            // gives it back as null rather than as an empty string.
            model.inviteMsgId = jsonObject.optString("inviteMsgId", null);
            model.videoSessionId = jsonObject.optString("videoSessionId", null);
            return model;
        } catch (Exception e) {
            // A parse failure is only printed, and the caller sees the same null as for "no call
            // in progress".
            e.printStackTrace();
            return null;
        }
    }

    /** Null clears it. */
    public static synchronized void setInTimeRtcSessionInfo(RtcSessionInfoModel model) {
        // All changes go through one editor, so the remove and the put are alternatives and
        // exactly one of them is applied.
        SharedPreferences.Editor editor = getPreferences().edit();
        if (model == null) {
            editor.remove(KEY);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("inviteMsgId", model.inviteMsgId);
                jsonObject.put("videoSessionId", model.videoSessionId);
                editor.putString(KEY, jsonObject.toString());
            } catch (Exception e) {
                // A failure while building the JSON is rethrown unchecked before apply() runs, so
                // the previously stored record stays as it was.
                throw new RuntimeException(e);
            }
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getInTimeRtcSessionInfo already sees the change.
        editor.apply();
    }

    protected static SharedPreferences getPreferences() {
        return BaseApplication.Instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getInviteMsgId() {
        return inviteMsgId;
    }

    public void setInviteMsgId(String inviteMsgId) {
        this.inviteMsgId = inviteMsgId;
    }

    public String getVideoSessionId() {
        return videoSessionId;
    }

    public void setVideoSessionId(String videoSessionId) {
        this.videoSessionId = videoSessionId;
    }
}
