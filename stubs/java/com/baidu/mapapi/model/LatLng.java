// Stand-in for the map SDK's coordinate pair (com.baidu.mapapi.model.LatLng), not served here.
// Plain latitude/longitude in degrees; the stand-ins never convert between coordinate systems.
package com.baidu.mapapi.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + ", " + longitude + ")";
    }
}
