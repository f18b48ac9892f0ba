/*
 * Registers a DiscoveryApi with ModuleApiManager during setup and reinitializes DcServiceApi
 * whenever the server configuration changes. Logout does nothing.
 */
package com.quaviro.sled.module;

import com.quaviro.sled.http.DcServiceApi;

public class DiscoveryModule extends com.quaviro.sled.module.IModule {
    @Override
    public void setup(){
        ModuleApiManager.setDiscoveryApi(new DiscoveryApi());
    }

    @Override
    public void logout(){
    }

    @Override
    public void onServerConfigChanged(){
        DcServiceApi.init();
    }
}
