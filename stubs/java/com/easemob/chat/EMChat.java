// Stand-in for the Easemob 2.x SDK (a messaging service), written for this app.
package com.easemob.chat;

import android.content.Context;

/** There is no chat server to set up here. */
public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        EMChatManager.getInstance().reset();
    }

    public void setAppInited() {
    }
}
