package com.quaviro.sled.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.Locale;

/**
 * Locale-aware text lookup. Texts are read from the application resources, so a screen gets the
 * language chosen in the settings module even when its own context was built with another one.
 */
public class UITools {

    /**
     * The locale the application resources were last switched to; null makes the next
     * changeLocaleLanguage work it out again from the settings module.
     */
    public static Locale mCurLocale;

    /**
     * Switches the context's resources to the chosen language ("zh-cn", "zh-tw", "en" ...). The
     * device locale stays when the settings module gives none.
     */
    public static void changeLocaleLanguage(Context context) {
        if (context == null)
            return;
        if (mCurLocale == null)
            mCurLocale = resolveLocale(context);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        if (mCurLocale.equals(config.locale))
            return;
        config.setLocale(mCurLocale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    protected static Locale resolveLocale(Context context) {
        String language = null;
        try {
            if (ModuleApiManager.getSettingApi() != null)
                language = ModuleApiManager.getSettingApi().getCurrentLanguage(context);
        } catch (Throwable e) {
            // The settings module may not be set up yet this early in the start.
            LogPrint.error("UITools", "current language: " + e);
        }
        if (StringUtil.isNullOrWhiteSpace(language))
            return Locale.getDefault();
        String[] parts = language.trim().replace('_', '-').split("-");
        if (parts.length > 1)
            return new Locale(parts[0].toLowerCase(Locale.ROOT), parts[1].toUpperCase(Locale.ROOT));
        return new Locale(parts[0].toLowerCase(Locale.ROOT));
    }

    private static Resources resources() {
        Context context = BaseApplication.Instance;
        changeLocaleLanguage(context);
        return context.getResources();
    }

    /**
     * The text of resId in the current language, filled with args as StringUtil.format does.
     */
    public static String getLocaleTextResource(int resId, Object... args) {
        String text = resources().getString(resId);
        if (args == null || args.length == 0)
            return text;
        return StringUtil.format(text, args);
    }

    public static String getString(int resId, Object... args) {
        return getLocaleTextResource(resId, args);
    }

    /**
     * The text of the string resource called name. A name without a resource gives the name
     * itself, so a missing text stays readable.
     */
    public static String getString(String name, Object... args) {
        Resources resources = resources();
        int resId = resources.getIdentifier(name, "string", BaseApplication.Instance.getPackageName());
        if (resId == 0)
            return StringUtil.format(name, args);
        return getLocaleTextResource(resId, args);
    }
}
