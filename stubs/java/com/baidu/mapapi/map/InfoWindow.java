// Stand-in for the map SDK's pop-up over a map point (com.baidu.mapapi.map.InfoWindow), not served here.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    private final View view;

    /** position and yOffset are accepted; the stand-in map does not place by coordinates. */
    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
    }

    /** For tests: the view shown (e.g. its TextView, to read or click). */
    public View getView() {
        return view;
    }
}
