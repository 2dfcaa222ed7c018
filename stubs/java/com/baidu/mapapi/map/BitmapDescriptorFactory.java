// Stand-in for the map SDK's icon factory (com.baidu.mapapi.map.BitmapDescriptorFactory), not served here.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
