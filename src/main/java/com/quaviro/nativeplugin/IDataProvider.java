/*
 * Key-value store for data passed between the host and plugins.
 */
package com.quaviro.nativeplugin;

/**
 * 宿主模块的穿透数据存取。
 */
public interface IDataProvider {
    void put(String key, Object value);

    Object get(String key);
}
