// Stand-in for the map SDK's forward geocoding result (com.baidu.mapapi.search.geocode.GeoCodeResult), not served here.
// The app never asks for forward geocoding; it only implements the listener method that takes this type.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
