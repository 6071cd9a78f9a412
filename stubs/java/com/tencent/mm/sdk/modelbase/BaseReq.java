// Stand-in for the old WeChat SDK (a sign-in and pay service), written for this app.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
