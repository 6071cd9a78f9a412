// Stand-in for the Easemob 2.x SDK (a messaging service), written for this app.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
