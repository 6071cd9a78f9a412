/*
 * Handles pushed work items on a courier's main screen. One of three fetch methods requests an
 * order, a service or a batch by id; if no popup is showing, it stores the item, builds the
 * matching popup above the given anchor view and speaks a summary. Speech runs through a
 * SpeechTool that is replaced on each announcement, and when it finishes a worker thread counts
 * down on the activity's grab button, then dismisses the popup and resets the button. The grab
 * methods send the stored item's id to the server and, after a successful HTTP response, dismiss
 * the popup, reset the button and release the speech engine. A fetch must run before any grab,
 * because it sets the activity that grabs, toasts and the countdown use.
 */
package com.gartavia.runner.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.gartavia.runner.FWOrderDetailsTraceActivity;
import com.gartavia.runner.MainActivity;
import com.gartavia.runner.OrderDetailsTraceActivity;
import com.gartavia.runner.OrderListActivity;
import com.gartavia.runner.R;
import com.gartavia.runner.db.FmptDBService;
import com.gartavia.runner.jsonbean.BatchOrder;
import com.gartavia.runner.jsonbean.BusinessOrder;
import com.gartavia.runner.jsonbean.GetOrderDetail;
import com.gartavia.runner.jsonbean.GetOrderDetailList;
import com.gartavia.runner.jsonbean.Order;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.service.SpeechTool;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.x.async.utils.HttpAsyncUtils;
import com.x.async.utils.HttpAsyncUtils.OnHttpListener;
import com.x.utils.L;
import com.x.utils.ScreenUtils;
import com.x.utils.StringUtils;
import com.x.utils.Ts;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a newly pushed order, service or batch, shows it in a single shared popup above an
 * anchor view, and announces it by speech. A countdown then closes it. The last shown item of
 * each kind is kept for the matching grab method.
 */
public class FmptOrderImpl {
	private static final String TAG = "FmptOrderImpl";
	/**
	 * The one popup shared by all three kinds of item; each show method replaces it with a new
	 * instance, and the fetch methods check isShowing to refuse a new item while one is displayed.
	 */
	private PopupWindow popupWindow;
	/**
	 * Loop flag of the countdown thread; it is cleared by isRun(false) or by the countdown itself
	 * at zero, and set again just before each countdown starts.
	 */
	private boolean isRun = true;
	private Context mContext=null;
	/**
	 * Set by each fetch method and used afterwards by the grab methods, the handler and the speech
	 * callbacks, so none of those may run before a fetch.
	 */
	private MainActivity mActivity=null;
	/**
	 * Last order shown by getOrderDetail, read by doGrab.
	 */
	private GetOrderDetail.Order order=null;
	/**
	 * Last service shown by getFwOrderDetail, read by doFwGrab.
	 */
	private BusinessOrder orderB=null;
	private FmptDBService mFmptDBService=null;
	/**
	 * Last parsed batch, assigned even when its popup is refused.
	 */
	private BatchOrder batchOrder=null;
	private String batchId;
	/**
	 * Number of orders in the last fetched batch, used in the spoken summary.
	 */
	private int batchOrderCount;
	
