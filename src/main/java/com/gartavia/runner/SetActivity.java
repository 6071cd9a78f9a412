/*
 * Runs the settings screen. It shows the installed version name, opens the FAQ and about pages in
 * WebViewActivity, checks for an update and handles logout. xUtils routes every click to onClick
 * once onCreate has called ViewUtils.inject. onCreate sets ac first, so every handler and async
 * callback can use it. Logout clears the saved "user_info" preference and all WebView cookies
 * before the screen closes. The update check sends the installed version code to "android/check".
 * When the reply has state "0", a dialog offers to open the returned apk address.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.AppUtils;
import com.x.utils.L;
import com.x.utils.SPUtils;
import com.x.utils.Ts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class SetActivity extends IActivity {
	private static final String TAG = "SetActivity";
	/**
	 * Set to this in onCreate. Anonymous listeners and HTTP callbacks reach the activity through
	 * it.
	 */
	private Activity ac = null;
	@ViewInject(R.id.verson_v)
	private TextView verson_v = null;
	
	@OnClick({ R.id.title_back,R.id.cjwt_v,R.id.title_back, R.id.gywm_v,R.id.bbgx_v,R.id.to_exit})
	public void onClick(View v) {
		// Built on every click. Only the two web-page cases fill in the "title_txt" and "url"
		// extras that WebViewActivity reads.
		Intent intentweb =new Intent(ac, WebViewActivity.class);
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.cjwt_v:
			{
				//常见问题
				intentweb.putExtra("title_txt","常见问题");
				intentweb.putExtra("url", "http://www.runner-service.example/views/webview/faqcustomer.html");
				startActivity(intentweb);
			}
			break;
		case R.id.gywm_v:
			//关于我们
			intentweb.putExtra("title_txt","关于我们");
			intentweb.putExtra("url", "http://www.runner-service.example/views/weixin/aboutus.html");
			startActivity(intentweb);
			break;
		case R.id.bbgx_v:
			//检测版本更新
			checkVersion();
			break;
		case R.id.to_exit:
			try {
				final NormalDialog dialog = new NormalDialog(ac);
				dialog.content("确定要退出吗？")
				.style(1)
				.btnText("取消", "确定")
				.titleTextSize(23)
				.show();
			
				// With both set, the dialog can only close through one of its two buttons; back
				// and outside taps do nothing.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
	            dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
					@Override
					public void onBtnLeftClick() {
						//取消
						dialog.dismiss();
					}
				});
	            dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
					@Override
					public void onBtnRightClick() {
						dialog.dismiss();
						//直接退出
						SPUtils.put(ac, "user_info", "");
						// createInstance must come first, because CookieSyncManager.getInstance
						// throws IllegalStateException when no instance has been created.
						CookieSyncManager.createInstance(ac);
						CookieManager.getInstance().removeAllCookie();
						CookieSyncManager.getInstance().sync();
						ac.finish();
					}
				});
	           
			} catch (Exception e) {
				// Any failure while building or showing the dialog is only logged, and the screen
				// stays open.
				L.e(TAG, e.getLocalizedMessage(), e);
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检测版本更新
	 */
	private void checkVersion() {
		// The server decides from these properties. For example, version code 12 is sent as id
		// "12" with type "0".
		int versionCode = AppUtils.getVersionCode(ac);
		HashMap<String, String>propertys = new HashMap<String, String>();
		propertys.put("id", ""+versionCode);
		propertys.put("type", "0");
		HttpAsyncUtils.get(true, ac, "android/check", propertys, new HttpAsyncUtils.OnHttpListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					String jsonS = responseInfo.result.toString();
					Log.d(TAG, "jsonS =="+jsonS);
					
					JSONObject jsonb = new JSONObject(jsonS);
					String state = jsonb.getString("state");
					// Only state "0" shows the dialog; any other state ends here quietly. A
					// missing "state", "version" or field inside it throws JSONException, which is
					// handled at the catch below.
					if(state !=null && state.equals("0")){
						Ts.showLong(ac, "请求验证码成功");
						JSONObject versionJs = jsonb.getJSONObject("version");
						String  name = versionJs.getString("name");
						String  verson = versionJs.getString("version");
						// Declared final because the upgrade button's listener reads it when
						// tapped.
						final String apk = versionJs.getString("apk");
						
						final NormalDialog dialog = new NormalDialog(ac);
						dialog.content("发现最新版本"+verson+",建议立即升级！")
						.style(1)
						.btnText("取消", "立即升级")
						.titleTextSize(23)
						.show();
						
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
			            dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
							@Override
							public void onBtnLeftClick() {
								//取消
								dialog.dismiss();
							}
						});
			            
			            dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
							@Override
							public void onBtnRightClick() {
								//立即升级
								dialog.dismiss();
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									// The apk value is parsed as a URI and handed to whatever app
									// handles ACTION_VIEW for it. If no app does, startActivity
									// throws and the error is only logged.
									intent.setData(Uri.parse(apk));
									startActivity(intent);
								} catch (Exception e) {
									L.e(TAG, e.getLocalizedMessage(), e);
								}
							}
						});
					}
					
				} catch (JSONException e) {
					Ts.showLong(ac, "请求验证码失败");
					L.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		ac = this;
		// Fills the @ViewInject fields and binds the @OnClick method, so it must follow
		// setContentView; verson_v stays null until it runs.
		ViewUtils.inject(this);
		try {
			// Shown as "V" plus the version name, for example "V1.2.0". If the name can't be read,
			// the error is logged and the layout's own text stays.
			verson_v.setText("V"+AppUtils.getVersionName(ac));
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}
}
