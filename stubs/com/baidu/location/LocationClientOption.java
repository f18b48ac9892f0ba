// Stand-in for the Baidu location SDK's LocationClientOption (native SDK, not runnable on a
// JVM): keeps the options the app sets; LocationClient reads the coordinate type and scan span.
package com.baidu.location;

/**
 * Starts as Hight_Accuracy, gcj02 and a scan span of 0; most setters only store a value that
 * nothing reads back, and both setOpenAutoNotifyMode forms just set one flag, ignoring their
 * arguments.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private String addrType;
    private String serviceName;
    private int scanSpan;
    private int priority;
    private int timeOut;
    private boolean openGps;
    private boolean cacheDisabled;
    private boolean needAddress;
    private boolean needLocationDescribe;
    private boolean needLocationPoiList;
    private boolean needDeviceDirect;
    private boolean needAltitude;
    private boolean locationNotify;
    private boolean ignoreKillProcess;
    private boolean ignoreCacheException;
    private boolean autoNotify;

    public LocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setAddrType(String addrType) { this.addrType = addrType; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public int getScanSpan() { return scanSpan; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setPriority(int priority) { this.priority = priority; }
    public void setTimeOut(int timeOut) { this.timeOut = timeOut; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void disableCache(boolean disable) { cacheDisabled = disable; }
    public void setIsNeedAddress(boolean need) { needAddress = need; }
    public void setIsNeedLocationDescribe(boolean need) { needLocationDescribe = need; }
    public void setIsNeedLocationPoiList(boolean need) { needLocationPoiList = need; }
    public void setNeedDeviceDirect(boolean need) { needDeviceDirect = need; }
    public void setIsNeedAltitude(boolean need) { needAltitude = need; }
    public void setLocationNotify(boolean notify) { locationNotify = notify; }
    public void setIgnoreKillProcess(boolean ignore) { ignoreKillProcess = ignore; }
    public void SetIgnoreCacheException(boolean ignore) { ignoreCacheException = ignore; }
    public void setOpenAutoNotifyMode() { autoNotify = true; }
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int locSensitivity) { autoNotify = true; }
}
