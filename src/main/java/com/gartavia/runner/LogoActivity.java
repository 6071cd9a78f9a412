/*
 * Shows a splash screen with the app version and clears the files in the saved-image directory on
 * a background thread. After the delay it opens MainActivity if FmPtUtils.getUserInfo returned
 * user info, or LoginActivity otherwise, and finishes itself either way. The same result hides or
 * shows to_in, so the hint and the target screen always agree.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.gartavia.runner.utils.FmptConstant;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.x.utils.AppUtils;
import com.x.utils.SPUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LogoActivity extends IActivity {

	protected static final String TAG = "LogoActivity";
	private Activity activity = null;
	/**
	 * Splash delay in milliseconds: 3500 is 3.5 seconds.
	 */
	private static int TIME = 3500;
	boolean isAppRunning = false;
	/**
	 * The splash delay's timer, cancelled in onDestroy so it opens no screen once the splash is
	 * closed and its thread ends.
	 */
	private Timer timer = null;
	@ViewInject(R.id.to_in)
	private TextView to_in = null;
	@ViewInject(R.id.version_tstv)
	private TextView version_tstv = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		activity = this;
		ViewUtils.inject(this);
		version_tstv.setText("V" + AppUtils.getVersionName(activity));
		
		Log.d("IPRMainApplication", "LogoActivity >>> TIME == " + TIME);
		try{
			
			// clears the saved image directory in the background
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						File f = new File(FmptConstant.saveImageDirectory);
						if (f != null && f.exists() && f.isDirectory()) {
							File[] fs = f.listFiles();
							if(fs.length > 0){
								for (File file : fs) {
									// Only plain files are deleted; subdirectories and their
									// contents stay.
									if (file.exists() && file.isFile()) {
										file.delete();
									}
								}
							}
						}
					}catch(Exception e){
						Log.e(TAG, e.getLocalizedMessage(),e);
					}
				}
			}).start();
			String userinfo = SPUtils.get(activity, "user_info");
			String cookie = SPUtils.get(activity, "cookie");
			Log.d(TAG, "LogoActivity >>> userinfo == " + userinfo);
			Log.d(TAG, "LogoActivity >>> cookie set == " + (cookie != null));
			// Final so the TimerTask can read it; it is computed once, before the timer starts.
			final PostmanInfo postmanInfo = FmPtUtils.getUserInfo(activity);
			if(postmanInfo != null){
				to_in.setVisibility(View.GONE);
			}else{
				to_in.setVisibility(View.VISIBLE);
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					
					try{
						if(postmanInfo!=null){
							LogoActivity.this.startActivity(new Intent(activity, MainActivity.class));
							LogoActivity.this.activity.finish();
						}else{
							LogoActivity.this.startActivity(new Intent(activity, LoginActivity.class));
							LogoActivity.this.activity.finish();
						}
					}catch(Exception e){
						Log.e(TAG, e.getLocalizedMessage(),e);
						LogoActivity.this.activity.finish();
					}
					
				
				}
			}, TIME);
		}catch(Exception e){
			Log.e(TAG, e.getLocalizedMessage(),e);
		}
	}

	@Override
	protected void onDestroy() {
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}

}
