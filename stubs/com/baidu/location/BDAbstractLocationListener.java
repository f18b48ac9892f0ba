// Stand-in for the Baidu location SDK's abstract listener (native SDK, not runnable on a JVM).
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
