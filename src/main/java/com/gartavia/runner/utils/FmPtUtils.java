/*
 * Static helpers for the runner's session: a delayed activity finish, chat-server login with a
 * fixed password, reading the saved user from preferences as JSON, and storing a response's
 * Set-Cookie header. getUserID, isAuthOK and getUserInfo each parse the USER_INFO preference with
 * Gson, log any exception and then return null or false. The first loginHX overload saves its
 * context in a static field and registers one shared connection listener, and that listener's
 * disconnect handler reads the saved context.
 */
package com.gartavia.runner.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.util.NetUtils;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.http.ResponseInfo;
import com.x.utils.L;
import com.x.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class FmPtUtils {
	private static final String TAG = "FmPtUtils";
	/** The chat server password, read from the system property runner.chat.password. */
	private static final String HX_PASSWORD = System.getProperty("runner.chat.password", "YOUR_PASSWORD");

	/**
	 * delayed is in milliseconds, and zero or negative becomes 1000. The finish call runs on the
	 * Timer's own background thread, not the UI thread.
	 */
	public static void finish(final Activity ac, long delayed){
		try {
			if(delayed<=0){
				delayed=1000;
			}
			new Timer().schedule(new TimerTask() {
				
				@Override
				public void run() {
					try {
						ac.finish();
					} catch (Exception e) {
						Log.e(TAG, e.getLocalizedMessage(), e);
					}
				}
			}, delayed);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	

	/**
	 * Logs in with the username as given, unlike the other overload, which adds a "p" prefix. A
	 * null username skips login, but the connection listener is still added, once. The login result
	 * arrives later in the callback and is only logged.
	 */
	public static void loginHX(Context context,final String username) throws Exception {
		
		Log.d(TAG,
				"loginHX1>>> 登录聊天服务器 username:" + username);
		try {
			// Stored before the null check, so the listener's network check has a context even
			// when login is skipped.
			context1=context;
			if (username != null) {
				String password = HX_PASSWORD;
				Log.d(TAG,
						"loginHX1>>> 登录聊天服务器 password:" + "***");
			
				EMChatManager.getInstance().login(username, password,
						new EMCallBack() {

							@Override
							public void onSuccess() {
								Log.d(TAG, ">>> 登录聊天服务器成功");
							}

							@Override
							public void onError(int code, String message) {
								Log.d(TAG, "loginHX1 >>> 登录聊天服务器失败:" + message);
							}

							@Override
							public void onProgress(int arg0, String arg1) {
							}
						});
			}
			// 添加网络连接监听
			if (connectionListener == null) {
				connectionListener = new MyConnectionListener();
				EMChatManager.getInstance().addConnectionListener(connectionListener);
			}
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
			// Any failure is logged and rethrown wrapped in a checked Exception, so callers must
			// handle it.
			throw new Exception(e);
		}
		
		
		
	}
	
	/**
	 * Builds the chat username as "p" plus the saved user id, so id 42 gives p42, and does nothing
	 * when no user id is saved. Unlike the other overload, it stores no context and adds no
	 * connection listener.
	 */
	public static void loginHX(Context context){
		Log.d(TAG, ">>> loginHX2  登录聊天服务器  ");
		String userID=getUserID(context);
		if(userID!=null){
			
			String username="p"+getUserID(context);
			String password = HX_PASSWORD;
			
			Log.d(TAG, ">>> 登录聊天服务器 username:" + username);
			Log.d(TAG, ">>> 登录聊天服务器 password:" + "***");
			EMChatManager.getInstance().login(username, password,
					new EMCallBack() {

						@Override
						public void onSuccess() {
							Log.d(TAG, ">>> 登录聊天服务器成功");
						}

						@Override
						public void onError(int code, String message) {
							Log.d(TAG, ">>> 登录聊天服务器失败:" + message);
						}

						@Override
						public void onProgress(int arg0, String arg1) {
						}
					});
		}
		
	}

	/**
	 * Parses the USER_INFO preference as PostmanInfo and returns its id. Any exception while
	 * reading or parsing is logged and yields null.
	 */
	public static String getUserID(Context context) {
		String userID=null;
		try {
			String str = SPUtils.get(context, FmptConstant.USER_INFO)
					.toString();
			PostmanInfo user = new Gson().fromJson(str, PostmanInfo.class);
			userID = user.getId();
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
		return userID;
		
	}
	
	
	/**
	 * True only when the saved user's state is exactly "1". A null state, unparsable data or any
	 * exception gives false.
	 */
	public static boolean isAuthOK(Context context) {
	
		try {
			String str = SPUtils.get(context, FmptConstant.USER_INFO)
					.toString();
			PostmanInfo user = new Gson().fromJson(str, PostmanInfo.class);
			String state = user.getState();
			if (state != null && state.equals("1")) {
			
				return true;
			} else {

				return false;
			}
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
		
		
		return false;
	}

	/**
	 * Returns null unless the stored JSON is non-empty and parses to a user whose id is non-null
	 * and non-empty, so an entry like {"id":""} also gives null.
	 */
	public static PostmanInfo getUserInfo(Context context) {
		PostmanInfo user =null;
		try {
			String str = SPUtils.get(context, FmptConstant.USER_INFO);
			Log.d(TAG, "userJson ="+str);
			if(!TextUtils.isEmpty(str)){
				user = new Gson().fromJson(str, PostmanInfo.class);
				if(user.getId()!=null &&!user.getId().equals("") ){
					
				}else{
					user=null;
				}
			}
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
		return user;
	}

	public static void setUserInfo(Context context, String key, String value) {

		String str = SPUtils.get(context, FmptConstant.USER_INFO);
		if (str != null && !str.equals("")) {

			PostmanInfo user = new Gson().fromJson(str, PostmanInfo.class);
			if (user.getId() != null && !user.getId().equals("")) {
			
			}
		}

	}

	/**
	 * Returns the value stored under "cookie" by saveCookie, or null if reading throws.
	 */
	public static String getCookie(Context context) {
		String cookie=null;
		try {
			cookie = SPUtils.get(context, "cookie");
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
		return cookie;
	}

	/**
	 * Each header named exactly "Set-Cookie" (case-sensitive) is written under "cookie". With
	 * several such headers, the last one wins, and the result reflects only that last write. Null
	 * headers or an exception give false.
	 */
	public static boolean saveCookie(Context context, ResponseInfo responseInfo) {
		boolean ok = false;
		try {
			Header[] Heades = responseInfo.getAllHeaders();
			if (Heades == null) {
				return ok;
			}
			for (Header header : Heades) {
				if (header.getName().equals("Set-Cookie")) {
					L.d(TAG,
							"record: Name:" + header.getName() + " |  Value:"
									+ header.getValue());
					ok = SPUtils.put(context, "cookie", header.getValue());

				}
			}
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
		return ok;
	}

	
	/**
	 * 实现ConnectionListener接口
	 */
	static class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
		
		}

		@Override
		public void onDisconnected(final int error) {
			new Thread(new Runnable() {
				public void run() {
					if (error == EMError.USER_REMOVED || error==EMError.CONNECTION_CONFLICT) {
					}  else {
						if (NetUtils.hasNetwork(context1)){// 连接不到聊天服务器
							
						}
						else{ // 当前网络不可用，请检查网络设置
							
						}
					}
				}
			});
		}
	}
	/**
	 * Set by the first loginHX overload and read by the connection listener's network check.
	 */
	private static Context context1;
	/**
	 * Shared listener; once non-null, it has already been registered with the chat manager and is
	 * not added again.
	 */
	private static MyConnectionListener connectionListener;

}
