// Stand-in for the map SDK's marker icon (com.baidu.mapapi.map.BitmapDescriptor), not served here.
// It only names the drawable resource; the stand-in map draws no markers, so nothing is decoded.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** For tests: the drawable resource the icon was made from. */
    public int getResourceId() {
        return resourceId;
    }

    /** Nothing was decoded, so there is nothing to free. */
    public void recycle() {
    }
}
