/*
 * Runs a feedback form: four check boxes and a text field are turned into a JSON body and posted
 * to "postman/suggestion". toSendfk sends each box as "1" when checked and "0" otherwise, under
 * validation, touch, distance and other, plus the typed proposal. The screen closes only when the
 * server answers with state "0". XFBActivity reloads its list in onResume, so the new entry shows
 * there on return.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;
import com.x.utils.Ts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈处理
 * 
 */
public class XAddFBActivity extends IActivity {
	private static final String TAG = "XAddFBActivity";
	private Activity ac = null;
	@ViewInject(R.id.btn1)
	private CheckBox btn1V = null;
	@ViewInject(R.id.btn2)
	private CheckBox btn2V = null;
	@ViewInject(R.id.btn3)
	private CheckBox btn3V = null;
	@ViewInject(R.id.btn4)
	private CheckBox btn4V = null;
	@ViewInject(R.id.proposal)
	private EditText proposalV = null;
	/**
	 * Bound by ViewUtils.inject in onCreate, so a click can only arrive after ac is set.
	 */
	@OnClick({ R.id.title_back,R.id.to_sendfk })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.to_sendfk:
			toSendfk();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xfbadd);
		ac = this;
		ViewUtils.inject(this);
	}
	/**
	 * 
	 * postman/suggestion
     * {
     *   "validation": "0",
     *   "touch": "0",
     *   "distance": "0",
     * 	 "other": "0",
     *   "proposal": "String"
     *}
	 */
	private void toSendfk(){
		try {
			String proposal = proposalV.getText().toString();
			// An empty field stops here with a prompt. Text made only of spaces passes and is
			// sent.
			if(proposal!=null &&proposal.equals("")){
				Ts.showShort(ac, "请输入意见内容");
				return;
			}else{
				String  validation="0";
				// Each box maps to one flag. For example, checking only the first and third boxes
				// gives validation "1", touch "0", distance "1" and other "0".
				if(btn1V.isChecked()){
					validation = "1";
				}
				String  touch="0";
				if(btn2V.isChecked()){
					touch = "1";
				}
				String  distance="0";
				if(btn3V.isChecked()){
					distance = "1";
				}
				String  other="0";
				if(btn4V.isChecked()){
					other = "1";
				}
				
				// Gson's JsonObject builds the request body, while the reply is parsed with
				// org.json's JSONObject. The inner jsonObject in onSuccess is the org.json type.
				JsonObject jsonObject= new JsonObject();
				jsonObject.addProperty("validation", validation);
				
				jsonObject.addProperty("touch", touch);
				jsonObject.addProperty("distance", distance);
				jsonObject.addProperty("other", other);
				jsonObject.addProperty("proposal",proposal);
				
				
				// For the example above this gives
				// {"validation":"1","touch":"0","distance":"1","other":"0","proposal":"..."}.
				String postJson = jsonObject.toString();
				HttpAsyncUtils.post(true, ac, "postman/suggestion", postJson, new HttpAsyncUtils.OnHttpListener() {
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
							String jsonb = responseInfo.result.toString();
							L.d(TAG, "onSuccess:"+jsonb);
							 JSONObject jsonObject  = new JSONObject(jsonb);
						        if(jsonObject !=null){
						        	String state = jsonObject.getString("state");
						        	// Any other state leaves the form open with its contents and
						        	// shows no message, so the user can press send again.
						        	if(state.equals("0")){
						        		Ts.showShort(ac, "发送成功");
						        		
						        		// Finishing returns to XFBActivity, whose onResume fetches
						        		// the list again and so shows the new entry.
						        		ac.finish();
						        	}
						        }
						} catch (JSONException e) {
							// Reached when the reply is not JSON or has no "state" field.
							Log.e(TAG, e.getLocalizedMessage(),e);
							Ts.showLong(ac, "发送失败");
						}
					}
				});
				
			}
		} catch (Exception e) {
			// Covers only errors raised while reading the form and starting the post. Errors in
			// onSuccess happen later and are handled by its own catch.
			Ts.showLong(ac, "发送异常");
			Log.e(TAG, e.getLocalizedMessage(),e);
		}
	}
}
