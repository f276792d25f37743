// Stand-in for the Baidu map SDK's search service (plain stand-in): a place search; here it only
// knows being released.
package com.baidu.mapapi.search.poi;

public class PoiSearch {

    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void destroy() {
        destroyed = true;
    }
}
