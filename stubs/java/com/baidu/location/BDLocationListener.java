// Stand-in for the Baidu location SDK (a device service; plain stand-in): receives position fixes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
