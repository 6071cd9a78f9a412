// Stand-in for the iFlytek MSC SDK (a speech engine), written for this app.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
