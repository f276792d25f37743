// Stand-in for the Baidu map SDK (map service; plain stand-in): a named place on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

    final String name;
    final LatLng position;

    MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    @Override
    public String toString() {
        return name + " " + position;
    }
}
