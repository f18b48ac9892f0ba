package com.quaviro.sled.tcp.link.receive;

import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.util.LogPrint;

/**
 * Command -55: the account logged in on another device and this one is put off: the link stops
 * and the app is told with ACTION_SINGLE_DEVICE (the server's text, if any, as "content").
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
        if (pkg.getDataCount() > 0)
            intent.putExtra("content", getContentString(0));
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }
}
