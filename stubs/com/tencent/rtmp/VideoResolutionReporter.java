// Stand-in for the streaming SDK's resolution reporter: remembers each stream's last size and
// passes a change on to TXRtmpApi.
package com.tencent.rtmp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoResolutionReporter {
    private static final Map<String, Long> lastSizes = new ConcurrentHashMap<>();

    public static void onResolutionChanged(String id, int width, int height) {
        long size = ((long) width << 32) | (height & 0xffffffffL);
        Long old = lastSizes.put(String.valueOf(id), size);
        if (old == null || old != size)
            TXRtmpApi.notifyVideoResolution(id, width, height);
    }
}
