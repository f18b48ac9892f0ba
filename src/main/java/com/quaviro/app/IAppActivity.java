package com.quaviro.app;

import com.quaviro.nativeplugin.EntryInfo;

/**
 * 运行App的活动
 */
public interface IAppActivity {
    IAppModel getAppModel();

    EntryInfo getEntryInfo();
}
