/*
 * Adapts a stored AppModel to the IAppModel interface, turning its fields into the codes,
 * versions, types and startup parameters the app container reads. Composite codes are built by
 * wrapAppCode and split back by unWrapECodeAndAppCode, and getType reads getStartupParamsMap to
 * tell Cordova variants apart.
 */
package bingo.link.appcontainer.db;

import android.text.TextUtils;

import com.quaviro.app.IAppModel;
import com.quaviro.db.PluginModel;
import com.quaviro.sled.model.AppModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 应用模型接口
 */
public class AppModelImpl implements IAppModel, Serializable {

    public static final String CODE_SPLIT = "■";

    protected AppModel appModel;

    public AppModelImpl(AppModel appModel) {
        this.appModel = appModel;
    }

    public AppModel getAppModel() {
        return appModel;
    }

    /**
     * Returns appCode alone when eCode is null or empty; otherwise ("e1", "app") gives "e1■app".
     */
    public static String wrapAppCode(String eCode, String appCode) {

        if (!TextUtils.isEmpty(eCode)) {

            return eCode + CODE_SPLIT + appCode;
        }
        return appCode;
    }

    /**
     * Returns {eCode, appCode}: a code without CODE_SPLIT yields {null, code}, and "e1■app" yields
     * {"e1", "app"}; any parts after the second are dropped.
     */
    public static String[] unWrapECodeAndAppCode(String code) {

        String eCode = null;
        String appCode;
        String[] vals = code.split(CODE_SPLIT);
        if (vals.length == 1) {
            appCode = code;
        } else {
            eCode = vals[0];
            appCode = vals[1];
        }
        return new String[]{eCode, appCode};
    }

    /**
     * 获得应用的模块编码
     */
    @Override
    public String getCode() {

        return wrapAppCode(appModel.geteCode(), appModel.getCode());
    }

    /**
     * 获得应用名称
     */
    @Override
    public String getName() {

        return appModel.getName();
    }

    /**
     * 获得最小版本号
     */
    @Override
    public int getMinVersionNumber() {

        // A forced update makes the current version the minimum; 0 means there is no minimum.
        if (appModel.isForceUpdate()) {

            return getVersionNumber();
        } else {

            return 0;
        }
    }

    /**
     * 获得应用的版本号
     */
    @Override
    public int getVersionNumber() {
        int versionNum;

        // Without a stored number, the digits are pulled from the version string, so "1.2.3" gives
        // 123; a string with no digits makes parseInt throw NumberFormatException.
        if (appModel.getVersionNum() == null) {
            versionNum = Integer.parseInt(appModel.getVersionCode().replaceAll("[^0-9]", ""));
        } else {
            versionNum = appModel.getVersionNum();
        }

        return versionNum;
    }

    /**
     * 获得应用的类型
     */
    @Override
    public int getType() {
        int appFrameworkType = appModel.getAppFrameworkType();
        // Framework types other than 1, 2, 6 and 7 fall through to 0.
        switch (appFrameworkType) {
            case 1:
            case 7:
                return IAppModel.AppType.apk.value;

            case 2:
                // 判断是否是Cordova新版本
                Map<String, Object> arguments = getStartupParamsMap();
                // Parameter values are stored as trimmed strings, so only the exact text "1"
                // selects the new Cordova type.
                if (arguments != null && "1".equals(arguments.get("useNewCordova"))) {
                    return IAppModel.AppType.cordova.value;
                }
                return IAppModel.AppType.cordova260.value;

            case 6:
                return IAppModel.AppType.weex.value;
        }
        return 0;
    }

    /**
     * 获得应用的入口地址
     */
    @Override
    public String getEntryPoint() {

        return appModel.getAppUrl();
    }

    /**
     * 获得应用关联的原生应用编号
     */
    @Override
    public String getNativeCode() {
        return appModel.getCorrelateAppCode();
    }

    /**
     * 获得应用依赖的插件列表
     */
    @Override
    public PluginModel[] getDependentPluginsArray() {

        // Always empty, so no plugin dependencies are reported.
        return new PluginModel[0];
    }

    /**
     * 获得安装类型，是否静默安装
     */
    @Override
    public boolean isSilentInstallation() {

        return appModel.isSilentInstallation();
    }

    /**
     * 解析每行 key=value 形式的启动参数
     */
    @Override
    public Map<String, Object> getStartupParamsMap() {
        // Each line is split at its first '=', so "url=a=b" maps url to "a=b"; lines without '='
        // are skipped and a repeated key keeps its last value; returns null when there is no
        // action text.
        if (TextUtils.isEmpty(appModel.getAppAction())) {
            return null;
        }
        Map<String, Object> ret = new HashMap<>();
        String[] lines = appModel.getAppAction().trim().split("\n");
        for (String line : lines) {
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            String[] ss = line.split("=", 2);
            if (ss.length < 2) {
                continue;
            }
            ret.put(ss[0].trim(), ss[1].trim());
        }
        return ret;
    }

    /**
     * 获取应用的大小
     */
    @Override
    public long getSize() {

        return appModel.getSize();
    }
}
