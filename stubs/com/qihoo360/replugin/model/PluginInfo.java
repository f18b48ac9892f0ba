// Stand-in for RePlugin (com.qihoo360.replugin; a plugin host framework, not served here): plain,
// no plugin is ever installed, so every lookup answers that it is not there.
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String packageName;
    private final int version;

    public PluginInfo(String packageName, int version) {
        this.packageName = packageName;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }
}
