/*
 * Base for Flutter host fragments. It holds the page's EntryInfo, a per-fragment key-value store
 * and a list of host fragment listeners, and subclasses supply the lifecycle, host fragment and
 * plugin channel.
 */
package com.quaviro.flutter.nativeplugin;

import androidx.lifecycle.Lifecycle;

import com.quaviro.flutter.nativeplugin.channel.FlutterNativePluginChannel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.IEntryInfoProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.utils.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FlutterFragmentStub implements IEntryInfoProvider, IDataProvider {
    protected EntryInfo entryInfo;
    protected HashMap<String, Object> dataProvider = new HashMap<>();
    protected List<IHostFragment.IOnHostFragmentListener> hostFragmentListeners = new ArrayList<>();

    @Override
    public void setEntryInfo(EntryInfo entryInfo) {
        this.entryInfo = entryInfo;
        // The entry info is also recorded in EntryInfoData under this stub, in addition to the
        // field.
        EntryInfoData.put(this, entryInfo);
    }
    @Override
    public EntryInfo getEntryInfo() {
        return entryInfo;
    }

    @Override
    public void put(String key, Object value) {
        dataProvider.put(key, value);
    }

    @Override
    public Object get(String key) {
        return dataProvider.get(key);
    }

    /**
     * The returned action removes this listener. The list allows duplicates, and each removal
     * drops only one occurrence.
     */
    public Method.Action addOnHostFragmentListener(IHostFragment.IOnHostFragmentListener listener) {
        hostFragmentListeners.add(listener);
        return () -> hostFragmentListeners.remove(listener);
    }

    public List<IHostFragment.IOnHostFragmentListener> getHostFragmentListeners() {
        // Returns the live list, so callers see later additions and removals.
        return hostFragmentListeners;
    }

    public abstract Lifecycle getLifecycle();
    public abstract IHostFragment getHostFragment();
    public abstract FlutterNativePluginChannel getNativePluginChannel();
}
