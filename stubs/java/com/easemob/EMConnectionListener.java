// Stand-in for the Easemob 2.x SDK (a messaging service), written for this app.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
