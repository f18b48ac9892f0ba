package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.send.SendPackage;

import org.json.JSONException;
import org.json.JSONObject;

/**请求继续拉取离线消息，startSendTime为起始时间*/
public class OffLineMsgGoOnSendPackage extends SendPackage {
    /**
     * Requests the next page of up to OFFLINE_PAGE_SIZE offline messages starting at startSendTime. No callback
     * is awaited.
     */
    public OffLineMsgGoOnSendPackage(long startSendTime) throws JSONException {
        super((byte) 102, (byte) 0);
        JSONObject json = new JSONObject();
        json.put("startSendTime", startSendTime);
        json.put("pageSize", MessageClient.OFFLINE_PAGE_SIZE);
        DataContent dataContent = new DataContent(json.toString().getBytes());
        dataContents = new DataContent[]{dataContent};
    }

    @Override
    public boolean waitCallback() {
        return false;
    }
}
