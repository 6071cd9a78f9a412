/*
 * Lets a user sign in with a phone number and an SMS code. Tapping get-code asks the server to
 * send a code and runs a 60-second countdown on that button. Meanwhile a content observer on the
 * SMS store re-reads the newest inbox message and fills the code field when it holds a code.
 * Tapping login posts the phone, the code and the last known location as JSON. A reply with state
 * "0" and a postman object saves that object, passes its id to FmPtUtils.loginHX and opens
 * MainActivity. The observer is registered in onCreate and unregistered in onDestroy.
 */
package com.gartavia.runner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.gartavia.runner.jsonbean.LoginTo;
import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.utils.FmPtUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.utils.Log;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;
import com.x.utils.SPUtils;
import com.x.utils.Ts;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class LoginActivity extends IActivity {
	
	private static final String JTPHONE = "106900000000000000";
	protected static final String TAG = "LoginActivity";
	/**
	 * Length of the code getyzm extracts: exactly this many letters or digits, with no letter or
	 * digit on either side.
	 */
	private static final int YZMLENGTH = 4;
	@ViewInject(R.id.phonenum_edtv)
	private EditText phonenum_edtv;
	@ViewInject(R.id.code_sms)
	private TextView code_sms;
	@ViewInject(R.id.get_Code)
	private TextView get_Code;
	@ViewInject(R.id.to_login_btn)
	private Button to_login_btn; 
	@ViewInject(R.id.x_title)
	private TextView x_titleV;
	private Activity activity = null;
	private boolean isTest = false;
	private String codeSMS = "12345";
	/**
	 * Seconds left on the get-code countdown; the background thread writes it and the UI-thread
	 * runnables read it for the label.
	 */
	private int count = 60;
	private String country = "86";
	private String phoneNum;
	private boolean ready;
	private boolean isChange = false;
	
	@OnClick({R.id.title_back,R.id.get_Code,R.id.to_login_btn})
	public void onClick(View v) {
		// Read on every click, so getCode and doLogin always use the field's current text.
		phoneNum = phonenum_edtv.getText().toString();
		switch (v.getId()) {
			case R.id.title_back:
				// Sends the app to the home screen instead of finishing, so this screen stays in
				// its task.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				break;
			case R.id.get_Code:
				getCode(phoneNum);
				break;
			case R.id.to_login_btn:
				try{
					codeSMS = code_sms.getText().toString();
					// getText().toString() does not give null here, so the empty check is the one
					// that blocks a login with no code.
					if(codeSMS != null && !codeSMS.equals("")){
						doLogin();
					}else{
						Ts.showShort(activity, "请输入短信验证码");
					}
				}catch(Exception e){
					L.e(TAG, e.getLocalizedMessage(), e);
				}
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		activity = this;
		if(isTest){
			try{
				startActivity(new Intent(activity, MainActivity.class));
				activity.finish();
			}catch(Exception e){
				
				
			}finally{
				activity.finish();
			}
		}
		ViewUtils.inject(this);
		Intent intent = getIntent();
		String x_title = intent.getStringExtra("x_title");
		String to_x = intent.getStringExtra("to_x");
		// Both extras must be present to relabel the title and the button; with either missing,
		// the layout's own text stays.
		if (x_title != null && to_x != null) {
			isChange = true;
			x_titleV.setText(x_title);
			to_login_btn.setText(to_x);
		}
		// Created on the main thread, so handleMessage runs there and may set code_sms directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String codestr = null;
				try {
					codestr = getsmsyzm();
					if (codestr != null) {
						code_sms.setText(codestr);
					}
				} catch (Exception e) {
					Log.e("smsreader", "验证码提取失败:" + codestr);
				}
			};
		};

		// fills in the verification code whenever the SMS store changes
		smsObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				handler.sendEmptyMessage(0);
			}
		};
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, smsObserver);
		
	}
	
	private void doLogin(){
		try{
			// When this gives null, the request goes out with city code "268" and 0.0 for both
			// coordinates.
			BDLocation amLocation = BaiduLBSService.getmLoation();
		LoginTo loginTo = new LoginTo();
		loginTo.setAction("Login");
		// LoginInfo is an inner class of LoginTo, so it is built through the loginTo instance. It
		// carries the phone, the typed code and fixed values.
		loginTo.setLoginInfo(loginTo.new LoginInfo(phoneNum, "1", codeSMS, "" , "2"));
		String cityCode = "268";
		 Double geoLat = 0.0;
		 Double geoLng = 0.0;
		if(amLocation != null){
			cityCode = amLocation.getCityCode();
			geoLat = amLocation.getLatitude();
			geoLng = amLocation.getLongitude();
		}
		// Longitude comes before latitude, and each is turned into text by concatenation, e.g. 0.0
		// becomes "0.0".
		loginTo.setPosition(loginTo.new Position(geoLng + "", geoLat + "", cityCode, "1"));
		 String loginTo_g = new Gson().toJson(loginTo);
			L.d(TAG,"loginTo:" + loginTo_g);
		HttpAsyncUtils.post(true, activity, "login", loginTo_g, new HttpAsyncUtils.OnHttpListener() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					String jsonb = responseInfo.result.toString();
					L.d(TAG, "onSuccess:" + jsonb);
					JSONObject jsonObject = new JSONObject(jsonb);
					// getString throws if "state" is missing; the catch below then shows a login
					// error.
					if(jsonObject == null || !jsonObject.getString("state").equals("0")){
						Ts.showLong(activity, "登录失败！");
						return;
					}
					// getJSONObject throws when "postman" is missing, and that also ends in the
					// outer catch's error toast.
					JSONObject jobjPostman = jsonObject.getJSONObject("postman");
					L.d(TAG, "jobjPostman:" + jobjPostman);
					if(jobjPostman != null){//登录成功
						try {
							String id = jobjPostman.getString("id");
							// Saved as a JSON string under the "user_info" key, the same key
							// LogoActivity logs at startup.
							SPUtils.put(activity, "user_info", jobjPostman.toString());
							//fmpt登录
							FmPtUtils.loginHX(activity,"p" + id);
							Intent intent = new Intent(activity,  MainActivity.class);
							intent.putExtra("fromlogin", 1);
							activity.startActivity(intent);
							// Finishing takes the login screen off the back stack, so back from
							// MainActivity does not return here.
							activity.finish();
						} catch (Exception e) {
							L.e(TAG, e.getLocalizedMessage(), e);
						}
					}else{
						Ts.showLong(activity, "登录失败！");
					}
				} catch (Exception e) {
					Ts.showLong(activity, "登录异常：" + e.getLocalizedMessage());
					L.e(TAG, e.getLocalizedMessage(), e);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		}catch(Exception e){
			Ts.showLong(activity, "登录异常：" + e.getLocalizedMessage());
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	private void getCode(String phone){
		try{
			HashMap<String, String> propertys = new HashMap<String, String>();
			propertys.put("phone", phone);
			// Fixed request type sent with the phone number.
			propertys.put("type", "0");
			HttpAsyncUtils.get(true, activity, "code", propertys, new HttpAsyncUtils.OnHttpListener() {
				
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try {
						String jsonS = responseInfo.result.toString();
						Log.d(TAG, "jsonS ==" + jsonS);
						JSONObject jsonJs = new JSONObject(jsonS);
						String state = jsonJs.getString("state");
						// A state other than "0" shows nothing; only success gets a toast.
						if(state == null || !state.equals("0")){
							
						}else{
							Ts.showLong(activity, "请求验证码成功");
						}
						
					} catch (JSONException e) {
						Ts.showLong(activity, "验证码失败");
						L.e(TAG, e.getLocalizedMessage(), e);
					}
					
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
					
				}
			});
			// countdown on the "get code" button, one tick per second; the button is off from the tap on
			get_Code.setEnabled(false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Reset on every start. The button is disabled first, so a second tap cannot
					// start a second countdown while one runs.
					count = 60;
					while (count > 0) {
						
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}finally{
							// count starts at 60, so the label shows 60 down to 2. After about 60
							// one-second sleeps, the button is enabled again and the thread ends,
							// or at the first tick after the screen is destroyed.
							if(activity.isDestroyed()){
								return;
							}else if(count>1){
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										get_Code.setTextColor(getResources().getColor(R.color.green));
										get_Code.setText("重新获取(" + count + ")");
										get_Code.setEnabled(false);
									}
								});
							}else{
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										get_Code.setText("获取验证码");
										get_Code.setTextColor(getResources().getColor(R.color.black));
										get_Code.setEnabled(true);
									}
								});
								return;
							}
						}
						count --;
					}
					
				}
			}).start();
		}catch(Exception e){
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	Handler handler = null;
	
	private ContentObserver smsObserver;

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so SMS changes no longer reach this screen's
		// handler once it is gone.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	};
	
	public String getsmsyzm() {
		String body = null;
		// Sorting by "_id desc" puts the newest inbox message first, and only that row is read.
		// Not a managed cursor: it is closed below, and a restart would requery a managed one.
		Cursor cur = getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "address", "read", "body" }, null, null,
				"_id desc");
		if (null == cur)
			return null;
		// Returns null when the query gives no cursor, when the inbox is empty, or when getyzm
		// finds no code in the newest message.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			body = cur.getString(cur.getColumnIndex("body"));
			// Newlines become spaces, so the body is searched as a single line.
			body = body.replaceAll("\n", " ");
			cur.close();
			return getyzm(body, YZMLENGTH);
		} else {
			cur.close();
			return body;
		}
	}

	public String getyzm(String strSource, int codeLength) {
		// 接受短信内容
		if (strSource.contains("飞毛跑腿")) {
			// Lookarounds keep a longer run from yielding a slice: with length 4, "48213" gives no
			// match. In "… 4821 …", "4821" is returned. Letters count too, so a standalone
			// 4-letter word that comes earlier would be returned first.
			String reg = "(?<![a-zA-Z0-9])([a-zA-Z0-9]{" + codeLength + "})(?![a-zA-Z0-9])";
			Pattern p = Pattern.compile(reg);
			Matcher m = p.matcher(strSource);
			if (m.find()) {
				// The lookarounds consume nothing, so group 0 holds the same text as group 1.
				return m.group(0);
			}
		}
		return null;
	}

}
