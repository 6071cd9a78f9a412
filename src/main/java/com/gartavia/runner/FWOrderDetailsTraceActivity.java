/*
 * Shows one service order to the provider who took it, using the id passed in the launching intent
 * under "ordernew_id". onCreate registers a receiver for order state broadcasts, which onDestroy
 * removes, and requests business/detail; a successful reply stores the order in orderB, sets
 * isResume and renders it through initV, which picks the prompt text and button images by order
 * state. Later broadcasts for the same order either show a blocking dialog that leads to
 * MainActivity (states -11 and 7) or fetch the detail again. The cancel button sends a reason to
 * postman/business/cancel, and the to_x button acts on the current state.
 */
package com.gartavia.runner;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.FadeExit.FadeExit;
import com.flyco.animation.FlipEnter.FlipVerticalSwingEnter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalTipDialog;
import com.gartavia.runner.jsonbean.BusinessOrder;
import com.gartavia.runner.utils.FmptShare;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;
import com.x.utils.StringUtils;
import com.x.utils.Ts;
import com.x.view.CustomEditDialog;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class FWOrderDetailsTraceActivity extends IActivity {
	protected static final String TAG = "FWOrderDetailsTraceActivity";
	
	/**
	 * Set to this activity in onCreate so the anonymous listeners and dialogs below can use it as
	 * their Context.
	 */
	private FWOrderDetailsTraceActivity ac=null;
	/**
	 * Stays null until the first successful detail reply; initV and the to_x branch read it inside
	 * try blocks that log any exception.
	 */
	private BusinessOrder  orderB=null; 
	@ViewInject(R.id.fwlb_1) private TextView  fwlb_1V = null;
	@ViewInject(R.id.fwlb_2) private TextView  fwlb_2V = null;
	@ViewInject(R.id.ffdz) private TextView  ffdzV = null;
	@ViewInject(R.id.phone) private TextView  phoneV = null;
	@ViewInject(R.id.pay) private TextView  payV = null;
	@ViewInject(R.id.remark) private TextView  remarkV = null;
	@ViewInject(R.id.gb_tstv) private TextView  gb_tstv = null;
	@ViewInject(R.id.to_x) private TextView  to_xV = null;
	@ViewInject(R.id.to_cancel) private TextView  to_cancel = null;
	@ViewInject(R.id.zt_btnv) private Button zt_btnv = null;
	@ViewInject(R.id.to_share_x) private Button to_shareV = null;
	@ViewInject(R.id.cz_btn_v) private LinearLayout cz_btn_v = null;
	private IntentFilter mIntentFilter = null;  
	
	/**
	 * Stays false until a detail has loaded, so onResume does not render an order that has not
	 * arrived yet.
	 */
	boolean isResume = false;
	
	
	@OnClick({R.id.title_back,
		R.id.zt_btnv,R.id.to_cancel,R.id.to_share_x,R.id.to_x})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.to_cancel:
			doTocancel();
			break;
		case R.id.to_x:
			try {
				// State 3 or 4 opens the dialer for the customer, state 7 or 2 opens MainActivity,
				// and any other state, such as 5, does nothing.
				int state = orderB.getState();
				if(state==3||state==4) {
					/* 致电客户 */
					String phone = orderB.getPhone();
					if(StringUtils.isEmpty(phone)) {
						Ts.showShort(ac, "电话为空");
						return;
					}
					// ACTION_DIAL only fills in the number in the dialer and places no call, so
					// the user still confirms it.
					Intent intentfjr = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)); 
					intentfjr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentfjr);
				}else if(state==7){
					/* 订单已取消，回到主页 */
					Intent intent = new Intent(ac,MainActivity.class);
					ac.startActivity(intent);
				}else if(state==2) {
					/* 查看 继续接单页面*/
					Intent intent = new Intent(ac,MainActivity.class);
					ac.startActivity(intent);
				}
			}catch (Exception e) {
				L.e(TAG, e.getLocalizedMessage(), e);
			}
			break;
		case R.id.zt_btnv:
			/* 继续接单 */
			startActivity(new Intent(ac,MainActivity.class));
			ac.finish();
			break;
		case R.id.to_share_x:
			/* 我邀请好友 */
			FmptShare.ymToShare(ac);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if the receiver is not registered; catching it lets
			// super.onDestroy still run.
			unregisterReceiver(receiver);
		}catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
		super.onDestroy();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detailsfw);
		ac=this;
		ViewUtils.inject(this);
		
		// The receiver is registered before the first fetch, so a state change that arrives while
		// the request is pending is still handled.
		mIntentFilter = new IntentFilter("fmpt_orderstate_change_action");  
		ac.registerReceiver(receiver, mIntentFilter);
		/*接受数据*/ 
		String orderIdx = getIntent().getStringExtra("ordernew_id");
		L.d(TAG, "orderIdx ==" + orderIdx);
		// With a null or empty id the screen shows only a toast and stays unfilled, because no
		// request is made.
		if(!StringUtils.isEmpty(orderIdx)) {
			getFwOrderDetail(orderIdx);
		}else {
			Ts.showShort(ac, "订单ID为空");
		}
		
	}
	
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		try {
    			String actionx = intent.getAction();  
    			// Only changes of the order shown here, the one this screen was opened with, count.
    			if (actionx != null && actionx.equals("fmpt_orderstate_change_action")
    					&& TextUtils.equals(intent.getStringExtra("ordernew_id"), getIntent().getStringExtra("ordernew_id"))) {
    				// A missing state extra gives -10, which is neither -11 nor 7, so it falls
    				// through to the re-fetch branch.
    				int state = intent.getIntExtra("ordernew_state", -10);
    				if(state == -11) {
        				showTs("对不起，用户已重新匹配服务商");
        			}else if(state == 7){
        				showTs("对不起，对方已取消此订单");
        			}else {
        				// Other state values refresh the screen only when the broadcast carries
        				// isFw=true; otherwise they are ignored.
        				boolean isFw = intent.getBooleanExtra("isFw", false);
        				if(isFw) {
                			String ordernewIdx = intent.getStringExtra("ordernew_id");
                			// The id comes from the broadcast and matches the order shown, checked above.
                			getFwOrderDetail(ordernewIdx);
                		}
        			}
    			}
    		}catch (Exception e) {
    			L.e(TAG, e.getLocalizedMessage(), e);
    		}
    	}
    };
	
	
	/**
	 * Shows a dialog that cannot be dismissed by Back or an outside touch; its button closes it
	 * and opens MainActivity 800 ms later, and this activity is left on the stack.
	 */
	private void showTs(String ts) {
		final NormalTipDialog dialog = new NormalTipDialog(ac);
		dialog.content(ts)//
		.btnText("完成")//
		.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnBtnClickL(
				new OnBtnClickL() {
					@Override
					public void onBtnClick() {
						dialog.dismiss();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Intent intent = new Intent(ac,MainActivity.class);
								ac.startActivity(intent);
							}
						}, 800);
					}
				});
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first onResume after onCreate the detail request is still pending, so nothing is
		// drawn here; later resumes redraw from the stored orderB.
		if(isResume) {
			initV();
		}
	};
	
	
	private void initV() {
		try {
			fwlb_1V.setText(StringUtils.vText(orderB.getpCategoryName(), ""));
			fwlb_2V.setText(StringUtils.vText(orderB.getCategoryName(),""));
			ffdzV.setText(StringUtils.vText(orderB.getAddr() + orderB.getAddr1(), ""));
			phoneV.setText(StringUtils.vText(orderB.getPhone(), ""));
			// The pay value is wrapped in a yuan sign and "元", with "0" as the fallback; for
			// example a pay of 30 shows "￥30元".
			payV.setText("￥"+StringUtils.vText(orderB.getPay(),"0")+"元");
			remarkV.setText(StringUtils.vText(orderB.getRemark(), ""));
			/* 按订单状态设置提示与按钮 */
			int state = orderB.getState();
			// State 3 (order taken) keeps the cancel button visible, 4 (invited to serve) and 2
			// (customer rematched) hide it, and 5 (finished) shows the earnings and the cz_btn_v
			// row; other states leave the views as they were.
			if(state==3) {
				gb_tstv.setText("抢单成功\n请致电客户，详细咨询问题及报价");
				to_xV.setBackgroundResource(R.drawable.zhidiankehu_btn_xh);
				to_cancel.setVisibility(View.VISIBLE);
				cz_btn_v.setVisibility(View.GONE);
			}else if(state==4){
				gb_tstv.setText("恭喜您\n对方邀请您进行上门服务请致电客户服务完成后请客户点击按钮已完成，并对您的服务进行评价");
				to_xV.setBackgroundResource(R.drawable.zhidiankehu_btn_xh);
				cz_btn_v.setVisibility(View.GONE);
				to_cancel.setVisibility(View.GONE);
			}else if(state==2){
				gb_tstv.setText("对不起\n客户已经重新匹配服务商点击按钮转听单页面");
				to_xV.setBackgroundResource(R.drawable.fanhui_btn_xh);
				cz_btn_v.setVisibility(View.GONE);
				to_cancel.setVisibility(View.GONE);
			}else if(state==5){
				gb_tstv.setText("恭喜您\n已经完成此次订单，本次收益"+StringUtils.vText(orderB.getLucre(), "0")+"元");
				to_xV.setBackgroundResource(R.drawable.wancheng_icon_xh);
				cz_btn_v.setVisibility(View.VISIBLE);
				to_cancel.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	
	/**
	 * Asks for a cancellation reason in an edit dialog; an empty reason only shows a toast and
	 * sends nothing.
	 */
	private void doTocancel() {
		final  CustomEditDialog editDialog = new CustomEditDialog(ac);
		editDialog.show();
		final EditText dialog_editv = editDialog.getDialogEditv(); 
		dialog_editv.setHint("请输入取消订单原因");
		dialog_editv.setLines(5);
		editDialog.setCancelable(false);
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.setOnPositiveButtonListener("提交",
			new CustomEditDialog.OnPositiveButtonListener() {
				@Override
				public void setPositiveButton() {
					String reason = dialog_editv.getText().toString();
					if(reason!=null&&!reason.equals("")) {
						
						// The body is built as, for example,
						// {"id":…,"reason":"…","action":"businessCancel"}, with the id taken from
						// the loaded orderB.
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("id", orderB.getId());
						jsonObject.addProperty("reason", reason);
						jsonObject.addProperty("action","businessCancel");
						String json = jsonObject.toString();
						
						
						HttpAsyncUtils.post(true, ac, "postman/business/cancel", json, new HttpAsyncUtils.OnHttpListener(){

							@Override
							public void onStart() {}

							@Override
							public void onSuccess(ResponseInfo<Object> responseInfo) {
								try {
									String jsonb = responseInfo.result.toString();
									L.d(TAG, "onSuccess:" + jsonb);
									JSONObject jsonObject = new JSONObject(jsonb);
									// Only a reply whose "state" is "0" counts as success and
									// shows the confirmation; any other state, and onFailure, give
									// the user no feedback.
									if (jsonObject != null && jsonObject.getString("state").equals("0")) {
										BaseAnimatorSet bas_in = new FlipVerticalSwingEnter();
						                BaseAnimatorSet bas_out = new FadeExit();
										final NormalTipDialog dialog = new NormalTipDialog(ac);
						                dialog
						                .content("提交取消订单成功~")//
										.btnText("完成")//
										.showAnim(bas_in)//
										.dismissAnim(bas_out)//
										.show();
						                dialog.setCancelable(false);
										dialog.setCanceledOnTouchOutside(false);
						               
						                dialog.setOnBtnClickL(
												new OnBtnClickL() {
													@Override
													public void onBtnClick() {
														dialog.dismiss();
														// The button dismisses the dialog first and opens
														// MainActivity 1000 ms later, so the dismiss
														// animation has time to run.
														new Handler().postDelayed(new Runnable() {
															@Override
															public void run() {
																Intent intent = new Intent(ac,MainActivity.class);
																ac.startActivity(intent);
															}
														}, 1000);
													}
												});
									}
								}catch (Exception e) {
									L.e(TAG, e.getLocalizedMessage(), e);
								}
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {}

							@Override
							public void onFailure(HttpException error, String msg) {}
						});
					}else {
						Ts.showShort(ac, "请输入取消订单原因");
					}
				}
		});
	}
	
	
	/**
	 * Loads one order by id from business/detail. It is called from onCreate and again from the
	 * receiver when a matching broadcast asks for a refresh, so each successful reply replaces
	 * orderB and redraws the screen.
	 */
	public void getFwOrderDetail(String id) {
		try {
			HashMap<String, String> propertys = new HashMap<String, String>();
			propertys.put("id", id);
			HttpAsyncUtils.get(false, ac, "business/detail", propertys, new HttpAsyncUtils.OnHttpListener(){

					@Override
					public void onStart() {}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						String jsonb = responseInfo.result.toString();
						try {
							JSONObject jsonObject = new JSONObject(jsonb);
							// A reply is used only when "state" is "0"; its "business" object is
							// the order itself.
							if (jsonObject != null && jsonObject.getString("state").equals("0")) {
								JSONObject jbusiness = jsonObject.getJSONObject("business");
								// Gson fills BusinessOrder from the "business" object by matching
								// JSON keys to field names.
								BusinessOrder  detail=new Gson().fromJson(jbusiness.toString(), BusinessOrder.class);
								if(detail!=null) {
									orderB = detail;
									// Setting isResume here lets later onResume calls redraw from
									// this detail.
									isResume=true;
									initV();
								}
							}
						}catch (Exception e) {
							L.e(TAG, e.getLocalizedMessage(), e);
						}
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {}

					@Override
					public void onFailure(HttpException error, String msg) {}
				
			});
		}catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	
}