	/**
	 * Must be created on a thread with a Looper, because the handler field binds to the creating
	 * thread's Looper.
	 */
	public FmptOrderImpl(Context context){
		mContext=context;
		mFmptDBService=new FmptDBService(mContext);
		// The location is read only once, here; distances in the three fetch methods and in the
		// order and batch popups all use this snapshot, while initFwOrderDialogView reads a fresh
		// one.
		amLocation=BaiduLBSService.getmLoation();
	}
	/**
	 * Passing false stops a running countdown at its next tick and suppresses its button updates.
	 */
	public void isRun(boolean isRun) {
		this.isRun = isRun;
	}
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	/**
	 * Requests a batch by id. On state "0" with no popup showing, it shows the batch popup and
	 * speaks the type, the order count, the total mileage and, when a location snapshot exists,
	 * the distance from the first order's start to the courier. A failed request is ignored, so
	 * nothing is shown.
	 */
	public void getBatchOrderDetail(final View v,String id,final MainActivity activity){
		try{
			Log.d(TAG, "getFwOrderDetail id ="+id);
			mActivity=activity;
			HashMap<String, String> propertys=new HashMap<String, String>();
			propertys.put("id", id);
			HttpAsyncUtils.get(false, mActivity, "order/batch/detail", propertys,new OnHttpListener() {
						
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					String jsonb=responseInfo.result.toString();
					try {
						JSONObject jsonObject=new JSONObject(jsonb);
						// Only state "0" goes on; any other state, or a parse error caught below,
						// shows and speaks nothing.
						if(jsonObject!=null&&jsonObject.getString("state").equals("0")){
							JSONObject batch=jsonObject.getJSONObject("batch");
							// batchOrder and batchOrderCount are assigned on every successful fetch, before
							// the popup check; batchId only when its popup shows, for doBatchGrab.
							String batchId =batch.getString("id");
							String mile=batch.getString("mileage");
							JSONArray orders=batch.getJSONArray("orders");
							// Only the first order is used, for its start coordinates; an empty
							// array throws, the catch logs it, and nothing is shown.
							JSONObject order=orders.getJSONObject(0);
							Order firstOrder = new Gson().fromJson(order.toString(), Order.class);
							batchOrderCount=orders.length();
							
							BatchOrder detail=new Gson().fromJson(batch.toString(), BatchOrder.class);
							if (detail!=null) {
								batchOrder=detail;
								// A batch that arrives while any popup is showing is dropped, not
								// queued.
								if (popupWindow==null||!popupWindow.isShowing()) {
									FmptOrderImpl.this.batchId=batchId;
									showBatchOrderDialog(batch, v,activity);
									String type="";
									if (batch.getString("type").equals("1")) {
										type="批量单";
									} else if (batch.getString("type").equals("2")) {
										type="顺风单";
									} 
									// Truncates to one decimal by cutting one character past the
									// point, e.g. "12.76" gives "12.7"; the mileage string must
									// contain a point.
									String mile1=mile.substring(0, mile.indexOf(".")+2);
									if (amLocation!=null) {
										LatLng startLatlng = new LatLng(Double.parseDouble(firstOrder.getStartLatitude()),
												Double.parseDouble(firstOrder.getStartLongitude()));
										// 终点的地理坐标
										LatLng endLatlng = new LatLng(amLocation.getLatitude(),
												amLocation.getLongitude());
										// Straight-line distance in metres, divided by 1000 and
										// turned into a string; e.g. 2345.6 m gives "2.3456",
										// which the next line cuts to "2.3".
										String mileKM = DistanceUtil.getDistance(startLatlng, endLatlng) / 1000 + "";
										mileKM=mileKM.substring(0, mileKM.indexOf(".")+2);
										speechText("请注意，有新的订单:" + type + "：共"+batchOrderCount+"单,总里程为" + mile1+"公里" + ",距您" + mileKM + "公里",batchId);
									}else {
										speechText("请注意，有新的订单:" + type + "：共"+batchOrderCount+"单,总里程为" + mile1+"公里",batchId);
									}
								}
							
							}
						}
					} catch (Exception e) {
						L.e(TAG,e.getLocalizedMessage(), e);
					}
				}
						
				@Override
				public void onStart() {
				}
						
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
						
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}catch(Exception e){
			L.e(TAG,e.getLocalizedMessage(), e);
		}
	}


	

	/**
	 * Inflates and fills the batch layout, then shows a non-focusable popup whose width is the
	 * screen width minus 180 and whose height is half the screen height plus 150. It is centred
	 * horizontally, at y equal to the anchor's top minus half the screen height minus 220; e.g.
	 * with a 1920 px screen and the anchor top at 1500, y = 1500 - 960 - 220 = 320.
	 */
	protected void showBatchOrderDialog(JSONObject batch, View v,MainActivity activity) {
		int yoff = -220;
		try {
			int halfScreenHeight = ScreenUtils.getScreenHeight(mActivity) / 2;
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			final View popupView = inflater.inflate(R.layout.td_dialog_batch, null);
			initBatchOrderDialogView(popupView,batch);
			// The false focusable argument leaves the popup without focus, so touches outside it
			// still reach the activity and its grab button.
			popupWindow = new PopupWindow(popupView,ScreenUtils.getScreenWidth(mActivity)-180, ScreenUtils.getScreenHeight(mActivity) / 2 + 150, false);

			int[] location = new int[2];
			int[] anchorCenter = new int[2];
			v.getLocationOnScreen(location);
			anchorCenter[0] = location[0] + (v.getWidth() / 2);
			anchorCenter[1] = location[1];
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,(anchorCenter[1] - halfScreenHeight + yoff));
			
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
		/**
		 * Fills the batch popup from the first order's addresses and remark and from the batch's
		 * type and total mileage; a missing key throws and stops filling there, leaving the later
		 * views as inflated while the popup is still shown.
		 */
		private void initBatchOrderDialogView(View v,JSONObject batch) {
			try {
				TextView startV = (TextView) v.findViewById(R.id.start);
				TextView endV = (TextView) v.findViewById(R.id.end);
				TextView typeV = (TextView) v.findViewById(R.id.type);
				TextView mileageV = (TextView) v.findViewById(R.id.mileage);
				TextView remarkV = (TextView) v.findViewById(R.id.remark);
				TextView junin = (TextView) v.findViewById(R.id.junin);
				JSONArray orders=batch.getJSONArray("orders");
				JSONObject order=orders.getJSONObject(0);
				startV.setText(order.getString("start")+order.getString("startAddr2"));
				endV.setText(order.getString("end")+order.getString("endAddr2"));
				// A type other than 1 or 2 leaves the type label as inflated.
				if (batch.getString("type").equals("1")) {
					typeV.setText("批量单");
				} else if (batch.getString("type").equals("2")) {
					typeV.setText("顺风单");
				} 
				
				Order firstOrder=new Gson().fromJson(order.toString(), Order.class);
				if (amLocation!=null) {
					LatLng startLatlng = new LatLng(Double.parseDouble(firstOrder.getStartLatitude()),
							Double.parseDouble(firstOrder.getStartLongitude()));
					// 终点的地理坐标
					LatLng endLatlng = new LatLng(amLocation.getLatitude(), amLocation.getLongitude());
					String mileKM = DistanceUtil.getDistance(startLatlng, endLatlng) / 1000 + "";
					mileKM=mileKM.substring(0, mileKM.indexOf(".")+2);
					junin.setText("距您：" + mileKM + "公里");
				}else {
					// Without a location snapshot the distance row is hidden rather than left
					// blank.
					junin.setVisibility(View.GONE);
				}
				mileageV.setText("总里程:"+batch.getString("mileage").substring(0, batch.getString("mileage").indexOf(".")+2)+"公里");
				remarkV.setText(order.getString("remark"));
				
				
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		}
	
	/**
	 * Requests a service by id. On state "0" with no popup showing, it stores the service, speaks
	 * its price, its address and, if located, the distance, then shows the service popup. Unlike
	 * the other two fetch methods, it starts speech before building the popup.
	 */
	public void getFwOrderDetail(final View v,String id,final MainActivity activity){
		try{
			Log.d(TAG, "getFwOrderDetail id ="+id);
			mActivity=activity;
			HashMap<String, String> propertys=new HashMap<String, String>();
			propertys.put("id", id);
			HttpAsyncUtils.get(false, mActivity, "business/detail", propertys,new OnHttpListener() {
						
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					String jsonb=responseInfo.result.toString();
					try {
						JSONObject jsonObject=new JSONObject(jsonb);
						if(jsonObject!=null&&jsonObject.getString("state").equals("0")){
							JSONObject jbusiness=jsonObject.getJSONObject("business");
							BusinessOrder detail=new Gson().fromJson(jbusiness.toString(), BusinessOrder.class);
							if (detail!=null) {
								// Unlike batchOrder, orderB is assigned only when its popup is
								// actually shown.
								if (popupWindow==null||!popupWindow.isShowing()) {
									orderB=detail;
									if (amLocation!=null) {
										LatLng startLatlng = new LatLng(Double.parseDouble(detail.getLatitude()),
												Double.parseDouble(detail.getLongitude()));
										// 终点的地理坐标
										LatLng endLatlng = new LatLng(amLocation.getLatitude(), amLocation.getLongitude());
										String mileKM = DistanceUtil.getDistance(startLatlng, endLatlng) / 1000 + "";
										mileKM=mileKM.substring(0, mileKM.indexOf(".")+2);
										speechText("请注意，有新的服务:服务费用为："
												+ detail.getPrice() + "元 ,地址"
												+ detail.getAddr()+detail.getAddr1() + ",距您" + mileKM + "公里",
												detail.getId());
									}else {
										speechText("请注意，有新的服务:服务费用为："
												+ detail.getPrice() + "元 ,地址"
												+ detail.getAddr()+detail.getAddr1(),
												detail.getId());
									}
									showFwOrderDialog(detail, v,activity);
								}
							
							}
						}
					} catch (Exception e) {
						L.e(TAG,e.getLocalizedMessage(), e);
					}
				}
						
				@Override
				public void onStart() {
				}
						
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
						
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}catch(Exception e){
			L.e(TAG,e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Courier profile read by getOrderDetail before each request; the spoken text and
	 * initOrderDialogView branch on its profession, so showOrderDialog depends on getOrderDetail
	 * having set it.
	 */
	public PostmanInfo postmanInfo = null;
		
	/**
	 * Requests an order by id; on state "0", a non-null order and no popup showing, it stores the
	 * order for doGrab, shows the order popup and speaks a summary.
	 */
	public void getOrderDetail(final View v,String id,final MainActivity activity){
		postmanInfo = FmPtUtils.getUserInfo(activity); 
		try{
			Log.d(TAG, "getOrderDetail id ="+id);
			mActivity=activity;
			HashMap<String, String> propertys=new HashMap<String, String>();
			propertys.put("id", id);
			HttpAsyncUtils.get(false, mActivity, "order/detail", propertys,new OnHttpListener() {
						
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					String jsonb=responseInfo.result.toString();
					try {
						JSONObject jsonObject=new JSONObject(jsonb);
						if(jsonObject!=null&&jsonObject.getString("state").equals("0")){
							GetOrderDetail detail=new Gson().fromJson(jsonb, GetOrderDetail.class);
							if (detail.getState().equals("0")&&detail!=null) {
								GetOrderDetail.Order order=detail.getOrder();
								if ((popupWindow==null||!popupWindow.isShowing())&&order!=null) {
									FmptOrderImpl.this.order=order;
									showOrderDialog(order, v,activity);
									// Maps type codes 1 to 3 to their spoken labels; any other
									// code is spoken as the raw code.
									String type=order.getType();
									if (type.equals("1")) {
										type="帮我送";
									} else if (type.equals("2")) {
										type="帮我买";
									} else if (type.equals("3")) {
										type="帮我取";
									}
									String mile=order.getMileage().substring(0, order.getMileage().indexOf(".")+2);
									if (amLocation!=null) {
										LatLng startLatlng = new LatLng(Double.parseDouble(order.getStartLatitude()),
												Double.parseDouble(order.getStartLongitude()));
										// 终点的地理坐标
										LatLng endLatlng = new LatLng(amLocation.getLatitude(), amLocation.getLongitude());
										String mileKM = DistanceUtil.getDistance(startLatlng, endLatlng) / 1000 + "";
										mileKM=mileKM.substring(0, mileKM.indexOf(".")+2);
										// Profession "0" hears the shipping fee and profession "1"
										// hears the route without it; any other value gets no
										// announcement, so no countdown starts and the popup stays
										// up.
										if (postmanInfo.getProfession().equals("0")) {
											speechText("请注意，有新的订单:" + type + ",跑腿费用为："
													+ order.getShipping()
													+ "元 ,从" + order.getStart() + "到"
													+ order.getEnd() +  
													"大约"+mile+"公里,距您" + mileKM + "公里",
													order.getId());
										}else if(postmanInfo.getProfession().equals("1")){
											speechText("请注意，有新的订单:" + type  + ",从" + order.getStart() + "到"
													+ order.getEnd() +  "大约"+mile+"公里,距您" + mileKM + "公里",
													order.getId());

										}
									}else {
										if (postmanInfo.getProfession().equals("0")) {
											speechText("请注意，有新的订单:" + type + ",跑腿费用为："
													+ order.getShipping()
													+ "元 ,从" + order.getStart() + "到"
													+ order.getEnd() +  "大约"+mile+"公里",
													order.getId());
											
										}else if(postmanInfo.getProfession().equals("1")){
											speechText("请注意，有新的订单:" + type + ",从" + order.getStart() + "到"
													+ order.getEnd() +   "大约"+mile+"公里" , 
													order.getId());

										}
									}
								}
							}
						}
					} catch (Exception e) {
						L.e(TAG,e.getLocalizedMessage(), e);
					}
				}
						
				@Override
				public void onStart() {
				}
						
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
						
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}catch(Exception e){
			L.e(TAG,e.getLocalizedMessage(), e);
		}
	}
		
		
	/**
	 * Builds the service popup with the same size and placement as showBatchOrderDialog, using the
	 * service layout.
	 */
	private void showFwOrderDialog(BusinessOrder order, View v,MainActivity activity) {
		int yoff = -220;
		try {
			int halfScreenHeight = ScreenUtils.getScreenHeight(mActivity) / 2;
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			final View popupView = inflater.inflate(R.layout.td_dialog_fw, null);
			initFwOrderDialogView(popupView,order);
			popupWindow = new PopupWindow(popupView,ScreenUtils.getScreenWidth(mActivity)-180, ScreenUtils.getScreenHeight(mActivity) / 2 + 150, false);
						
			int[] location = new int[2];
			int[] anchorCenter = new int[2];
			v.getLocationOnScreen(location);
			anchorCenter[0] = location[0] + (v.getWidth() / 2);
			anchorCenter[1] = location[1];
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,(anchorCenter[1] - halfScreenHeight + yoff));
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
			
	/**
	 * Builds the order popup with the same size and placement as the other two.
	 */
	private void showOrderDialog(GetOrderDetail.Order order, View v,MainActivity activity) {
		int yoff = -220;
		try {
			int halfScreenHeight = ScreenUtils.getScreenHeight(mActivity) / 2;
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			final View popupView = inflater.inflate(R.layout.td_dialog, null);
			initOrderDialogView(popupView,order);
			popupWindow = new PopupWindow(popupView,ScreenUtils.getScreenWidth(mActivity)-180, ScreenUtils.getScreenHeight(mActivity) / 2 + 150, false);
						
			int[] location = new int[2];
			int[] anchorCenter = new int[2];
			v.getLocationOnScreen(location);
			anchorCenter[0] = location[0] + (v.getWidth() / 2);
			anchorCenter[1] = location[1];
			popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,(anchorCenter[1] - halfScreenHeight + yoff));
						
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
				
	/**
	 * Hides the popup but keeps the reference, so isShowing turns false and the next fetch may
	 * show a new item; PopupWindow.dismiss does nothing when the popup is not showing.
	 */
	public void dismissDialog() {
		try {
			if (popupWindow!=null) {
				popupWindow.dismiss();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
								
	/**
	 * Releases the current speech engine if one was created; the reference itself is kept.
	 */
	public void ttsDestroy(){
		try{
			if (speechTool != null) {
				speechTool.ttsDestroy();
			}
		}catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	
	/**
	 * Sends batchId of the last batch popup shown; mActivity must also have been set by a
	 * fetch call.
	 */
	public void doBatchGrab(){
		try {
			
			HashMap<String, String> propertys = new HashMap<String, String>();
			propertys.put("id",batchId);
			
			// The grab is treated as accepted only on state "0", which opens the order list; any
			// other state just closes the popup in the finally block.
			HttpAsyncUtils.get(true, mActivity, "postman/order/batch/catch", propertys,new OnHttpListener() {
						
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try {
						String jsonb=responseInfo.result.toString();
						JSONObject json=new JSONObject(jsonb);
						String state=json.getString("state");
						if (state!=null&&state.equals("0")) {
							Ts.showLong(mActivity, "抢单成功");
							mActivity.startActivity(new Intent(mActivity,OrderListActivity.class));
						}
						
					} catch (Exception e) {
						Ts.showShort(mActivity, "抢单异常");
						Log.e(TAG, e.getLocalizedMessage(), e);
					}finally{
						try {
							dismissDialog();
							
							mActivity.m_td_btn.setText("听单中");
							
							if(mActivity.postmanInfo != null){
								mActivity.checkSg(mActivity.strtoInt(mActivity.postmanInfo.getState()));
							}
							// 销毁语音
							if (speechTool != null) {
								speechTool.ttsDestroy();
							}
						} catch (Exception e) {
							Log.e(TAG, e.getLocalizedMessage(), e);
						}
					}
				}
						
				@Override
				public void onStart() {
				}
						
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}
						
				@Override
				public void onFailure(HttpException error, String msg) {
					// On a transport failure the popup and button are left as they are; a
					// countdown that is already running still closes them.
					Ts.showShort(mActivity, "抢单失败：" + msg);
				}
			});
		} catch (Exception e) {
			L.e(TAG,e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Grabs the last stored service; with none stored it only shows a toast. If the server
	 * accepts, it opens the service trace screen with the service id as "ordernew_id".
	 */
	public void doFwGrab() {
		try {
			if (orderB==null) {
				Ts.showLong(mActivity, "orderB == null");
			} else {
				HashMap<String, String> propertys = new HashMap<String, String>();
				propertys.put("id",orderB.getId());
				HttpAsyncUtils.get(true, mActivity, "postman/business/catch", propertys,new OnHttpListener() {
					
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							String jsonb=responseInfo.result.toString();
							JSONObject json=new JSONObject(jsonb);
							String state=json.getString("state");
							if (state!=null&&state.equals("0")) {
								Ts.showLong(mActivity, "抢单成功");

								Intent intent=new Intent(mActivity,FWOrderDetailsTraceActivity.class);
								intent.putExtra("ordernew_id", orderB.getId());
								mActivity.startActivity(intent);
							}
							
						} catch (Exception e) {
							Ts.showShort(mActivity, "抢单异常");
							Log.e(TAG, e.getLocalizedMessage(), e);
						}finally{
							try {
								dismissDialog();
								
								mActivity.m_td_btn.setText("听单中");
								
								if(mActivity.postmanInfo != null){
									mActivity.checkSg(mActivity.strtoInt(mActivity.postmanInfo.getState()));
								}
								
								// 销毁语音
								if (speechTool != null) {
									speechTool.ttsDestroy();
								}
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(), e);
							}
						}
					}
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						Ts.showShort(mActivity, "抢单失败：" + msg);
					}
				});
			}
		} catch (Exception e) {
			L.e(TAG,e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Posts the stored order's id as a JSON body; on state "0" it opens the order trace screen,
	 * otherwise it toasts the server message through the handler.
	 */
	public void doGrab() {
		try {
			if (order==null) {
				Ts.showLong(mActivity, "order == null");
			} else {
								
				JsonObject json=new JsonObject();
				json.addProperty("id",order.getId());
				
				HttpAsyncUtils.post(true, mActivity, "postman/order/catch", json.toString(), new OnHttpListener() {
						
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							String jsonb=responseInfo.result.toString();
							JSONObject json=new JSONObject(jsonb);
							
							String msg = json.optString("msg");
							// The server message is toasted for every parsed reply, accepted or
							// not.
							Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
							Log.v(TAG, msg);
							
							String state=json.getString("state");
							if (state!=null&&state.equals("0")) {
								Ts.showLong(mActivity, "抢单成功");
								Log.v("-----", "------------------------->2");
								Intent intent=new Intent(mActivity,OrderDetailsTraceActivity.class);
								
								// Copies the order into the list-item type by serialising it to
								// JSON and back, so only fields with matching names carry over; it
								// then marks the copy state "3" before passing it as the "order"
								// extra.
								Gson g = new Gson();
								String s = g.toJson(order);
								GetOrderDetailList.Order2 order2 = g.fromJson(s, GetOrderDetailList.Order2.class);
								order2.setState("3");
								intent.putExtra("order",order2);
								
								mActivity.startActivity(intent);
							}else if(state.equals("-1")){
								Log.v("---------", "执行");
								Message message = new Message();  
								message.obj=msg;
								handler.sendMessage(message); 
								
							}else if(state.equals("-2")){
								Message message = new Message();  
								message.obj=msg;
								handler.sendMessage(message); 
							}else{
								Message message = new Message();  
								message.obj=msg;
								handler.sendMessage(message); 
							}
						} catch (Exception e) {
							// A parse failure still reaches the finally block below, so the popup
							// closes.
							Message message = new Message();  
							message.obj="抢单异常";
							handler.sendMessage(message);
							Log.e(TAG, e.getLocalizedMessage(), e);
						}finally{
							try {
								dismissDialog();
								mActivity.m_td_btn.setText("听单中");
								if(mActivity.postmanInfo != null){
									mActivity.checkSg(mActivity.strtoInt(mActivity.postmanInfo.getState()));
								}
								
								// 销毁语音
								if (speechTool != null) {
									speechTool.ttsDestroy();
								}
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(), e);
							}
						}
					}
						
					@Override
					public void onStart() {
					}
							
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
							
					@Override
					public void onFailure(HttpException error, String msg) {
						// Unlike the other two grab methods, a transport failure here closes the
						// popup at once.
						dismissDialog();
						Ts.showShort(mActivity, "抢单失败：" + msg);
					}
				});
			}
		} catch (Exception e) {
			// Covers exceptions thrown while building the request, before any reply.
			Log.e(TAG, e.getLocalizedMessage(), e);
			Toast.makeText(mActivity, "抢单失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Toasts whatever string a message carries, on the Looper of the thread that created this
	 * object.
	 */
	Handler handler=new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String message=(String)msg.obj;
			Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();	
			return true;
		}
	});
							
	/**
	 * Fills the service popup; each text goes through StringUtils.vText with a fallback argument,
	 * "" for most fields and "0" for pay.
	 */
	private void initFwOrderDialogView(View v,BusinessOrder order) {
		try {
			TextView jlV = (TextView) v.findViewById(R.id.jl);
			TextView fwlb_1V = (TextView) v.findViewById(R.id.fwlb_1);
			TextView fwlb_2V = (TextView) v.findViewById(R.id.fwlb_2);
			TextView ffdzV = (TextView) v.findViewById(R.id.ffdz);
			TextView phoneV = (TextView) v.findViewById(R.id.phone);
			TextView payV = (TextView) v.findViewById(R.id.pay);
			TextView remarkV = (TextView) v.findViewById(R.id.remark);
							
			fwlb_1V.setText(StringUtils.vText(order.getpCategoryName(),""));
			fwlb_2V.setText(StringUtils.vText(order.getCategoryName(),""));
			ffdzV.setText(StringUtils.vText(order.getAddr()+order.getAddr1(), ""));
			phoneV.setText(StringUtils.vText(order.getPhone(), ""));
			payV.setText(StringUtils.vText(order.getPay(), "0")+"元");
			remarkV.setText(StringUtils.vText(order.getRemark(), ""));
			
			// 获取定位
			BDLocation amLocation = BaiduLBSService.getmLoation();
			// 计算距离
			if(amLocation != null){
				// 起点的地理坐标
				LatLng startLatlng = new LatLng(Double.valueOf(order.getLatitude()), Double.valueOf(order.getLongitude()));
				// 终点的地理坐标
				LatLng endLatlng = new LatLng(amLocation.getLatitude(), amLocation.getLongitude());
				float jlF = (float) (DistanceUtil.getDistance(startLatlng,endLatlng)/1000);
				// DecimalFormat rounds where the other distance texts truncate: 2.37 km shows here
				// as 2.4, but as 2.3 in the order popup.
				String gl = new DecimalFormat("0.0").format(jlF);
				jlV.setText("距您" + gl + "公里");
			}else{
                jlV.setVisibility(View.GONE);
            }
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
			
	/**
	 * Fills the order popup; postmanInfo must already be set, and a null send type or type code
	 * throws and leaves the later views as inflated.
	 */
	private void initOrderDialogView(View v,GetOrderDetail.Order order) {
		try {
			TextView sendTypeV = (TextView) v.findViewById(R.id.sendType);
			TextView startV = (TextView) v.findViewById(R.id.start);
			TextView endV = (TextView) v.findViewById(R.id.end);
			TextView typeV = (TextView) v.findViewById(R.id.type);
			TextView shippingV = (TextView) v.findViewById(R.id.shipping);
			TextView tipV = (TextView) v.findViewById(R.id.tip);
			TextView mileageV = (TextView) v.findViewById(R.id.mileage);
			TextView remarkV = (TextView) v.findViewById(R.id.remark);
			TextView price=(TextView) v.findViewById(R.id.price);
			LinearLayout price_vV=(LinearLayout) v.findViewById(R.id.price_v);
			TextView paotuifei=(TextView) v.findViewById(R.id.td_dialog_tv_paotuifei);
			TextView xiaofei=(TextView) v.findViewById(R.id.td_dialog_tv_xiaofei);
			TextView juninmile=(TextView) v.findViewById(R.id.juninmile);
			String sendType=order.getSendType();
			// Send type 1 gets a red label and 2 a green one; other codes leave the label as
			// inflated.
			if (sendType.equals("1")) {
				sendType="实时";
				sendTypeV.setBackgroundColor(Color.RED);
				sendTypeV.setText(sendType);
			} else if (sendType.equals("2")) {
				sendType="预约";
				sendTypeV.setBackgroundColor(Color.GREEN);
				sendTypeV.setText(sendType);
			}
							
							
			startV.setText(order.getStart()+order.getStartAddr2());
			endV.setText(order.getEnd()+order.getEndAddr2());
			String type=order.getType();
			// Only type 2 shows the price row.
			if (type.equals("1")) {
				type="帮我送";
				price_vV.setVisibility(View.GONE);
			} else if (type.equals("2")) {
				type="帮我买";
				price_vV.setVisibility(View.VISIBLE);
				price.setText(order.getPrice());
			} else if (type.equals("3")) {
				type="帮我取";
				price_vV.setVisibility(View.GONE);
			}
			typeV.setText(type);
			mileageV.setText("大约"+order.getMileage().substring(0, order.getMileage().indexOf(".")+2)+"公里");
			if (amLocation!=null) {
				LatLng startLatlng = new LatLng(Double.parseDouble(order.getStartLatitude()),
						Double.parseDouble(order.getStartLongitude()));
				// 终点的地理坐标
				LatLng endLatlng = new LatLng(amLocation.getLatitude(), amLocation.getLongitude());
				String mileKM = DistanceUtil.getDistance(startLatlng, endLatlng) / 1000 + "";
				mileKM=mileKM.substring(0, mileKM.indexOf(".")+2);
				juninmile.setText("距您："+mileKM+"公里");
			}else {
				juninmile.setVisibility(View.GONE);
			}
			// Profession "1" hides both fees and their captions, although the fee texts are still
			// set first.
			if (postmanInfo.getProfession().equals("0")) {
				shippingV.setText(order.getShipping() + "元，");
				tipV.setText(order.getTip() + "元");
				
			}else if (postmanInfo.getProfession().equals("1")) {
				shippingV.setText(order.getShipping() + "元，");
				tipV.setText(order.getTip() + "元");
				shippingV.setVisibility(View.GONE);
				tipV.setVisibility(View.GONE);
				paotuifei.setVisibility(View.GONE);
				xiaofei.setVisibility(View.GONE);
			}
			
			remarkV.setText(order.getRemark());
			
			
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
				
	/**
	 * Replaced on every announcement; the countdown, the grab methods and ttsDestroy all act on
	 * whichever instance is current.
	 */
	private SpeechTool speechTool = null;
	private void speechText(final String text, String orderId) {
		try{
			// The previous engine is destroyed before a new one is made, so the earlier
			// announcement's engine is released before the next one starts.
			if (speechTool != null) {
				speechTool.ttsDestroy();
			}
			speechTool = new SpeechTool(mActivity, new InitListener() {
				public void onInit(int code) {
					try{
						Log.d(TAG, "InitListener init() code = " + code);
						// If initialisation fails, nothing is spoken and no countdown starts, so
						// the popup stays until a grab or dismissDialog.
						if (code != ErrorCode.SUCCESS) {
							Ts.showLong(mActivity, "初始化失败,错误码：" + code);
						} else {
							speechTool.ttsPlay(text, new SynthesizerListener() {
										
								@Override
								public void onSpeakBegin() {
									try {
										// The grab button switches to its grab label as soon as
										// speech begins.
										mActivity.m_td_btn.setText("抢单");
									} catch (Exception e) {
									}
								}
										
								@Override
								public void onSpeakPaused() {
								}
										
								@Override
								public void onSpeakResumed() {
								}
										
								@Override
								public void onBufferProgress(int percent,
											int beginPos, int endPos, String info) {
									// The latest buffering and playing percentages are stored in
									// fields.
									mPercentForBuffering = percent;
								}
									
								@Override
								public void onSpeakProgress(int percent,
										int beginPos, int endPos) {
									mPercentForPlaying = percent;
								}
										
								@Override
								public void onCompleted(SpeechError error) {
									try {
										// On success the engine is released; on an error its
										// description is shown. Either way the finally block
										// starts the countdown, so the popup stays up for the
										// whole announcement plus about six seconds.
										if (error == null) {
											speechTool.ttsDestroy();
										} else if (error != null) {
											speechTool.showTip(error.getPlainDescription(true));
										}
									} catch (Exception e) {
									}finally{
										// 倒计时结束后关闭弹窗并恢复听单状态
										// isRun is set true here, before the thread starts, so
										// an isRun(false) issued after this point (Main paused)
										// ends the loop.
										isRun = true;
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												// Each countdown restarts at 6 and shows 5, 4, 3, 2,
												// 1, 0, one per second. When it reaches 0 it
												// dismisses the popup and restores the listening
												// state.
												count=6;
												while(isRun){
													try {
														// One-second sleep per tick; an interrupt still
														// counts as a tick, because the decrement sits in
														// finally.
														Thread.sleep(1000);
													}catch(Exception e){
													}finally{
														count--;
														mActivity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																// Skips the label if the loop was stopped meanwhile,
																// so a stopped countdown does not overwrite the
																// listening text.
																if(isRun) mActivity.m_td_btn.setText(count+"\n抢单");
															}
														});
														
														L.d(TAG, "count ==" + count);
														
														if(count <= 0){
															// Clears the flag so the loop ends after this tick
															// and no further label is written.
															isRun = false;
															mActivity.runOnUiThread(new Runnable() {
																
																@Override
																public void run() {
																	dismissDialog();
																	
																	mActivity.m_td_btn.setText("听单中");
																	
																	if(mActivity.postmanInfo != null){
																		mActivity.checkSg(mActivity.strtoInt(mActivity.postmanInfo.getState()));
																	}
																}
															});
														}
														
													}
												}
											}
										}).start();
									}
								}
										
								@Override
								public void onEvent(int eventType, int arg1,
										int arg2, Bundle obj) {
								}
							});
						}
					}catch(Exception e){
						L.e(TAG,e.getLocalizedMessage(), e);
					}
				}
			});
		}catch(Exception e){
			L.e(TAG,e.getLocalizedMessage(), e);
		}
	} 
	
	/**
	 * Countdown value written by the worker thread and read on the UI thread; reset to 6 at each
	 * start.
	 */
	private int count=6;
	
	/**
	 * Location snapshot from the constructor; when it is null, distance texts are hidden and
	 * spoken summaries leave out the distance.
	 */
	private BDLocation amLocation=null;
	
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;
}
