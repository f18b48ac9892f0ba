/*
 * Handles the server's reply to a heartbeat by marking every pending heartbeat package in the
 * client as successfully sent. It walks the client's pending-package list with foreachPkgList,
 * collects each HeartbeatSendPackage into a local list, and only after the walk calls sendSuccess
 * on each one. The reply's own contents are never read.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.send.HeartbeatSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;
import java.util.List;

public class    HeartbeatReceiptHandler extends BaseHandler {

    public HeartbeatReceiptHandler(MessageClient client, ReceivePackage pkg){
        super(client, pkg);
    }
    @Override
    public void handle() throws Exception {
        LogPrint.debug("TCP", "心跳包的回复");
        final List<SendPackage> queryList = new ArrayList<SendPackage>();
        client.foreachPkgList(new Method.Func1E<SendPackage, Boolean>() {
            @Override
            public Boolean invoke(SendPackage tmpPkg) throws Exception {
                if(tmpPkg instanceof HeartbeatSendPackage){
                    queryList.add(tmpPkg);
                }
                return false;
            }
        });

        // sendSuccess runs after foreachPkgList has returned, so it is never called while the
        // client's list is being walked.
        for(SendPackage pkg : queryList){
            client.sendSuccess(pkg);
        }
    }
}
