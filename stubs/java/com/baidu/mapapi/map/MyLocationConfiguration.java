// Stand-in for the map SDK's own-location layer settings (com.baidu.mapapi.map.MyLocationConfiguration), not served here.
// The app only names the LocationMode type.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }
}
