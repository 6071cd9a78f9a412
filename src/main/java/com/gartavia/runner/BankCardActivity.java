/*
 * Binds or edits the postman's bank card. When the intent carries both the "bankNumber" and
 * "bankName" extras, the fields are prefilled and the button is relabelled. doBd checks that both
 * fields are non-empty and posts them to "postman/modify". On state 0, doInformation fetches the
 * profile, stores the returned postman JSON under "user_info" and finishes. onResume loads
 * postmanInfo, whose id doInformation needs.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.async.utils.HttpAsyncUtils.OnHttpListener;
import com.x.utils.L;
import com.x.utils.SPUtils;
import com.x.utils.Ts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends IActivity {

	private static final String TAG = "BankCardActivity";

	private Activity ac = null;

	@ViewInject(R.id.xm_edtv)
	private EditText xm_edtv = null;

	@ViewInject(R.id.kh_edtv)
	private EditText kh_edtv = null;

	@ViewInject(R.id.to_bd)
	private Button to_bd = null;
	/**
	 * Set in onResume; if it is still null when the modify reply arrives, doInformation is skipped
	 * and the screen stays open.
	 */
	private PostmanInfo postmanInfo = null;
	private String bankName = null;
	private String bankNumber=null;

	@OnClick({ R.id.title_back, R.id.to_bd })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.to_bd:
			doBd();
			break;
		default:
			break;
		}
	}

	private void doBd() {
		try {
			String xm = xm_edtv.getText().toString();
			String km = kh_edtv.getText().toString();
			// Only emptiness is checked; the name and card number are sent exactly as typed,
			// without trimming or format checks.
			if (xm == null || xm.equals("")) {
				Ts.showShort(ac, "请输入正确的姓名");
			} else if (km == null || km.equals("")) {
				Ts.showShort(ac, "请输入正确的卡号");
			} else {
				JSONObject jsonObjectto = new JSONObject();

				// The name field's text goes in under "bankName".
				jsonObjectto.put("bankName", xm);
				jsonObjectto.put("bankNumber", km);

				String modifyJson = jsonObjectto.toString();
				Log.d(TAG, "ToJson ==" + modifyJson);

				// The reply arrives in onSuccess; onFailure is empty, so a failed post leaves the
				// form as it is.
				HttpAsyncUtils.post(true, ac, "postman/modify",
						modifyJson, new OnHttpListener() {

							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(
									ResponseInfo<Object> responseInfo) {
								try {
									String result = responseInfo.result
											.toString();
									JSONObject jsonObject = new JSONObject(
											result);
									// getInt accepts a number or a numeric string such as "0". Any
									// other state ends here with no message, and a missing key
									// throws JSONException, which is caught below.
									int state = jsonObject.getInt("state");
									if (state == 0) {
										if (postmanInfo != null) {
											doInformation(postmanInfo.getId(),
													"2");
										}
									}
								} catch (JSONException e) {
									L.e(TAG, e.getLocalizedMessage(), e);
								}

							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}
						});
			}
		} catch (JSONException e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Requests the profile for id with type "2", the same query that BalanceActivity.upDateUser
	 * sends.
	 */
	protected void doInformation(String id, String type) {
		try {
			HashMap<String, String> propertys = new HashMap<String, String>();

			propertys.put("id", id);
			propertys.put("type", "2");
			HttpAsyncUtils.get(true, ac, "profile", propertys,
					new OnHttpListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							String jsonb = responseInfo.result.toString();
							try {
								JSONObject jsonObject = new JSONObject(jsonb);
								if (jsonObject != null
										&& jsonObject.getString("state")
												.equals("0")) {
									JSONObject jobjPostman = jsonObject
											.getJSONObject("postman");
									if (jobjPostman != null) {
										try {
											// finish() doesn't stop this method, so the put below
											// still runs.
											Ts.showShort(ac, "绑定银行卡成功");
											ac.finish();
											SPUtils.put(ac, "user_info",
													jobjPostman.toString());
										} catch (Exception e) {
											L.e(TAG,
													e.getLocalizedMessage(), e);
										}
									}
								}
							} catch (Exception e) {
								L.e(TAG, e.getLocalizedMessage(), e);
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}

					});

		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bankcard);
		ac = this;
		ViewUtils.inject(ac);
		Intent intent=getIntent();
		bankNumber=intent.getStringExtra("bankNumber");
		bankName=intent.getStringExtra("bankName");
		// Prefilling needs both extras; with only one, the form stays empty and the button keeps
		// its label from the layout.
		if(bankNumber!=null&&bankName!=null){
			xm_edtv.setText(bankName);
			kh_edtv.setText(bankNumber);
			to_bd.setText("确认修改");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A failure is swallowed and leaves postmanInfo as it was, which is null on the first
			// resume.
			postmanInfo = FmPtUtils.getUserInfo(ac);
		} catch (Exception e) {
			
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
