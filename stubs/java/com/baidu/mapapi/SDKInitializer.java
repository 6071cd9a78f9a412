// Stand-in for the Baidu location and map SDK (a device), written for this app.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /**
     * Empty here; the Baidu map SDK sets itself up on this call.
     */
    public static void initialize(Context context) {
    }
}
