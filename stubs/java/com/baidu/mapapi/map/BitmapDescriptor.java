// Stand-in for the map SDK's marker icon (com.baidu.mapapi.map.BitmapDescriptor), not served here.
// The stand-in map draws no markers, so no drawable is decoded.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    /** Nothing was decoded, so there is nothing to free. */
    public void recycle() {
    }
}
