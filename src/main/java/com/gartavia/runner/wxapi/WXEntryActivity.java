/*
 * Serves as the WeChat SDK callback screen. onCreate builds an IWXAPI for APP_ID and passes the
 * launching intent to handleIntent, with this activity as the handler, so the SDK reports back
 * through onReq or onResp. Requests are ignored, and any response closes the screen.
 */
package com.gartavia.runner.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.x.utils.L;

public class WXEntryActivity extends WXCallbackActivity {
	
    private static final String TAG = "WXEntryActivity";
    
    public static final String WX_PAY_BACK_OK_ACTION = "fmpt_wx_pay_back_ok_action";
    
    private static final String WX_PAY_BACK_OK_ACTION_FW = "fmpt_wx_pay_back_ok_action_fw";
    
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    private IWXAPI api;
    
    private WXEntryActivity activity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        L.d(TAG, ">>>>onCreate ");
        
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        
        Intent intent = getIntent();
        // This must run after api is created. Without it, onResp never runs for this intent, so
        // nothing here finishes the screen.
        api.handleIntent(intent, this);
    }
    
    @Override
    public void onReq(BaseReq req) {}
    
    @Override
    public void onResp(BaseResp resp) {
        // A cancel or a failure (nonzero errCode) ends this callback screen too.
        finish();
        // This still runs after finish(), because finish only schedules the close.
        L.d(TAG, ">>>>onResp resp.errCode:" + resp.errCode);
    }
}
