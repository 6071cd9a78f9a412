// Stand-in for the Baidu location and map SDK (a device), written for this app.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
