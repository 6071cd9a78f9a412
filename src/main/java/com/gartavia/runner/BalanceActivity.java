/*
 * Shows the postman's balance and bound bank card, and lets them request a withdrawal. initV draws
 * both from FmPtUtils.getUserInfo, which at once replaces the postmanInfo extra from the intent.
 * onResume refetches the profile, stores the postman JSON under "user_info" with SPUtils and calls
 * initV again. doTx checks for a card and a balance above 100, collects password and amount in a
 * dialog, validates them and posts a withdraw request; on a state "0" reply the balance label is
 * lowered locally. strtoFloat turns unparsable text into 0, and every amount check relies on that.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.google.gson.JsonObject;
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
import com.x.view.TxCustomEditDialog;
import com.x.view.TxCustomEditDialog.OnTxPositiveButtonListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends IActivity {

	private static final String TAG = "BalanceActivity";

	/**
	 * Same object as this, set in onCreate; the dialog and the HTTP callbacks use it as their
	 * Context.
	 */
	private Activity ac = null;

	@ViewInject(R.id.zhye_tstv)
	private TextView zhye_tstv = null;

	@ViewInject(R.id.yhk_tstv)
	private TextView yhk_tstv = null;

	@ViewInject(R.id.to_bangd)
	private Button to_bangd = null;
	private PostmanInfo postmanInfo = null;

	/**
	 * Found with findViewById rather than injected; turn() gives it the click handler that opens
	 * BalanceDetailActivity.
	 */
	private TextView mTurn;

	/**
	 * The bind button opens BankCardActivity without finishing this screen, so onResume here
	 * refetches the profile when the user comes back.
	 */
	@OnClick({ R.id.title_back, R.id.to_tx, R.id.to_bangd })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.to_tx:
			// 提现
			doTx();
			break;
		case R.id.to_bangd:
			Intent bIntent = new Intent(ac, BankCardActivity.class);
			startActivity(bIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Rereads user info first, so a card bound since the screen opened counts. A null or
	 * unparsable balance reads as 0 and is refused. "100" is refused too by the <= test, while
	 * "150.5" opens the dialog.
	 */
	private void doTx() {
		try {
			postmanInfo = FmPtUtils.getUserInfo(ac);
			String bankNumber = postmanInfo.getBankNumber();
			if (bankNumber == null || bankNumber.equals("")) {
				Intent bIntent = new Intent(ac, BankCardActivity.class);
				startActivity(bIntent);
			} else {
				final String balance = postmanInfo.getBalance();

				if (strtoFloat(balance) <= 100f) {
					Ts.showShort(ac, "提现限制，需要余额大于或等于100");
				} else {
					TxCustomEditDialog editDialog = new TxCustomEditDialog(ac);
					editDialog.show();

					final EditText passwordEdit = editDialog.getDialogEditv();
					passwordEdit.setHint("请输入提现密码");
					final EditText amountEdit = editDialog.getDialogEditv2();
					amountEdit.setHint("请输入提现金额（100的整数）");
					passwordEdit.setLines(1);
					amountEdit.setLines(1);

					// Back presses and outside touches don't dismiss the dialog.
					editDialog.setCancelable(false);
					editDialog.setCanceledOnTouchOutside(false);
					editDialog.setOnPositiveButtonListener("确定",
							new OnTxPositiveButtonListener() {

								@Override
								public void setPositiveButton() {
									String password = passwordEdit.getText()
											.toString();
									String amount = amountEdit.getText()
											.toString();
									if (password == null || password.equals("")) {
										Ts.showLong(ac, "请输入提现密码");
										return;
									}

									if (amount == null || amount.equals("")) {
										Ts.showLong(ac, "请输入提现金额");
										return;
									}

									// Not a number, not a multiple of 100, or more than the balance.
									if (strtoFloat(amount) <= 0 || strtoFloat(amount) % 100 != 0
											|| strtoFloat(amount) > strtoFloat(balance)) {
										Ts.showShort(ac, "请输入正确的提现金额");
									} else {
										// Reached for, e.g., amount "300" against balance "350.5":
										// 300 % 100 is 0 and 300 <= 350.5, while "250" leaves a
										// remainder of 50 and is refused. The amount is sent as
										// the typed string, so "300.0" passes and goes out as
										// "300.0".
										JsonObject jsonObject = new JsonObject();
										jsonObject.addProperty("password",
												password);
										jsonObject
												.addProperty("amount", amount);
										String json = jsonObject.toString();
										HttpAsyncUtils.post(true, ac,
												"postman/withdraw", json,
												new OnHttpListener() {

													@Override
													public void onSuccess(
															ResponseInfo<Object> responseInfo) {
														String jsonb = responseInfo.result
																.toString();
														try {
															L.d(TAG,
																	"onSuccess:"
																			+ jsonb);
															JSONObject jsonObject = new JSONObject(
																	jsonb);
															// Only state "0" counts as success; other states do
															// nothing, and a missing "state" key throws
															// JSONException, which is caught below.
															if (jsonObject != null
																	&& jsonObject
																			.getString(
																					"state")
																			.equals("0")) {
																Ts.showShort(
																		ac,
																		"提现申请成功");
																// Computed locally, e.g. 350.5 - 300 gives 50.5,
																// shown as "50.5". postmanInfo and the stored user
																// info are left untouched, so the next onResume
																// refetch replaces this figure.
																float nbalance = strtoFloat(balance)
																		- strtoFloat(amount);
																zhye_tstv
																		.setText(getResources()
																				.getString(
																						R.string.s_zhyer,
																						nbalance
																								+ ""));
															}

														} catch (JSONException e) {
															Ts.showLong(ac,
																	"提现申请异常");
														}
													}

													@Override
													public void onStart() {
													}

													@Override
													public void onLoading(
															long total,
															long current,
															boolean isUploading) {
													}

													@Override
													public void onFailure(
															HttpException error,
															String msg) {
													}
												});

									}
								}

							});
				}
			}
		} catch (Exception e) {
			// Catches, e.g., a NullPointerException when postmanInfo is null; the tap then only
			// logs.
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_balance);
		ac = this;
		ViewUtils.inject(ac);
		postmanInfo = (PostmanInfo) getIntent().getSerializableExtra(
				"postmanInfo");
		
		mTurn=(TextView) findViewById(R.id.activity_balance_tv_turn);
		
		initV();
		turn();
	}

	private void turn() {
		mTurn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ac, BalanceDetailActivity.class));

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every return to the screen, including after BankCardActivity or
			// BalanceDetailActivity.
			upDateUser();
			
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	private void upDateUser() {
		try {
			String id = FmPtUtils.getUserID(ac);
			// A null id skips the request, leaving the figures that initV drew in onCreate.
			if (id != null) {
				HashMap<String, String> propertys = new HashMap<String, String>();

				propertys.put("id", id);
				propertys.put("type", "2");
				HttpAsyncUtils.get(false, ac, "profile",
						propertys, new OnHttpListener() {

							@Override
							public void onSuccess(
									ResponseInfo<Object> responseInfo) {
								try {
									String jsonb = responseInfo.result.toString();
									L.d(TAG, "onSuccess:" + jsonb);
									JSONObject jsonObject = new JSONObject(
											jsonb);
									String state = jsonObject.getString("state");
									if (state != null && state.equals("0")) {
										JSONObject jobjPostman = jsonObject
												.getJSONObject("postman");
										if (jobjPostman != null) {
											// The fresh postman JSON is stored before initV runs,
											// and initV then rereads user info through FmPtUtils.
											SPUtils.put(ac, "user_info",
													jobjPostman.toString());
											initV();
										} else {
											Ts.showShort(ac, "更新用户信息失败");
										}

									}
								} catch (Exception e) {
									L.e(TAG, e.getLocalizedMessage(), e);
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

						});
			}
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * A null balance shows an empty figure, and to_bangd is shown only while no card is bound. A
	 * card number is masked to its last four characters, e.g. "6222021234567890" becomes "****
	 * **** **** 7890". A number shorter than four characters makes substring throw; the catch logs
	 * it and the card line stays as it was.
	 */
	private void initV() {
		try {
			postmanInfo = FmPtUtils.getUserInfo(ac);
			String balance = postmanInfo.getBalance();
			String bankNumber = postmanInfo.getBankNumber();
			zhye_tstv.setText(getResources().getString(R.string.s_zhyer,
					balance == null ? "" : balance));
			if (bankNumber == null || bankNumber.equals("")) {
				to_bangd.setVisibility(View.VISIBLE);
				to_bangd.setText("绑定");
				yhk_tstv.setText("未绑定");
			} else {
				to_bangd.setVisibility(View.GONE);
				int length = bankNumber.length();
				bankNumber = bankNumber.substring(length - 4);
				bankNumber = "**** **** **** " + bankNumber;
				yhk_tstv.setText(bankNumber);
			}
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}

	}

	/**
	 * Parses with Float.valueOf; null, empty or non-numeric text is logged and yields 0f. For
	 * example, "abc" gives 0f and "120.5" gives 120.5f, and exponent forms such as "1e3" parse as
	 * 1000f.
	 */
	public float strtoFloat(String value) {
		float result = 0f;
		try {
			result = Float.valueOf(value);
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			L.d(TAG, ">>>strtoFloat result=" + result);
		}
		return result;
	}

}
