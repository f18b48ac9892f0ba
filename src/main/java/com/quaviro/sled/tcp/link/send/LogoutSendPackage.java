package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;

/** Tells the server this device logs out (command 8); no answer is awaited. */
public class LogoutSendPackage extends SendPackage {
    public LogoutSendPackage() {
        super((byte) 8, (byte) 0);
    }

    @Override
    public boolean waitCallback() {
        return false;
    }
}
