/*
 * Offers two tabs for recommending the app, plus a button that opens RecommPrizeActivity_Myre. The
 * first tab sends a typed phone number to the "refer/phone" request and reports the result in a
 * short toast. The second shows a QR code encoding a referral address with the signed-in postman's
 * id, drawn on a background thread and set as erwm_t's background.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;
import com.x.utils.QRCodeUtil;
import com.x.utils.Ts;

import java.util.HashMap;

import org.json.JSONObject;

public class RecommPrizeActivity extends IActivity{
	private Activity ac = null;

	private static final String TAG = "RecommPrizeActivity";
	@ViewInject(R.id.phone_num)
	private EditText phone_num = null;
	@ViewInject(R.id.erwm_t)
	private TextView erwm_t = null;
	@ViewInject(R.id.tab1)
	private TextView tab1V = null;
	@ViewInject(R.id.tab2)
	private TextView tab2V = null;
	@ViewInject(R.id.tab_c_1)
	private RelativeLayout tab_c_1 = null;
	@ViewInject(R.id.tab_c_2)
	private RelativeLayout tab_c_2 = null;
	@ViewInject(R.id.checkMyRecom_bt)
	private Button checkMyRecom = null;
	
	/**
	 * tab1 and tab2 swap which tab gets the selected background and which content layout shows;
	 * the two cases mirror each other.
	 */
	@OnClick({R.id.title_back,R.id.to_tj,R.id.tab1,R.id.tab2})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.to_tj:
			doTj();
			break;
		case R.id.tab1:
			tab1V.setBackgroundResource(R.drawable.t_bg);
			tab2V.setBackgroundResource(R.drawable.t_bg_w);
			// The selected tab's content shows and the other takes no space.
			tab_c_1.setVisibility(View.VISIBLE);tab_c_2.setVisibility(View.GONE);
			break;
		case R.id.tab2:
			tab2V.setBackgroundResource(R.drawable.t_bg);
			tab1V.setBackgroundResource(R.drawable.t_bg_w);
			tab_c_2.setVisibility(View.VISIBLE);tab_c_1.setVisibility(View.GONE);
			break;
		}
		
	}
	/**
	 * An empty phone field shows a prompt and sends nothing. A response with state "0" toasts
	 * success or failure from the boolean "result"; other states, and failed requests, show
	 * nothing.
	 */
	private void doTj() {
		String phoneNum = phone_num.getText().toString();
		if( phoneNum!=null && !phoneNum.equals("")){
			try {
				HashMap<String,String> propertys = new HashMap<String,String>();
				propertys.put("phone", phoneNum);
				HttpAsyncUtils.get(true, ac, "refer/phone", propertys, new HttpAsyncUtils.OnHttpListener(){

					@Override
					public void onStart() {}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {}
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							String jsonS = responseInfo.result.toString();
							Log.d(TAG, "jsonS =="+jsonS);
							JSONObject jsonb = new JSONObject(jsonS);
							String state = jsonb.getString("state");
							if (state != null && state.equals("0")) {
								boolean isOk = jsonb.getBoolean("result");
								if(isOk){
									Ts.showShort(ac, "推荐发送成功");
								} else {
									Ts.showShort(ac, "推荐发送失败");
								}
							}
						} catch (Exception e) {
							Ts.showShort(ac, "推荐发送异常");
							L.e(TAG, e.getLocalizedMessage(), e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {}
					
				});
			} catch (Exception e) {
				L.e(TAG, e.getLocalizedMessage(), e);
			}
		} else {
			Ts.showShort(ac, "请输入手机号码");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomm);
		ac = this;
		//查看我的推荐
		Button bt = (Button) this.findViewById(R.id.checkMyRecom_bt);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RecommPrizeActivity.this,
						RecommPrizeActivity_Myre.class));
			}

		});
		// Injection has to follow setContentView, because the annotated fields are looked up in
		// the layout just set.
		ViewUtils.inject(ac);
		// Reads the signed-in postman from stored user info; its id becomes the postmanId
		// parameter that the QR code carries.
		PostmanInfo postmanInfo = FmPtUtils.getUserInfo(ac);
		doErwm("http://www.runner.example/refer?postmanId="+postmanInfo.getId());
	}
	/**
	 * The logo is decoded on the calling thread, then a 250 by 250 QR image with the logo is built
	 * on a new thread. The result is applied on the UI thread, because views may only be changed
	 * there; a null bitmap leaves erwm_t unchanged.
	 */
	private void doErwm(String content) {
		// 加载Logo图标
		Bitmap logoBm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = QRCodeUtil.createQRImage(content, 250, 250, logoBm);
				if (bitmap != null) {//更新界面要回到UI 线程，用runOnUiThread
					ac.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							erwm_t.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
}
