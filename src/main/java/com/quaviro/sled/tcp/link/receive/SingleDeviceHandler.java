package com.quaviro.sled.tcp.link.receive;

import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.util.LogPrint;

import org.json.JSONObject;

import java.util.Date;

/**
 * Command -55: the account logged in on another device and this one is put off: the link stops
 * and the app is told with ACTION_SINGLE_DEVICE (the frame's JSON "device" that signed in and its
 * "time" in ms, as the extras "device" and "time", a Date).
 */
public class SingleDeviceHandler extends BaseHandler {
    public SingleDeviceHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        LogPrint.debug("TCP", "single device");
        client.stopRun();
        Intent intent = new Intent(CommonStatic.ACTION_SINGLE_DEVICE);
        if (pkg.getDataCount() > 0) {
            JSONObject frame = new JSONObject(getContentString(0));
            intent.putExtra("device", frame.optString("device"));
            intent.putExtra("time", new Date(frame.optLong("time")));
        }
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }
}
