/*
 * Background service run by an engine, given its context and entry in init before startService and
 * later stopService.
 */
package com.quaviro.nativeplugin.service;

import android.content.Context;

import com.quaviro.nativeplugin.EntryInfo;

/**
 * 引擎提供的后台服务。
 */
public interface IService {
    void init(Context context, EntryInfo entryInfo);

    void startService();

    void stopService();
}
