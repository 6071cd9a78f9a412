// Stand-in for the iFlytek MSC SDK (a speech engine), written for this app.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    /**
     * The context and params are ignored here, and the same instance is always returned. In the
     * MSC SDK, params carries the app id used to initialise the engine.
     */
    public static SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
