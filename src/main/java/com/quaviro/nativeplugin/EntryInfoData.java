/*
 * Stores a page's EntryInfo in a data provider under one fixed key and reads it back, either from
 * the provider or from a plugin channel's provider.
 */
package com.quaviro.nativeplugin;

import com.quaviro.nativeplugin.channel.INativePluginChannel;

/**
 * 把页面的EntryInfo放进宿主的穿透数据，插件经调用渠道取回。
 */
public class EntryInfoData {
    public static final String KEY = "entryInfo";

    public static void put(IDataProvider dataProvider, EntryInfo entryInfo) {
        dataProvider.put(KEY, entryInfo);
    }

    public static EntryInfo get(IDataProvider dataProvider) {
        if (dataProvider == null) return null;
        // This returns null when the key was never put. A value of another type under this key
        // makes the cast throw.
        return (EntryInfo) dataProvider.get(KEY);
    }

    /**
     * The channel itself must not be null. A null provider from it gives null.
     */
    public static EntryInfo get(INativePluginChannel nativePluginChannel) {
        return get(nativePluginChannel.getDataProvider());
    }
}
