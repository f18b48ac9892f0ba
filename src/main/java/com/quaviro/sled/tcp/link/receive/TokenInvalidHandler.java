/*
 * Reacts to an expired-token notice by refreshing the token and re-verifying the socket. A static
 * timestamp shared by all instances spaces these refreshes at least 8000 ms apart.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.util.LogPrint;

/**token过期处理*/
public class TokenInvalidHandler extends BaseHandler{

    static volatile long lastUpdateTokenTime;
    public TokenInvalidHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        LogPrint.debug("TCP", "token过期");

        long timeNow = System.currentTimeMillis();

        // If the last refresh was 3000 ms ago, this sleeps 8000 - 3000 = 5000 ms. With no earlier
        // refresh (timestamp 0) or a clock that moved backwards, nothing waits.
        if(timeNow > lastUpdateTokenTime && timeNow - lastUpdateTokenTime < 8000){
            long less = 8000 - (timeNow - lastUpdateTokenTime);
            Thread.sleep(less);
        }
        // Failures here are printed and swallowed. The timestamp below is still updated, so a
        // failed refresh also starts the 8000 ms wait.
        try {
            client.updateToken();
            client.socketVerify();
        } catch (Exception e) {
            e.printStackTrace();
        }

        lastUpdateTokenTime = System.currentTimeMillis();
    }
}
