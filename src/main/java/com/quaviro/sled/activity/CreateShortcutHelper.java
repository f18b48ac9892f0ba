/*
 * Builds the three parts a launcher shortcut needs for a contact, an account or a service, and
 * hands them to the success callback. The parts are a bitmap sized by
 * BaseShortcutHelper.generatorBitmap, LauncherActivity as the target class, and a map with the
 * kind and a JSON of the target's fields. Each create method reports a null target through the
 * fail callback as {"errorMsg": ...} and stops there. Account and service icons are loaded from
 * their urls; when that fails, an account falls back to the app icon and a service to the given
 * default icon.
 */
package com.quaviro.sled.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.util.Method.Action1;
import com.quaviro.sled.util.Method.Action3;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Makes what a shortcut needs: its icon (scaled to the launcher icon size), the activity it opens
 * (LauncherActivity, which hands its extras on to the main screen) and the extras, the target's
 * kind under BaseShortcutHelper.MSG_TYPE and its data as JSON under BaseShortcutHelper.MESSAGE.
 * forBingo is passed on by the helpers and does not change what is made here.
 */
public class CreateShortcutHelper {
    /**
     * The three values written under BaseShortcutHelper.MSG_TYPE, which tell what the MESSAGE JSON
     * describes.
     */
    public static final String TYPE_CONTACT = "contact";
    public static final String TYPE_ACCOUNT = "account";
    public static final String TYPE_SERVICE = "service";

    /**
     * A contact shortcut always uses the app icon. Its JSON holds id, name, talkWithType and
     * eCode.
     */
    public static void createContactCore(Context context, boolean forBingo, SelectorModel contact,
                                         Action3<Bitmap, Class, Map<String, String>> success, Action1<JSONObject> fail) throws Exception {
        if (contact == null) {
            error(fail, "contact is null");
            return;
        }
        JSONObject msg = new JSONObject();
        msg.put("id", contact.getId());
        msg.put("name", contact.getName());
        msg.put("talkWithType", contact.getTalkWithType());
        msg.put("eCode", contact.getECode());
        finish(context, TYPE_CONTACT, msg, appIcon(context), success);
    }

    /**
     * An account's icon is fetched synchronously, so this call blocks until the load ends or
     * fails.
     */
    public static void createAccountCore(Context context, boolean forBingo, DAccountModel account,
                                         Action3<Bitmap, Class, Map<String, String>> success, Action1<JSONObject> fail) throws Exception {
        if (account == null) {
            error(fail, "account is null");
            return;
        }
        JSONObject msg = new JSONObject();
        msg.put("accountId", account.getAccountId());
        msg.put("name", account.getName());
        Bitmap icon = loadIcon(account.getIcon());
        finish(context, TYPE_ACCOUNT, msg, icon != null ? icon : appIcon(context), success);
    }

    /**
     * When the service icon cannot be loaded and defaultIcon is null, success receives a null
     * bitmap.
     */
    public static void createServiceCore(Context context, boolean forBingo, ServiceModel service, Bitmap defaultIcon,
                                         Action3<Bitmap, Class, Map<String, String>> success, Action1<JSONObject> fail) throws Exception {
        if (service == null) {
            error(fail, "service is null");
            return;
        }
        JSONObject msg = new JSONObject();
        msg.put("id", service.getId());
        msg.put("name", service.getName());
        msg.put("actionParams", service.getActionParams());
        Bitmap icon = loadIcon(service.getIcon());
        finish(context, TYPE_SERVICE, msg, icon != null ? icon : defaultIcon, success);
    }

    /**
     * The map always has exactly two entries, the kind and the JSON text. With no success callback
     * nothing is delivered.
     */
    protected static void finish(Context context, String type, JSONObject msg, Bitmap icon,
                                 Action3<Bitmap, Class, Map<String, String>> success) {
        Map<String, String> params = new HashMap<>();
        params.put(BaseShortcutHelper.MSG_TYPE, type);
        params.put(BaseShortcutHelper.MESSAGE, msg.toString());
        // A null icon is passed on as null rather than sized.
        if (success != null)
            success.invoke(icon == null ? null : BaseShortcutHelper.generatorBitmap(context, icon), LauncherActivity.class, params);
    }

    /** The icon at the url (through the image cache), or null when it cannot be had. */
    protected static Bitmap loadIcon(String icon) {
        // An empty or null url returns null without any network call.
        if (TextUtils.isEmpty(icon))
            return null;
        try {
            // The icon value is made into a full url first. loadImageSync blocks the calling
            // thread until the image is loaded.
            return BGImageLoader.getInstance().loadImageSync(HttpRequestClient.getFileUrl(icon));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    protected static Bitmap appIcon(Context context) {
        // Decodes the app's own launcher icon resource, taken from its ApplicationInfo.
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }

    /**
     * With no fail callback the error is dropped silently, and the caller still returns without
     * calling success.
     */
    protected static void error(Action1<JSONObject> fail, String message) throws Exception {
        if (fail == null)
            return;
        JSONObject joError = new JSONObject();
        joError.put("errorMsg", message);
        fail.invoke(joError);
    }
}
