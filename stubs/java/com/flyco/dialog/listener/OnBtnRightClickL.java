// Stand-in for the FlycoDialog SDK (listener), written for this app.
package com.flyco.dialog.listener;

public interface OnBtnRightClickL {
    void onBtnRightClick();
}
