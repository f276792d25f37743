// Stand-in for the Baidu map SDK (map service; plain stand-in): a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;

    /** A null target or NaN zoom keeps the current one. */
    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(target != null ? target : status.target,
                Float.isNaN(zoom) ? status.zoom : Math.max(3f, Math.min(21f, zoom)));
    }
}
