package com.quaviro.app;

import com.quaviro.db.PluginModel;

import java.util.Map;

/**
 * 应用模型接口
 */
public interface IAppModel {

    /**
     * 应用类型；除apk外，名称与EntryInfo.Engine一致。
     */
    enum AppType {
        apk(1),
        cordova(2),
        cordova260(3),
        weex(4),
        flutter(5);

        public final int value;

        AppType(int value) {
            this.value = value;
        }

        public static AppType valueOf(int value) {
            for (AppType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    String getCode();

    String getName();

    int getMinVersionNumber();

    int getVersionNumber();

    int getType();

    String getEntryPoint();

    String getNativeCode();

    PluginModel[] getDependentPluginsArray();

    boolean isSilentInstallation();

    Map<String, Object> getStartupParamsMap();

    long getSize();
}
