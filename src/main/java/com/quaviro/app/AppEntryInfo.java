/*
 * EntryInfo subtype that also carries the IAppModel the entry was built from. inherit copies
 * engine, appId and the model into a fresh instance. The model reference is shared with the copy,
 * not cloned. getAppModelFromChannel looks up the channel's EntryInfo and returns its model only
 * when that entry is an AppEntryInfo, else null.
 */
package com.quaviro.app;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

/**
 * app类型的EntryInfo<br>
 * 它是在加载App过程中根据IAppModel的内容动态组合生成的
 */
public class AppEntryInfo extends EntryInfo {
    protected IAppModel appModel;

    public AppEntryInfo() {
    }

    public IAppModel getAppModel() {
        return appModel;
    }

    public void setAppModel(IAppModel appModel) {
        this.appModel = appModel;
    }

    @Override
    public EntryInfo inherit() {
        AppEntryInfo newEntry = new AppEntryInfo();
        newEntry.setEngine(engine);
        newEntry.setAppId(appId);
        newEntry.setAppModel(appModel);
        return newEntry;
    }

    public static IAppModel getAppModelFromChannel(INativePluginChannel channel) {
        IAppModel appModel = null;
        EntryInfo entryInfo = EntryInfoData.get(channel);
        if (entryInfo instanceof AppEntryInfo) {
            AppEntryInfo appEntryInfo = (AppEntryInfo) entryInfo;
            appModel = appEntryInfo.getAppModel();
        }
        return appModel;
    }
}
