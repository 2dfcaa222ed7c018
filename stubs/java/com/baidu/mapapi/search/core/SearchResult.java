// Stand-in for the map SDK's search result base (com.baidu.mapapi.search.core.SearchResult), not served here.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    public ERRORNO error;
}
