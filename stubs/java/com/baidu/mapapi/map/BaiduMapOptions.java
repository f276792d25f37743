// Stand-in for the Baidu map SDK (map service; plain stand-in): the starting status of a MapView.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    MapStatus mapStatus;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.mapStatus = status;
        return this;
    }
}
