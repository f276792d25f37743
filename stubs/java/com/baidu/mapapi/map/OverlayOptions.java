// Stand-in for the Baidu map SDK (map service; plain stand-in): describes an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
