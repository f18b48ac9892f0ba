package com.quaviro.app;

import android.text.TextUtils;

import com.quaviro.AppContainer;
import com.quaviro.app.installer.AppZipInstaller;
import com.quaviro.nativeplugin.EntryInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已安装应用的本地记录（按code保存），以及由应用生成EntryInfo。
 */
public class AppDataHandler {
    private static AppDataHandler instance;

    public static synchronized AppDataHandler getAppDataHandlerImpl() {
        if (instance == null) {
            instance = new AppDataHandler();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    protected File getDataDir() {
        return new File(AppContainer.application.getFilesDir(), "app_data");
    }

    protected File getDataFile(String code) {
        return new File(getDataDir(), Integer.toHexString(code.hashCode()) + "_" + code.replaceAll("[^0-9A-Za-z_.-]", "_"));
    }

    public IAppModel getByCode(String code) {
        if (TextUtils.isEmpty(code)) return null;
        return read(getDataFile(code));
    }

    public synchronized void save(IAppModel appModel) {
        if (!(appModel instanceof Serializable)) {
            throw new IllegalArgumentException("app model is not serializable: " + appModel.getClass().getName());
        }
        File dir = getDataDir();
        if (!dir.exists()) dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getDataFile(appModel.getCode())))) {
            out.writeObject(appModel);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public List<IAppModel> getList() {
        List<IAppModel> list = new ArrayList<>();
        File[] files = getDataDir().listFiles();
        if (files != null) {
            for (File file : files) {
                IAppModel appModel = read(file);
                if (appModel != null) list.add(appModel);
            }
        }
        return list;
    }

    protected IAppModel read(File file) {
        if (!file.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (IAppModel) in.readObject();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 由应用生成入口信息：引擎取自应用类型，入口为entryPoint（为空时用应用的入口），
     * 包路径为安装目录（file://地址），参数为应用启动参数合并params。
     */
    public static EntryInfo toEntryInfo(IAppModel appModel, String entryPoint, Map<String, Object> params) {
        String entry = TextUtils.isEmpty(entryPoint) ? appModel.getEntryPoint() : entryPoint;
        AppEntryInfo entryInfo = new AppEntryInfo();
        entryInfo.setEntryPoint(entry);
        entryInfo.combineArguments(EntryInfo.parseUri(null, entry).getArguments());
        entryInfo.setAppId(appModel.getCode());
        entryInfo.setAppModel(appModel);
        IAppModel.AppType type = IAppModel.AppType.valueOf(appModel.getType());
        if (type != null && type != IAppModel.AppType.apk) {
            entryInfo.setEngine(EntryInfo.Engine.valueOf(type.name()));
        }
        String bundlePath = "file://" + new AppZipInstaller(appModel).getInstallDir().getAbsolutePath();
        entryInfo.setBundlePath(bundlePath);
        entryInfo.combineArguments(appModel.getStartupParamsMap());
        entryInfo.combineArguments(params);
        return entryInfo;
    }
}
