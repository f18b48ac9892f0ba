/*
 * Each hop runs a one-packet ping with a 2-second wait and a TTL equal to the hop number, and
 * blocks until that ping exits. The first "From <address>" in the output names the hop. A "bytes
 * from" line means the host itself replied, which ends the trace once that hop's line has been
 * reported.
 */
package com.quaviro.utils.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traces the route to a host with pings of growing TTL: each hop gives a line "ttl\taddress"
 * ("ttl\t*" when nothing answers); the trace ends at the host or after 30 hops.
 */
public class LDNetTraceRoute {

    public interface LDNetTraceRouteListener {
        void OnNetTraceUpdated(String log);
    }

    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([^\\s:]+)");

    private final LDNetTraceRouteListener listener;

    public LDNetTraceRoute(LDNetTraceRouteListener listener) {
        this.listener = listener;
    }

    public void startTraceRoute(String host) throws Exception {
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            Process process = Runtime.getRuntime().exec("ping -c 1 -W 2 -t " + ttl + " " + host);
            String hop = null;
            boolean reached = false;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = FROM.matcher(line);
                    // Only the first match is kept, so later From lines in the same output do not
                    // replace the hop.
                    if (hop == null && matcher.find())
                        hop = matcher.group(1);
                    if (line.contains("bytes from"))
                        reached = true;
                }
                process.waitFor();
            } finally {
                process.destroy();
            }
            listener.OnNetTraceUpdated(ttl + "\t" + (hop == null ? "*" : hop));
            if (reached)
                return;
        }
    }
}
