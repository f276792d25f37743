// Stand-in for the Baidu map SDK (map service; plain stand-in): an icon at a map point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    final BitmapDescriptor icon;
    /**
     * Stored only: unlike the SDK, this MapView never drags markers.
     */
    final boolean draggable;
    private String title;

    Marker(LatLng position, BitmapDescriptor icon, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
