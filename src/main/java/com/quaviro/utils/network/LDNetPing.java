package com.quaviro.utils.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Pings a host with the system ping command, handing each output line to the listener.
 */
public class LDNetPing {

    public interface LDNetPingListener {
        void OnNetPingFinished(String log);
    }

    private final LDNetPingListener listener;
    private final int sendCount;

    public LDNetPing(LDNetPingListener listener, int sendCount) {
        this.listener = listener;
        this.sendCount = sendCount;
    }

    /**
     * Blocks until the ping ends. isNeedL asks for a large (1024 byte) packet.
     */
    public void exec(String host, boolean isNeedL) throws Exception {
        String command = "ping -c " + sendCount + (isNeedL ? " -s 1024 " : " ") + host;
        Process process = Runtime.getRuntime().exec(command);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                listener.OnNetPingFinished(line);
            }
        } finally {
            process.destroy();
        }
    }
}
