package com.quaviro.sled.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.BaseApplication;

/**
 * The action tip a light app set for a conversation, kept per conversation id.
 */
public class ChatActionTipSharedPref {

    private static final String PREFERENCES_NAME = "chat_action_tip";

    private static SharedPreferences prefs() {
        return BaseApplication.Instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An empty or null tip removes the conversation's tip.
     */
    public static void setActionTip(String chatId, String tip) {
        if (tip == null || tip.length() == 0)
            prefs().edit().remove(chatId).apply();
        else
            prefs().edit().putString(chatId, tip).apply();
    }
}
