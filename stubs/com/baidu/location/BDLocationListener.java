// Stand-in for the Baidu location SDK's listener interface (native SDK, not runnable on a JVM).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
