// Stand-in for the map SDK's map widget (com.baidu.mapapi.map.MapView), not served here.
// A plain FrameLayout (usable in layout XML) that draws no tiles; its BaiduMap keeps the map's content
// and puts the shown info window's view inside it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing to resume: no tiles are loaded. */
    public void onResume() {
    }

    /** Nothing to pause: no tiles are loaded. */
    public void onPause() {
    }

    /** Nothing to free: no tiles are loaded. */
    public void onDestroy() {
    }
}
