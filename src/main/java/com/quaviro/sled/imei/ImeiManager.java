package com.quaviro.sled.imei;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.DeviceUniqueIdFactory;

/**
 * Where the device id sent with sign-in comes from. The default provider gives the app's own
 * device id; a variant may install its own provider (e.g. one that reads a managed device's IMEI).
 */
public class ImeiManager {

    public interface IImeiProvider {
        String getImei();
    }

    protected static IImeiProvider imeiProvider = new IImeiProvider() {
        @Override
        public String getImei() {
            return DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance);
        }
    };

    public static IImeiProvider getImeiProvider() {
        return imeiProvider;
    }

    public static void setImeiProvider(IImeiProvider provider) {
        imeiProvider = provider;
    }
}
