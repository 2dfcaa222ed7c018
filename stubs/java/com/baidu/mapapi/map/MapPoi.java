// Stand-in for the map SDK's point-of-interest type (com.baidu.mapapi.map.MapPoi), not served here.
// The app only names the type in its map-click listener; the stand-in map has no POIs to tap.
package com.baidu.mapapi.map;

public class MapPoi {
}
