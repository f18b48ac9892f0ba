/*
 * Builds a position report holding longitude, latitude, the logged-in user's identity number and
 * user number, and a device id, as JSON content. waitCallback returns false.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.google.gson.JsonObject;

/**向通信服务上报地理位置信息*/
public class LocationSendPackage extends SendPackage {

    /**
     * The id is cached in a static shared by all instances. A null result is fetched again on the
     * next call.
     */
    protected static String androidId;

    protected static String getAndroidId() {
        if(androidId == null){
            androidId = DeviceUniqueIdFactory.getAndroidId();
        }
        return androidId;
    }

    public LocationSendPackage(double longitude, double latitude) {
        super((byte)21, (byte)0, createContent(longitude, latitude));
    }

    protected static String createContent(double longitude, double latitude){
        // Requires a logged-in user. The content is built once, at construction, from the user
        // current at that moment.
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("longitude", longitude);
        jsonObject.addProperty("latitude", latitude);
        jsonObject.addProperty("userIdentity", self.getIdentityNum());
        jsonObject.addProperty("deviceId", getAndroidId());
        jsonObject.addProperty("userNum", self.getUserNum());
        return jsonObject.toString();
    }

    @Override
    public boolean waitCallback() {
        return false;
    }
}
