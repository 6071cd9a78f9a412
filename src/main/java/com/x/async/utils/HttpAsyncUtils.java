/*
 * Sends GET requests with query parameters and POST requests with JSON bodies to paths under the
 * base URL IP, all through one shared xUtils HttpUtils client. Each request carries the stored
 * cookie, and each reply's cookie is saved back. A reply is parsed as JSON, and only "state" 0
 * reaches the caller's OnHttpListener. Other states show a toast, and state 1 also clears the
 * stored "user_info" and opens LoginActivity. An optional progress dialog is shown before sending
 * and dismissed in the callbacks. After a successful "postman/modify" or "postman/withdraw" post,
 * upDateUser refreshes the cached profile.
 */
package com.x.async.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.gartavia.runner.LoginActivity;
import com.gartavia.runner.R;
import com.gartavia.runner.utils.FmPtUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.x.utils.L;
import com.x.utils.NetUtils;
import com.x.utils.SPUtils;
import com.x.utils.Ts;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HttpAsyncUtils {

	protected static final String TAG = "HttpAsyncUtils";
	
	public static boolean isShowWhat = true;
	/**
	 * Every request URL is IP plus a relative path, so a value given through the "runner.server"
	 * system property must end with '/', as the default does.
	 */
	public static final String IP = System.getProperty("runner.server", "http://www.runner.example/");
	public static final String UPIMG_URI = IP+"img/upload";
	/**
	 * This single client is shared by every request. Each send sets its cache expiry on the client
	 * just before sending, so the last value set applies.
	 */
	static HttpUtils http = new HttpUtils();
	
	/**
	 * Used by both get and post. It changes only through setCurrentHttpCacheExpiry.
	 */
	public static long mCurrrequestexpiry = 1000l;
	
	public static void setCurrentHttpCacheExpiry(long currRequestExpiry){
		// Values of 100 or less are ignored and the previous value is kept. For example, 50 keeps
		// 1000, while 5000 replaces it.
		if(currRequestExpiry>100){
			try {
				mCurrrequestexpiry = currRequestExpiry;
			} catch (Exception e) {
				L.e(TAG, e.getLocalizedMessage(),e);
			}
		}
	}
	
	/**
	 * Reloads the current user's profile and stores it under "user_info".
	 */
	private static void upDateUser(final Context context){
		L.d(TAG, ">>> upDateUser---");
		String id = FmPtUtils.getUserID(context);
		// With no stored user id there is nothing to refresh, so no request is sent.
		if(id==null){
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("type", "2");
		String cookie = FmPtUtils.getCookie(context);
		Log.d(TAG, "get cookie == " + (cookie == null ? "null" : "***"));
		params.setHeader("Cookie", cookie);
		// This fixed 800 overrides the shared expiry. Later get and post calls set their own value
		// again before sending.
		http.configCurrentHttpCacheExpiry(800);
		http.send(HttpRequest.HttpMethod.GET,
				IP+"profile",
				params,
				new RequestCallBack<Object>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							// The cookie is saved before parsing, so the session is updated even
							// when state is nonzero or parsing fails.
							FmPtUtils.saveCookie(context, responseInfo);
							String result = responseInfo.result.toString();
							L.d(TAG, ">>> [profile] >>> onSuccess:"+result);
							JSONObject jsonObject = new JSONObject(result);
							int state = jsonObject.getInt("state");
							// Only state 0 overwrites "user_info". Other states, a missing
							// "postman" key (getJSONObject throws) and failures leave the stored
							// profile unchanged.
							if(state==0){
								JSONObject jobjPostman = jsonObject.getJSONObject("postman");
								if(jobjPostman!=null){
									SPUtils.put(context, "user_info", jobjPostman.toString());//user info
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e.getLocalizedMessage(),e);
						}
					}

					// A failed refresh is dropped without a log or a toast.
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
	}
	
	/**
	 * The uri is relative to IP, and each propertys entry becomes a query parameter. isDialogShow
	 * controls both the progress dialog and most toasts.
	 */
	public static void get(final boolean isDialogShow,final Context context,String uri,Map<String, String> propertys,final OnHttpListener onHttpListener){
		Dialog progressDialog = null;
		try {
			// When offline the method returns without calling onHttpListener, so the caller gets
			// no callback at all.
			if(!NetUtils.isConnected(context)){
				Log.d(TAG,"NetUtils.isConnected(context)..........................."+NetUtils.isConnected(context));
				if(isDialogShow){
					Ts.showShort(context, "请检查网络");
				}
				return;
			}else{
				if(isDialogShow){
					progressDialog = progressDialogShow(context);
				}
			}
			// A final copy is made so the anonymous callback can capture the dialog, which stays
			// null when isDialogShow is false.
			final Dialog dialog = progressDialog;
			RequestParams params = new RequestParams();
			if(propertys!=null){
				for (Map.Entry<String, String> property : propertys.entrySet()) {
					// A null key or value throws here. The outer catch logs it and cancels the
					// dialog, and no request is sent.
					String propertyName = property.getKey().toString();
					String propertyValue = property.getValue().toString();
					Log.d(TAG, "propertyName == " + propertyName);
					Log.d(TAG, "propertyValue == " + propertyValue);
					params.addQueryStringParameter(propertyName, propertyValue);
				}
			}
			String cookie = FmPtUtils.getCookie(context);
			Log.d(TAG, "get cookie == " + (cookie == null ? "null" : "***"));
			params.setHeader("Cookie", cookie);
			http.configCurrentHttpCacheExpiry(mCurrrequestexpiry);
			http.send(HttpRequest.HttpMethod.GET,
					IP+uri,
					params,
					new RequestCallBack<Object>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							try {
								if(isDialogShow){
									// The dialog is closed before parsing and again in finally, so
									// it also closes when parsing throws.
									cancel(dialog);
								}
								FmPtUtils.saveCookie(context, responseInfo);
								String result = responseInfo.result.toString();
								L.d(TAG, ">>>"+uri+">>> onSuccess:"+result);
								JSONObject jsonObject = new JSONObject(result);
								// A reply without an int "state" throws. It is only logged, and
								// the listener is not called.
								int state = jsonObject.getInt("state");
								// The listener hears only state 0. Nonzero states call neither
								// onSuccess nor onFailure.
								if(state == 0){
									if(onHttpListener!=null){
										onHttpListener.onSuccess(responseInfo);
									}
								}else{	
									// Every nonzero state needs a "msg" key. If it is missing,
									// this throws before the branches below run, so even state 1
									// does not redirect to login.
									String msg = jsonObject.getString("msg");
									if(state==1){//未登录
										SPUtils.put(context, "user_info", "");
										Ts.showShort(context, "失败:未登录");
										// FLAG_ACTIVITY_NEW_TASK is added only when context is not
										// an Activity, because Android requires a new task to
										// start an activity from a non-Activity context.
										context.startActivity(new Intent(context,LoginActivity.class).addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
									}else if(state==2){//认证
										Ts.showShort(context, "失败:跑男未认证");
									}else if(state==3){//自动登录失败
										Ts.showShort(context, "失败:自动登录失败，session过期");
									}else if(state==4){//未找到资源 如用户、订单
										Ts.showShort(context, "失败:未找到资源 如用户、订单");
									}else if(state==-1){
										// State -1 shows the server's msg only when isDialogShow
										// is true. States not listed here, such as 5, show
										// nothing.
										if(isDialogShow){
											Ts.showShort(context, msg);
										}
									}else if(state==-2){//请求数据有误，如传入经纬度有误，城市编码未传入
										Ts.showShort(context, "失败:请求数据有误，如传入经纬度有误，城市编码未传入");
									}
								}
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(),e);
							}finally{
								if(isDialogShow){
									cancel(dialog);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							L.d(TAG, uri+">>> onFailure:"+msg);
							try {
								if(isDialogShow){
									cancel(dialog);
									// The toast shows the library's failure message, and only when
									// the dialog was requested.
									Ts.showShort(context, msg);
								}
								if(onHttpListener!=null){
									onHttpListener.onFailure(error, msg);
								}
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(),e);
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(),e);
			if(isDialogShow){
				cancel(progressDialog);
			}
		}
	}

	/**
	 * The json string is sent as the UTF-8 request body. The callbacks handle states like get,
	 * except for the profile refresh after certain paths.
	 */
	public static void post(final boolean isDialogShow,final Context context,String uri,String json,final OnHttpListener onHttpListener){
		Dialog progressDialog = null;
		try {
			if(!NetUtils.isConnected(context)){
				if(isDialogShow){
		        	Ts.showShort(context, "请检查网络");
				}
	        	return;
			}else{
				if(isDialogShow){
					progressDialog = progressDialogShow(context);
				}	
			}
			
			final Dialog dialog = progressDialog;
			RequestParams params = new RequestParams();
			params.addHeader("Content-Type", "application/json");
			String cookie = FmPtUtils.getCookie(context);
			Log.d(TAG, "post cookie == " + (cookie == null ? "null" : "***"));
			Log.d(TAG, "post json == " + json);
			params.setHeader("Cookie", cookie);
			// A null json throws from the StringEntity constructor. The outer catch then cancels
			// the dialog before anything is sent.
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
			
			http.configCurrentHttpCacheExpiry(mCurrrequestexpiry);
			
			http.send(HttpRequest.HttpMethod.POST,
					IP+uri,
					params,
					
					new RequestCallBack<Object>() {
	
						@Override
						public void onStart() {
							super.onStart();
						}
	
						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							try {
								if(isDialogShow){
									// Unlike get there is no finally, but closing the dialog first
									// still covers the case where parsing throws.
									cancel(dialog);
								}
								FmPtUtils.saveCookie(context, responseInfo);
								String result = responseInfo.result.toString();
								L.d(TAG, ">>>"+uri+">>> onSuccess:"+result);
								JSONObject jsonObject = new JSONObject(result);
								int state = jsonObject.getInt("state");
								if(state == 0){
									// Only these two paths change the cached profile. upDateUser
									// starts a separate request and does not wait for it before
									// the listener below runs.
									if(uri.equals("postman/modify") || uri.equals("postman/withdraw")){
										upDateUser(context);
									}
									if(onHttpListener!=null){
										onHttpListener.onSuccess(responseInfo);
									}
								}
								else{
									String msg = jsonObject.getString("msg");
									if(state==1){//未登录
										SPUtils.put(context, "user_info", "");
										Ts.showShort(context, "失败:未登录");
										context.startActivity(new Intent(context,LoginActivity.class).addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
									}else if(state==2){//认证
										Ts.showShort(context, "失败:跑客未认证");
									}else if(state==3){//自动登录失败
										Ts.showShort(context, "失败:自动登录失败，session过期");
									}else if(state==4){//未找到资源 如用户、订单
										Ts.showShort(context, "失败:未找到资源 如用户、订单");
									}else if(state==-1){
										if(isDialogShow){
											Ts.showShort(context, msg);
										}
									}else if(state==-2){//请求数据有误，如传入经纬度有误，城市编码未传入
										Ts.showShort(context, "失败:请求数据有误，如传入经纬度有误，城市编码未传入");
									}
								}
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(),e);
								// The generic failure toast appears only when the dialog was
								// requested. Otherwise a parse error stays silent.
								if(isDialogShow){
									Ts.showShort(context, "失败:出现异常！");
								}
							}
						}
	
						@Override
						public void onFailure(HttpException error, String msg) {
							try {
								L.d(TAG, uri+">>> onFailure:"+msg);
								if(isDialogShow){
									cancel(dialog);
									Ts.showShort(context, msg);
								}
								if(onHttpListener!=null){
									onHttpListener.onFailure(error, msg);
								}
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(),e);
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(),e);
			if(isDialogShow){
				cancel(progressDialog);
			}
		}
	}

	/**
	 * Only onSuccess and onFailure are called by this class. onLoading and onStart are never
	 * invoked here.
	 */
	public interface OnHttpListener{
		public void onSuccess(ResponseInfo<Object> responseInfo);
		public void onFailure(HttpException error, String msg);
		public void onLoading(long total, long current, boolean isUploading);
		public void onStart();
	}
	
	/**
	 * Returns null if building the dialog fails. Because it is cancelable, the user can close it
	 * with Back while the request keeps running.
	 */
	private static Dialog progressDialogShow(final Context context){
		Dialog progressDialog = null;
		try {
			progressDialog = new Dialog(context, R.style.progress_dialog);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			msg.setText("加载中...");
			progressDialog.show();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(),e);
		}
		return progressDialog;
	}
	
	/**
	 * Called with null when no dialog was shown or building it failed. The resulting exception is
	 * caught and logged.
	 */
	private static void cancel(Dialog progressDialog){
		try {
			progressDialog.dismiss();
			progressDialog.cancel();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(),e);
		}
	}
	
}
