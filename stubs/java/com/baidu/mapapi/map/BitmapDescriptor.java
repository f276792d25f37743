// Stand-in for the Baidu map SDK (map service; plain stand-in): an icon for the map.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
