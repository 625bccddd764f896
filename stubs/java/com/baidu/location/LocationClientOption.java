// Stand-in for the Baidu location SDK, which no registry serves: the request options. The fix is
// fixed, so only the address and description switches change what start() delivers.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private boolean needAddress;
    private boolean needLocationDescribe;

    public LocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public void setIsNeedAddress(boolean need) { needAddress = need; }
    public void setIsNeedLocationDescribe(boolean need) { needLocationDescribe = need; }
    public void setCoorType(String coorType) { }
    public void setScanSpan(int scanSpan) { }
    public void setOpenGps(boolean openGps) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void setEnableSimulateGps(boolean enable) { }

    boolean isNeedAddress() { return needAddress; }
    boolean isNeedLocationDescribe() { return needLocationDescribe; }
}
