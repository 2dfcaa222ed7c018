// Stand-in for the map SDK's geocoding listener (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener), not served here.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
