// Stand-in for the Umeng social SDK (a sign-in and share service), written for this app.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/** The activity WeChat returns to; the subclass handles the request and the reply. */
public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
}
