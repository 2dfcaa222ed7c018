// Stand-in for the location SDK's request settings (com.baidu.location.LocationClientOption), not served here.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    int scanSpan;

    /** true: the GPS provider is asked too, besides the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Accepted for the callers; the stand-in never converts coordinates, whatever type is named. */
    public void setCoorType(String coorType) {
    }

    /** Minimum time between fixes, milliseconds. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
