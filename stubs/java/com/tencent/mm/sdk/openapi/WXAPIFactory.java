// Stand-in for the old WeChat SDK (a sign-in and pay service), written for this app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/** No WeChat app here: an intent never carries a WeChat request or reply, so none is handled. */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Unlike the real SDK, the handler is never called.
                return false;
            }
        };
    }
}
