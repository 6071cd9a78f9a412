/*
 * Shows a pull-to-refresh list of open orders near the courier's last cached location and lets the
 * courier grab or remove each one. Both onResume and a pull from the top call doUpDate. It
 * requests page 1 of "order/list" with the cached coordinates, keeps the orders whose state is "2"
 * in the shared orders list, and deletes the others from the local database. It then puts a new
 * FmptMainListAdapter over that same list. The adapter picks one of three row layouts from each
 * order's batch field, and getView reads the latitude and longitude strings that doUpDate stored
 * to compute each row's distance. Each row's button either posts a grab request or deletes the
 * order locally, then removes the row from orders and rebuilds the adapter.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.gartavia.runner.db.FmptDBService;
import com.gartavia.runner.jsonbean.GetOrderDetail.Order;
import com.gartavia.runner.jsonbean.GetOrderDetailList.Order2;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.utils.FmPtUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.async.utils.HttpAsyncUtils.OnHttpListener;
import com.x.utils.L;
import com.x.utils.NetUtils;
import com.x.utils.Ts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XOrderListActivity extends IActivity{
	/**
	 * Tag used for every Log and L call in this screen, including the adapter's.
	 */
	private static final String TAG="XOrderListActivity";
	/**
	 * Set to this in onCreate and used as the Context for HTTP calls, toasts, intents and the
	 * database service.
	 */
	private Activity activity=null;
	/**
	 * Local order store; doUpDate deletes orders that are no longer in state "2", and the row
	 * buttons delete orders they grab or remove.
	 */
	private FmptDBService mFmptDBService=null;
	/**
	 * Loaded once in onCreate; getView reads its profession value to decide whether the fee views
	 * are shown.
	 */
	public PostmanInfo postmanInfo=null;
	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null until then; doUpDate checks for that
	 * null.
	 */
	@ViewInject(R.id.qd_lstv)  
	private  PullToRefreshListView qd_lstv=null;
	/**
	 * Decimal strings of the last fix, written by doUpDate ("0.0" when there is no fix) and parsed
	 * back with Double.parseDouble in getView.
	 */
	private String latitude=null;
	private String longitude=null;
	private List<String> items =null;
	/**
	 * The adapter keeps this same list object rather than a copy, so orders.remove in a click
	 * handler also removes the row from the adapter's data.
	 */
	private List<Order> orders=null;
	/**
	 * Replaced by a new adapter after every load, grab or delete, instead of notifying the old
	 * one.
	 */
	private FmptMainListAdapter fmptListAdapter=null;
	private TextView mTextNullItem;
	@OnClick({R.id.title_back})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				activity.finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xorderlist);
		activity=this;
		ViewUtils.inject(this);
		mFmptDBService=new FmptDBService(activity);
		postmanInfo=FmPtUtils.getUserInfo(activity);
		mTextNullItem=(TextView) findViewById(R.id.activity_xorderlist_tv_nullitem);
		initV();
	}

	
	/**
	 * Wires the list's listeners. Item taps do nothing, so all actions go through each row's
	 * button.
	 */
	private void initV() {
		qd_lstv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			}
		});
		// Only pulling down from the top is enabled, and each reload fetches page 1 again; no
		// further pages are loaded from the bottom.
		qd_lstv.setMode(Mode.PULL_FROM_START);
		// Reloads once the pull is let go past the release threshold; doUpDate ends the refresh.
		qd_lstv.setOnRefreshListener(new OnRefreshListener<ListView>() {
          @Override
          public void onRefresh(PullToRefreshBase<ListView> refreshView) {
              doUpDate() ;
          }
		});
		// Only logs and sets the header label; the loading itself is started by the refresh
		// listener above.
		qd_lstv.setOnPullEventListener(new OnPullEventListener<ListView>() {
          @Override
          public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                  State state, Mode direction) {
              if (direction.equals(Mode.PULL_FROM_START)) {
                  if (state.equals(State.PULL_TO_REFRESH)) {
                  } else if (state.equals(State.RELEASE_TO_REFRESH)) {
                  } else if (state.equals(State.REFRESHING)) {
                      Log.d(TAG, "正在刷新 == " + direction);
                  } else if (state.equals(State.RESET)) {
                      // RESET follows each onRefreshComplete call, and doUpDate makes that call on
                      // its failure and no-fix paths as well as on success.
                      refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("更新成功");
                  }
              } else if (direction.equals(Mode.PULL_FROM_END)) {
              	// For a pull from the bottom, the refresh is ended as soon as it is released or
              	// reset, so nothing is loaded that way.
              	Log.d(TAG, ">>>> 上拉 == " + state);
              	if (state.equals(State.PULL_TO_REFRESH)) {
                  } else if (state.equals(State.RELEASE_TO_REFRESH)) {
                  	refreshView.onRefreshComplete();
                  } else if (state.equals(State.REFRESHING)) {
                  } else if (state.equals(State.RESET)) {
                  	refreshView.onRefreshComplete();
                  }
              }
          }
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes back to the front, for example after returning from
		// the detail screen, so orders grabbed or closed meanwhile drop out.
		doUpDate();
	
	}
	
	/**
	 * Called from onResume and from the pull-refresh listener. Each path that does not send a
	 * request calls onRefreshComplete right away, and the HTTP callbacks call it when a request
	 * finishes.
	 */
	private void doUpDate() {
		if(qd_lstv!=null){
			// Reads the last fix cached by the location service; no new fix is requested here.
			// null until the service's first fix, which counts as no fix.
			BDLocation amLocation=BaiduLBSService.getmLoation();
			// Example: a latitude of 31.2304 becomes "31.2304". A fix whose latitude or longitude
			// is exactly 0.0 also gives "0.0" and is treated the same as no fix.
			latitude=amLocation==null?"0.0":amLocation.getLatitude()+"";
			longitude=amLocation==null?"0.0":amLocation.getLongitude()+"";
			Log.v(TAG, latitude);
			Log.v(TAG, longitude);
			// A missing fix reads back as 0.0 and formats as "0.0". In that case no request is
			// sent, a pull's refresh ends and the list keeps whatever it showed before.
			if(!latitude.equals("0.0")&&!longitude.equals("0.0")){
				HashMap<String, String> propertys = new HashMap<String, String>();       //抢单大厅 等待抢单
				// Page 1 with a limit of 10, so at most ten orders come back per load.
				propertys.put("page", "1");
				propertys.put("limit", "10");
				propertys.put("longitude", longitude);
				propertys.put("latitude", latitude);
				Log.v(TAG, latitude);
				Log.v(TAG, longitude);
				// Without a network HttpAsyncUtils sends nothing and calls nothing back.
				if(!NetUtils.isConnected(activity))qd_lstv.onRefreshComplete();
				HttpAsyncUtils.get(true, activity, "order/list", propertys, new OnHttpListener() {
							
							@Override
							public void onSuccess(ResponseInfo<Object> responseInfo) {
								// The body must be a JSON object with a "state" field. If "state"
								// is missing, getString throws, and the catch shows a failure
								// toast. A state other than "0" changes nothing, and the old rows
								// stay.
								try {
									String jsonb = responseInfo.result.toString();
									JSONObject jsonObject = new JSONObject(jsonb);
									if(jsonObject!=null&&jsonObject.getString("state").equals("0")){
										Log.v(TAG, jsonObject.toString());
										JSONArray jsonArray = jsonObject.getJSONArray("orders");
										// A TypeToken is needed because a plain List.class would
										// lose the Order element type, and Gson would not build
										// Order objects.
										List<Order> ordersx = new Gson().fromJson( 
												jsonArray.toString(), new TypeToken<List<Order>>(){}.getType());
										// If the array is empty or absent, a toast suggests
										// pulling to refresh, and the list keeps its previous
										// rows.
										if(ordersx!=null&&ordersx.size()>0){
											// The loop below only appends, creating the list when null, so
											// clearing it here keeps a reload from stacking the new page on
											// top of the old rows. Until a page arrives, orders stays the
											// list the rows show.
											orders=null;
											for(Order order:ordersx){
												//列表区显示
												if(orders==null)orders=new ArrayList<Order>();
												// Example: a page with states "2", "3", "2" shows
												// two rows and deletes the "3" order from the local
												// database. If no order in the page is "2", orders
												// becomes an empty list and the screen shows no
												// rows.
												if(order.getState().equals("2"))orders.add(order);
												else{
													mFmptDBService.delOrder(order.getId());
												}
											}
											fmptListAdapter=new FmptMainListAdapter(activity, orders);
											qd_lstv.setAdapter(fmptListAdapter);
										}else Ts.showShort(activity, "没有最新数据   下拉刷新试试");
									}
								} catch (Exception e) {
									L.e(TAG, e.getLocalizedMessage(), e);
									Ts.showShort(activity,"获取抢单列表失败");
								} finally {
									// Runs after a success, a non-"0" state or a parse error
									// alike, so the pull header never stays stuck in the
									// refreshing state after a response.
									qd_lstv.onRefreshComplete();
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
								// The only response to a failed request is ending the refresh; no
								// message is shown, and the old rows stay.
								qd_lstv.onRefreshComplete();
							}
						});
			}else qd_lstv.onRefreshComplete();
		}
	}

	/**
	 * Binds orders to one of three row layouts chosen by getItemViewType. Every row's button
	 * handler changes the activity's orders list and mFmptDBService, then replaces the activity's
	 * adapter with a new one.
	 */
	class FmptMainListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private List<Order> items=null;
		private static final int FIRST = 0;
		private static final int SECOND = 1;
		private static final int THIRD = 2;
		public FmptMainListAdapter(Context context, List<Order> items) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.items = items;
		}
		
		@Override
		public int getViewTypeCount() {
			// Must cover every value that getItemViewType returns (0, 1 or 2), because ListView
			// keeps a separate pool of recycled views for each type.
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Batch "0" maps to FIRST and "1" to SECOND; any other value, for example "5", maps to
			// THIRD.
			return items.get(position).getBatch().equals("0")?FIRST:items.get(position).getBatch().equals("1")?SECOND:THIRD;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows instead of failing.
			return items==null?0:items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			Log.d(TAG, "position == " + position);
			try {
				if (getItemViewType(position) == FIRST) {
					// 根据自定义的Item布局加载布局
					convertView = mInflater.inflate(R.layout.fmpt_lstv_item_main,null);
					final Order order=items.get(position);
					TextView sendTypeV = (TextView) convertView.findViewById(R.id.sendType);
					TextView c_timeV = (TextView) convertView.findViewById(R.id.c_time);
					TextView startV = (TextView) convertView.findViewById(R.id.start);
					TextView endV = (TextView) convertView.findViewById(R.id.end);
					TextView typeV = (TextView) convertView.findViewById(R.id.type);
					TextView shippingV = (TextView) convertView.findViewById(R.id.shipping);
					TextView tipV = (TextView) convertView.findViewById(R.id.tip);
					TextView mileageV = (TextView) convertView.findViewById(R.id.mileage);
					TextView remarkV = (TextView) convertView.findViewById(R.id.remark);
					final TextView stateV = (TextView) convertView.findViewById(R.id.state);
					final Button to_operateV = (Button) convertView.findViewById(R.id.to_operate);
					
					TextView paotuifei=(TextView) convertView.findViewById(R.id.fmpt_lstv_item_main_tv_paotuifei);
					TextView xiaofei=(TextView) convertView.findViewById(R.id.fmpt_lstv_item_main_tv_xiaofei);
					TextView price=(TextView) convertView.findViewById(R.id.price);
					LinearLayout price_vV=(LinearLayout) convertView.findViewById(R.id.price_v);
					String sendType=order.getSendType();
					// "1" gets a red label and "2" a green one; any other value leaves the view as
					// the layout defines it.
					if (sendType.equals("1")) {
						sendType = "实时";
						sendTypeV.setBackgroundColor(Color.RED);
						sendTypeV.setText(sendType);
					} else if (sendType.equals("2")) {
						sendType = "预约";
						sendTypeV.setBackgroundColor(Color.GREEN);
						sendTypeV.setText(sendType);
					}
					c_timeV.setText(order.getCreateAt());
					startV.setText(order.getStart()+order.getStartAddr2());
					endV.setText(order.getEnd()+order.getEndAddr2());
					String type=order.getType();
					// Only type "2" shows the price row, filled from getPrice. A type outside 1 to
					// 3 keeps its raw code as the label and leaves the price row's visibility as
					// the layout sets it.
					if (type.equals("1")) {
						type = "帮我送";
						price_vV.setVisibility(View.GONE);
					}
					else if (type.equals("2")) {
						type = "帮我买";
						price_vV.setVisibility(View.VISIBLE);
						price.setText(order.getPrice());
					}
					else if (type.equals("3")) {
						type = "帮我取";
						price_vV.setVisibility(View.GONE);
					}
					typeV.setText(type + "：");
					
					// For profession "0", shipping and tip are shown with a currency suffix. For
					// "1", the texts are set but both values and their labels are hidden. For any
					// other value, none of these views are changed.
					if (postmanInfo.getProfession().equals("0")) {
						shippingV.setText((order.getShipping() + "元，"));
						tipV.setText(order.getTip() + "元");
					} else if (postmanInfo.getProfession().equals("1")) {
						shippingV.setText((order.getShipping() + "元，"));
						tipV.setText(order.getTip() + "元");
						shippingV.setVisibility(View.GONE);
						tipV.setVisibility(View.GONE);
						paotuifei.setVisibility(View.GONE);
						xiaofei.setVisibility(View.GONE);
					}
					
					String m=order.getMileage();
					// Keeps one digit after the point by cutting, not rounding: "3.456" becomes
					// "3.4".
					m=m.substring(0, m.indexOf(".")+2);
					double juNin_localLatitude=Double.parseDouble(order.getStartLatitude());
					double juNin_localLongitude=Double.parseDouble(order.getStartLongitude());
					LatLng juNin_localLatLng=new LatLng(juNin_localLatitude, juNin_localLongitude);
					String juNin=null;
					if(latitude!=null&&longitude!=null){
					double lat_juNin=Double.parseDouble(latitude);
					double lng_juNin=Double.parseDouble(longitude);
					LatLng juNin_sverLatln=new LatLng(lat_juNin, lng_juNin);
					// The distance from the courier's stored fix to the order's start point,
					// divided by 1000 to give kilometres. For example, 2345.6 gives "2.3456",
					// which the cut below turns into "2.3".
					juNin=DistanceUtil.getDistance(juNin_localLatLng, juNin_sverLatln)/1000+"";
					}
					juNin=juNin.substring(0, juNin.indexOf(".")+2);
					mileageV.setText(
							"大约"+m+"公里    距您"
							+juNin+"公里");
					remarkV.setText(order.getRemark());
					String state=order.getState();
					// The tag set here, 1 for grab or 2 for delete, is what the click handler
					// reads to choose its action.
					if (order.getState().equals("2")){
						state = "正在抢单中";
						to_operateV.setText("抢单");
						to_operateV.setTag(1);
					}else{
						state = "已经结束";
						to_operateV.setText("删除");
						to_operateV.setTag(2);
					}
					stateV.setText(state);
					
					
					// The handler captures this row's order and position at bind time, and those
					// values are used when the response arrives.
					to_operateV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								final int tag=(Integer)v.getTag();
								if(tag==1){
									// The request body is a JSON object holding only the order id.
									JsonObject json=new JsonObject();
									json.addProperty("id", order.getId());
									HttpAsyncUtils.post(true, activity,"postman/order/catch",json.toString(), new HttpAsyncUtils.OnHttpListener() {
										@Override
										public void onSuccess(
												ResponseInfo<Object> responseInfo) {
											try {
												String jsonb = responseInfo.result.toString();
												JSONObject jsonObject = new JSONObject(jsonb);
												String state=jsonObject.getString("state");
												// A "0" state counts as a successful grab. The order
												// is removed from the local database and from the
												// shared list at the captured position, then the
												// detail screen opens.
												if(state!=null&&state.equals("0")){
													//2.1.数据库状态同步更新
													Ts.showShort(activity, "抢单成功");
													stateV.setText("抢单成功");
													to_operateV.setText("删除");
													mFmptDBService.delOrder(order.getId());							
													orders.remove(position);				
													//2.2.跳转至详情
													Intent intent=new Intent(activity,OrderDetailsTraceActivity.class);
													// The Gson round trip copies the fields whose JSON
													// names match from Order into the separate Order2
													// class. The detail screen is then given state "3"
													// in place of the listed "2".
													Gson g=new Gson();
													String s=g.toJson(order);
													Order2  order2= g.fromJson(s, Order2.class);
													order2.setState("3");
													intent.putExtra("order", order2);
													startActivity(intent);
													//2.3.界面刷新
													fmptListAdapter=new FmptMainListAdapter(activity, orders);
													qd_lstv.setAdapter(fmptListAdapter);
												}
											} catch (Exception e) {
												Ts.showShort(activity, "抢单异常");
												Log.e(TAG, e.getLocalizedMessage(), e);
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
											// Shows the library's failure message in the toast;
											// the row and the local database stay unchanged.
											Ts.showShort(activity, "抢单失败："+msg);
										}
									});
								}else{
									// The delete action is local only: no request goes to the
									// server, and the order is dropped from the database and from
									// the list.
									mFmptDBService.delOrder(order.getId());				
									orders.remove(position);			
									//3.界面刷新
									fmptListAdapter=new FmptMainListAdapter(activity, orders);
									qd_lstv.setAdapter(fmptListAdapter);

								}
							
							}catch (Exception e) {
								L.e(TAG, e.getLocalizedMessage(), e);
							}
						}
					});
				}else if(getItemViewType(position) == SECOND){
					// 根据自定义的Item布局加载布局
					convertView = mInflater.inflate(R.layout.xorder_pilaingdan_item,null);
					//收件位置
					TextView recepitAdress=(TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_receiptAdress);
					//送货目的地
					TextView acceptAdress=(TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_accepttAdress);
					//订单总数
					TextView orderCount=(TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_orderscount);
					//订单状态
					final TextView stateV = (TextView) convertView.findViewById(R.id.state);
					//订单状态   抢单  和  删除
					final  Button to_operateV = (Button) convertView.findViewById(R.id.to_operate);
					
					// Batch rows show the route, the order count and the distance to the start
					// point. A grab posts to the batch endpoint and then opens the order list
					// screen instead of a detail screen.
					final Order order=items.get(position);
					recepitAdress.setText(order.getStart()+order.getStartAddr2());
					acceptAdress.setText(order.getEnd()+order.getEndAddr2());
					String state=order.getState();
					if (order.getState().equals("2")){
						state = "正在抢单中";
						to_operateV.setText("抢单");
						to_operateV.setTag(1);
					}else{
						state = "已经结束";
						to_operateV.setText("删除");
						to_operateV.setTag(2);
					}
					stateV.setText(state);
					
					Float mile=0.0f;
					for (int i=0;i<items.size();i++) {
						String m=items.get(i).getMileage();
						mile+=Float.parseFloat(m);
					}
					String mileStr=mile+"";
					mileStr=mileStr.substring(0, mileStr.indexOf(".")+2);
					
					double juNin_localLatitude=Double.parseDouble(order.getStartLatitude());
					double juNin_localLongitude=Double.parseDouble(order.getStartLongitude());
					LatLng juNin_localLatLng=new LatLng(juNin_localLatitude, juNin_localLongitude);
					String juNin=null;
					if(latitude!=null&&longitude!=null){
					double lat_juNin=Double.parseDouble(latitude);
					double lng_juNin=Double.parseDouble(longitude);
					LatLng juNin_sverLatln=new LatLng(lat_juNin, lng_juNin);
					// Computed the same way as on the single-order row: the distance divided by
					// 1000 to give kilometres, cut to one decimal.
					juNin=DistanceUtil.getDistance(juNin_localLatLng, juNin_sverLatln)/1000+"";
					}
					juNin=juNin.substring(0, juNin.indexOf(".")+2);
					orderCount.setText(order.getBatchCnt()+"个订单     距您"+juNin+"公里");
					to_operateV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								final int tag=(Integer)v.getTag();
								if(tag==1){
									JsonObject json=new JsonObject();
									json.addProperty("id", order.getId());
									// Same id-only body as a single grab, but sent to the batch
									// endpoint.
									HttpAsyncUtils.post(true, activity,"postman/order/batch/catch",json.toString(), new HttpAsyncUtils.OnHttpListener() {
										@Override
										public void onSuccess(
												ResponseInfo<Object> responseInfo) {
											try {
												String jsonb = responseInfo.result.toString();
												JSONObject jsonObject = new JSONObject(jsonb);
												String state=jsonObject.getString("state");
												if(state!=null&&state.equals("0")){
													//2.1.数据库状态同步更新
													Ts.showShort(activity, "抢单成功");
													stateV.setText("抢单成功");
													to_operateV.setText("删除");
													mFmptDBService.delOrder(order.getId());				
													orders.remove(position);			
													//2.2.跳转至订单列表
													Intent intent=new Intent(activity,OrderListActivity.class);
													startActivity(intent);
											
													//2.3.界面刷新
													fmptListAdapter=new FmptMainListAdapter(activity, orders);
													qd_lstv.setAdapter(fmptListAdapter);
												}
											} catch (Exception e) {
												Ts.showShort(activity, "抢单异常");
												Log.e(TAG, e.getLocalizedMessage(), e);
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
											Ts.showShort(activity, "抢单失败："+msg);
										}
									});
								}else{
									mFmptDBService.delOrder(order.getId());				
									orders.remove(position);			
									//3.界面刷新
									fmptListAdapter=new FmptMainListAdapter(activity, orders);
									qd_lstv.setAdapter(fmptListAdapter);

								}
							
							}catch (Exception e) {
								L.e(TAG, e.getLocalizedMessage(), e);
							}
						}
					});
					
				}else if(getItemViewType(position) == THIRD){
					// 根据自定义的Item布局加载布局
					convertView = mInflater.inflate(R.layout.xorder_shunfengdan_item,null);
					//收件位置
					TextView recepitAdress=(TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_receiptAdress);
					//送货目的地
					TextView acceptAdress=(TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_accepttAdress);
					//订单数量
					TextView orderCount=(TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_orderscount);
					//订单状态
					final TextView stateV = (TextView) convertView.findViewById(R.id.state);
					//订单状态   抢单  和  删除
					final  Button to_operateV = (Button) convertView.findViewById(R.id.to_operate);
					
					// Uses a separate row layout, but is bound and handled the same way as the
					// SECOND rows, including the batch grab endpoint and the jump to the order
					// list.
					final Order order=items.get(position);
					recepitAdress.setText(order.getStart()+order.getStartAddr2());
					acceptAdress.setText(order.getEnd()+order.getEndAddr2());
					String state=order.getState();
					if (order.getState().equals("2")){
						state = "正在抢单中";
						to_operateV.setText("抢单");
						to_operateV.setTag(1);
					}else{
						state = "已经结束";
						to_operateV.setText("删除");
						to_operateV.setTag(2);
					}
					stateV.setText(state);
					
					Float mile=0.0f;
					for (int i=0;i<items.size();i++) {
						String m=items.get(i).getMileage();
						mile+=Float.parseFloat(m);
					}
					String mileStr=mile+"";
					mileStr=mileStr.substring(0, mileStr.indexOf(".")+2);
					
					double juNin_localLatitude=Double.parseDouble(order.getStartLatitude());
					double juNin_localLongitude=Double.parseDouble(order.getStartLongitude());
					LatLng juNin_localLatLng=new LatLng(juNin_localLatitude, juNin_localLongitude);
					String juNin=null;
					if(latitude!=null&&longitude!=null){
					double lat_juNin=Double.parseDouble(latitude);
					double lng_juNin=Double.parseDouble(longitude);
					LatLng juNin_sverLatln=new LatLng(lat_juNin, lng_juNin);
					juNin=DistanceUtil.getDistance(juNin_localLatLng, juNin_sverLatln)/1000+"";
					}
					juNin=juNin.substring(0, juNin.indexOf(".")+2);
					orderCount.setText(order.getBatchCnt()+"个订单     距您"+juNin+"公里");
					to_operateV.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								final int tag=(Integer)v.getTag();
								if(tag==1){
									JsonObject json=new JsonObject();
									json.addProperty("id", order.getId());
									// Type THIRD orders are also grabbed through the batch
									// endpoint.
									HttpAsyncUtils.post(true, activity,"postman/order/batch/catch",json.toString(), new HttpAsyncUtils.OnHttpListener() {
										@Override
										public void onSuccess(
												ResponseInfo<Object> responseInfo) {
											try {
												String jsonb = responseInfo.result.toString();
												JSONObject jsonObject = new JSONObject(jsonb);
												String state=jsonObject.getString("state");
												if(state!=null&&state.equals("0")){
													//2.1.数据库状态同步更新
													Ts.showShort(activity, "抢单成功");
													stateV.setText("抢单成功");
													to_operateV.setText("删除");
													mFmptDBService.delOrder(order.getId());				
													orders.remove(position);			
													//2.2.跳转至订单列表
													Intent intent=new Intent(activity,OrderListActivity.class);
													startActivity(intent);

													//2.3.界面刷新
													fmptListAdapter=new FmptMainListAdapter(activity, orders);
													qd_lstv.setAdapter(fmptListAdapter);
												}
											} catch (Exception e) {
												Ts.showShort(activity, "抢单异常");
												Log.e(TAG, e.getLocalizedMessage(), e);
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
											Ts.showShort(activity, "抢单失败："+msg);
										}
									});
								}else{
									mFmptDBService.delOrder(order.getId());				
									orders.remove(position);			
									//3.界面刷新
									fmptListAdapter=new FmptMainListAdapter(activity, orders);
									qd_lstv.setAdapter(fmptListAdapter);

								}
							
							}catch (Exception e) {
								L.e(TAG, e.getLocalizedMessage(), e);
							}
						}
					});
				}
				
			} catch (Exception e) {
				// Catches any failure while binding one row, so that row is logged and the rest of
				// the list still draws.
				L.e(TAG, e.getLocalizedMessage(), e);
			}
			return convertView;
		}

		public class ViewHolder {
		}

	}



}
