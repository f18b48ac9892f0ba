/*
 * Abstract base that modules extend to supply setup, server-config-change and logout hooks.
 */
package com.quaviro.sled.module;

public abstract class IModule {
    
    public abstract void setup();
    
    public abstract void onServerConfigChanged();
    
    public abstract void logout();
}
