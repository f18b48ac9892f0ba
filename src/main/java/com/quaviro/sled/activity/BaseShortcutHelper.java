/*
 * Base for shortcut builders: subclasses implement the four abstract entry points, while the
 * protected helpers pass contacts, accounts, apps and services to CreateShortcutHelper's core
 * methods along with success and failure callbacks. An app is first turned into a ServiceModel
 * whose action URL opens the app through a local scheme, and apps and services get a default icon
 * decoded from resources. Static helpers draw an icon at the launcher's icon size and build the
 * explicit VIEW intent a shortcut launches, with string extras.
 */
package com.quaviro.sled.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method.Action1;
import com.quaviro.sled.util.Method.Action3;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Desc: 快捷方式生成器基类
 */
public abstract class BaseShortcutHelper {

    public static final String MSG_TYPE = "type";
    public static final String MESSAGE = "msg";

    public static final String OPEN_APP_4_SHORT_CUT = "local://MyOpenApp4Shortcut?appCode=";

    /**
     * 创建联系人快捷方式
     *
     * @throws Exception
     */
    protected void createContact(Context context, boolean forBingo, SelectorModel contact, Action3<Bitmap,
            Class, Map<String, String>> success, Action1<JSONObject> fail) throws Exception{
        CreateShortcutHelper.createContactCore(context, forBingo, contact, success, fail);
    }

    /**
     * 创建账号快捷方式
     *
     * @throws Exception
     */
    protected void createAccount(Context context, boolean forBingo, DAccountModel account, Action3<Bitmap,
            Class, Map<String, String>> success, Action1<JSONObject> fail) throws Exception{
        CreateShortcutHelper.createAccountCore(context, forBingo, account, success, fail);
    }

    /**
     * 创建app快捷方式
     *
     * @throws Exception
     */
    protected void createApp(Context context, boolean forBingo, AppModel appModel, Action3<Bitmap, Class,
            Map<String, String>> success, Action1<JSONObject> fail) throws Exception{
        // A null appModel is not rejected here; createServiceCore receives a null model.
        ServiceModel serviceModel = null;
        if(appModel != null) {
            serviceModel = new ServiceModel();
            serviceModel.setIcon(appModel.getIcon());
            serviceModel.setName(appModel.getName());

            int appFrameworkType = appModel.getAppFrameworkType();

            // 只支持框架类型6和2
            if(appFrameworkType != 6
                    && appFrameworkType != 2) {
                // An unsupported app ends here without calling createServiceCore; fail, when
                // given, receives a JSON object with an errorMsg field.
                if(fail != null) {
                    JSONObject joError = new JSONObject();
                    joError.put("errorMsg", "only support bingoTouch or weex app");
                    fail.invoke(joError);
                }
                return;
            }
            String actionUrl = OPEN_APP_4_SHORT_CUT + appModel.getCode() + "&appUrl=" + appModel.getAppUrl();
            serviceModel.setActionParams(actionUrl);
        }
        // The default icon is decoded again on every call and passed to createServiceCore along
        // with the model.
        Bitmap defaultIcon = BitmapFactory.decodeResource(BaseApplication.getInstanceResources(), R.drawable.ic_service_default);
        CreateShortcutHelper.createServiceCore(context, forBingo, serviceModel, defaultIcon, success, fail);
    }

    /**
     * 创建服务快捷方式
     *
     * @throws Exception
     */
    protected void createService(Context context, boolean forBingo, ServiceModel service, Action3<Bitmap, Class,
            Map<String, String>> success, Action1<JSONObject> fail) throws Exception{
        Bitmap defaultIcon = BitmapFactory.decodeResource(BaseApplication.getInstanceResources(), R.drawable.ic_service_default);
        CreateShortcutHelper.createServiceCore(context, forBingo, service, defaultIcon, success, fail);
    }

    /**
     * Unlike the protected helpers, these report success as a JSONObject instead of a bitmap,
     * target class and extras.
     */
    protected abstract void createContactShortcut(Context context, boolean isForBingo, SelectorModel contact,
                                                  Action1<JSONObject> success, Action1<JSONObject> fail);

    protected abstract void createAppShortcut(Context context, boolean isForBingo, AppModel appModel,
                                              Action1<JSONObject> success, Action1<JSONObject> fail);


    protected abstract void createServiceShortcut(Context context, boolean isForBingo,
                                                  ServiceModel service, Action1<JSONObject> success, Action1<JSONObject> fail);

    protected abstract void createAccountShortcut(Context context, boolean isForBingo,
                                                  DAccountModel account, Action1<JSONObject> success, Action1<JSONObject> fail);


    /**
     * 将原图缩放绘制到系统图标尺寸的位图上
     */
    public static Bitmap generatorBitmap(Context context, Bitmap bitmap) {
        // The whole source is stretched into a square, so aspect ratio is not kept: a 200x100
        // bitmap on a 96 px icon is scaled by 0.48 across and 0.96 down.
        int iconSize = getIconSize(context);
        Bitmap output = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
        final Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF dst = new RectF(0, 0, iconSize, iconSize);
        canvas.drawARGB(0, 0, 0, 0);
        // The opaque square fills the canvas and serves as the SRC_IN destination; since its alpha
        // is full everywhere, the result is the scaled bitmap, still carrying its own
        // transparency.
        canvas.drawRect(dst, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;
    }

    /**
     * 获取系统设置的大图标宽高
     */
    public static int getIconSize(Context context) {
        // getDimension returns pixels for the device density, and the cast drops any fraction.
        return (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
    }

    /**
     * 传值 跳转到指定activity
     * @param shortCutClass 快捷方式类名
     * @param params 附属数据
     */
    public static Intent createExtraShortcutIntent(Context context, Class shortCutClass, Map<String, String> params) {
        Intent result = new Intent();
        // An explicit component means only shortCutClass handles the intent, whatever its action.
        result.setComponent(new ComponentName(context, shortCutClass));
        result.setAction(Intent.ACTION_VIEW);

        // A null or empty map gives an intent with no extras, and entries with null values are
        // skipped.
        if (params != null && ! params.isEmpty()) {
            String key = null;
            String value = null;
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                key = keys.next();
                value = params.get(key);
                if (value != null) {
                    result.putExtra(key, value);
                }
            }
        }
        return result;
    }
}
