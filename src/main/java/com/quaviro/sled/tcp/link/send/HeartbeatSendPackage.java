/*
 * Defines the heartbeat package. A send failure is raised as a RuntimeException after the base
 * failure handling.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;

public class HeartbeatSendPackage extends SendPackage {
    public HeartbeatSendPackage() {
        super((byte)6, (byte)0);
    }

    @Override
    protected void fail() {
        super.fail();
        // The exception propagates to whoever calls fail().
        throw new RuntimeException("heartbeat send fail!");
    }
}
