/*
 * Shows a courier's orders in two pull-to-refresh lists behind two tabs: in-progress orders and
 * completed ones. Each list is filled from the postman/order/list request, with state "1" or "2".
 * onCreate injects the views and wires both lists, onResume fetches whichever list is still null,
 * and a pull on either list refetches its first page through loadData, which swaps in a new
 * adapter when the reply holds orders. Tapping a row opens a detail screen chosen by the order's
 * batch value; only in-progress single-batch orders are opened for a result, and a result code
 * that differs from flag makes the next onResume clear and refetch that list. Both adapters pick
 * one of three row layouts per order and read the courier's profession from postmanInfo to decide
 * whether fees show.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.GetOrderDetailList;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;
import com.x.utils.NetUtils;
import com.x.utils.Ts;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

// 订单列表activity

public class OrderListActivity extends IActivity {

	/**
	 * Last list that sent a pull event, from either tab; onStart ends its refresh. Null until the
	 * first pull.
	 */
	private PullToRefreshBase<ListView> refreshing;
	/**
	 * This activity, used as the Context for intents, adapters, toasts and requests.
	 */
	private Activity ac = null;
	
	/**
	 * Result code that counts as unchanged; it stays 1, is sent to the trace detail page as an
	 * extra and is compared with num in onResume.
	 */
	private int flag = 1 ;
	/**
	 * Last result code from the detail page, set in onActivityResult and set back to flag once
	 * onResume has reloaded for it. It starts equal to flag, so the first resume does not count as
	 * a changed result.
	 */
	private int num = 1 ;
	@ViewInject(R.id.tab1)private TextView tab1V = null;
	@ViewInject(R.id.tab2)private TextView tab2V = null;
	@ViewInject(R.id.tab_c_1) private LinearLayout tab_c_1 = null;
	@ViewInject(R.id.tab_c_2) private LinearLayout tab_c_2 = null;
	@ViewInject(R.id.order_task_lstv) private PullToRefreshListView order_task_lstv = null;
	private FmptMainListAdapter fmptMainListAdapter = null;
	@ViewInject(R.id.order_task_lstv_ok) private PullToRefreshListView order_task_lstv_ok = null;
	private FmptMainListAdapterOk fmptMainListAdapter_ok = null;
	/**
	 * Null until a reply brings at least one in-progress order; an empty or failed reply leaves it
	 * null, so onResume asks again on every resume.
	 */
	private List<GetOrderDetailList.Order2> orders = null;//进行中订单
	/**
	 * Same rule as orders, for the completed list.
	 */
	private List<GetOrderDetailList.Order2> orderOKs = null;//已完成订单
	/**
	 * Request code for the trace detail page; onActivityResult records the result only for this
	 * code.
	 */
	private final static int CODE= 1 ;
	private final static String TAG= "OrderListActivity";
	/**
	 * True until tab2 is first tapped; guards the one extra fetch done on that tap.
	 */
	public boolean isInit=true ;
	/**
	 * Read once in onCreate; both adapters call getProfession on it for every batch "0" row.
	 */
	public PostmanInfo postmanInfo = null ;
	
	/**
	 * Switches tabs by swapping the two tab backgrounds and showing one content layout while
	 * hiding the other. Both lists stay built, so switching does not refetch, except on the first
	 * tap of tab2. The back title finishes the activity.
	 */
	@OnClick({R.id.title_back,R.id.tab1,R.id.tab2 }) public void onClick(final View v){
		switch (v.getId()){
			case R.id.tab1:
				tab1V.setBackgroundResource(R.drawable.t_bg);
				tab2V.setBackgroundResource(R.drawable.t_bg_w);
				tab_c_1.setVisibility(View.VISIBLE);
				tab_c_2.setVisibility(View.GONE);
				break;
			case R.id.title_back:
				ac.finish();
				break ;
			case R.id.tab2:
				if(isInit){
					// The first tap on tab2 asks for page 1 of completed orders even if onResume
					// already did; clearing isInit stops later taps from repeating it.
					loadData("2","1","10",null);
					isInit=false;
				}
				tab2V.setBackgroundResource(R.drawable.t_bg);
				tab1V.setBackgroundResource(R.drawable.t_bg_w);
				tab_c_2.setVisibility(View.VISIBLE);
				tab_c_1.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		ac = this;
		ViewUtils.inject(this);
		postmanInfo = FmPtUtils.getUserInfo(ac);
		initV();
		initVOK();
	}

	/**
	 * Ends the refresh of the last pulled list, so a pull begun before the activity was left does
	 * not still show as refreshing when it comes back.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(refreshing!=null){
			refreshing.onRefreshComplete();
		}
	}

	/**
	 * Example: the user opens an in-progress order and the trace page returns resultCode 0.
	 * onActivityResult, which runs before this, sets num to 0. Since 0 != 1, the in-progress list
	 * is cleared and refetched, and num goes back to 1. A result of 1 matches flag and causes no
	 * reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			if(flag != num){//详情页返回了不同的结果码，重新加载
				// The rows go with the list, so none stays on screen without an order behind it.
				orders=null;
				order_task_lstv.setAdapter(null);
				loadData("1", "1", "10", null);
				num=flag;
			}else if(orders==null){//首次加载进行中的订单
				// Reached on the first resume, and again on every resume while the last reply
				// brought no in-progress orders.
				loadData("1", "1", "10", null);
			}
			// Fetched whichever tab is showing, and retried on each resume until a reply brings at
			// least one completed order.
			if(orderOKs==null){//首次加载已完成订单
				loadData("2", "1", "10", null);
			}
		}catch (Exception e){
			
		}
		
		
	}
	/**
	 * Wires the in-progress list: row taps open the detail for orders, pulls from the top reload
	 * page 1, and pull events record the list in refreshing.
	 */
	private void initV(){
		order_task_lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					Log.d(TAG, "orders.size() == "+orders.size());
					Log.d(TAG, "position == "+position);
					if(orders!=null){
						// The listener's position is one above the index into orders: position 1
						// gives orders.get(0). An out-of-range index throws and is logged by the
						// catch below.
						final GetOrderDetailList.Order2 order = orders.get(position-1);
						// Batch "0" orders open the trace page for a result, with flag attached,
						// so that onActivityResult can set up a reload. Other batch values open
						// the batch page with startActivity, so returning from it never triggers
						// the reload.
						if(!order.getBatch().equals("0")){//批量单、顺风单
							Intent intent = new Intent(ac, BatchOrdersDetailActivity.class);
							intent.putExtra("order", order);
							startActivity(intent);
						}else{
							Intent intent = new Intent(ac, OrderDetailsTraceActivity.class);
							intent.putExtra("order", order);
							intent.putExtra("flag", flag);
							startActivityForResult(intent, CODE);
						}
					}
				}catch(Exception e){
					L.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		});
		// Only a pull down from the top of the list triggers onRefresh.
		order_task_lstv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The reload starts when the pull is let go past the release threshold, and loadData ends
		// the refresh when the reply comes.
		order_task_lstv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				loadData("1", "1", "10", refreshView);
			}
		});
		order_task_lstv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(final PullToRefreshBase<ListView> refreshView, final PullToRefreshBase.State state,
					final PullToRefreshBase.Mode direction) {
				// Set on every pull event so onStart can end this list's refresh later; the
				// completed list's listener overwrites the same field.
				refreshing = refreshView ;
				// The pull states only note the list; REFRESHING is logged.
				if(direction.equals(PullToRefreshBase.Mode.PULL_FROM_START))
					if(!state.equals(PullToRefreshBase.State.PULL_TO_REFRESH))
						if(state.equals(PullToRefreshBase.State.RELEASE_TO_REFRESH)){
						}else if(state.equals(PullToRefreshBase.State.REFRESHING)){
							Log.d(TAG, "正在刷新 == "+direction);
						}else if(state.equals(PullToRefreshBase.State.RESET)){
						}
			}
		});
	}
	/**
	 * Same wiring as initV for the completed list, except that every detail page is opened with
	 * startActivity, so nothing returning from it changes num, and a pull reloads state "2".
	 */
	@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
	private void initVOK(){
		order_task_lstv_ok.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					if(orderOKs!=null){
						// As in initV, position 1 gives orderOKs.get(0); a bad index or null batch
						// is caught and logged.
						final GetOrderDetailList.Order2 order = orderOKs.get(position-1);
						if(!order.getBatch().equals("0")){//批量单、顺风单
							Intent intent = new Intent(ac, BatchOrdersDetailActivity.class);
							intent.putExtra("order", order);
							startActivity(intent);
						}else{
							Intent intent = new Intent(ac, OrderDetailsTraceActivity.class);
							intent.putExtra("order", order);
							startActivity(intent);
						}
					}
				}catch(Exception e){
					L.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		});
		order_task_lstv_ok.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		order_task_lstv_ok.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				loadData("2", "1", "10", refreshView);
			}
		});
		order_task_lstv_ok.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(final PullToRefreshBase<ListView> refreshView, final PullToRefreshBase.State state,
					final PullToRefreshBase.Mode direction) {
				refreshing = refreshView ;
				// Every branch except REFRESHING is empty, so apart from the assignment above, a
				// pull event only writes a debug log.
				if(direction.equals(PullToRefreshBase.Mode.PULL_FROM_START))
					if(!state.equals(PullToRefreshBase.State.PULL_TO_REFRESH))
						if(state.equals(PullToRefreshBase.State.RELEASE_TO_REFRESH)){
						}else if(state.equals(PullToRefreshBase.State.REFRESHING)){
							Log.d(TAG, "正在刷新 == "+direction);
						}else if(state.equals(PullToRefreshBase.State.RESET)){
						}
			}
		});
	}
	/**
	 * statex "1" asks for in-progress orders and "2" for completed ones; page and limit are sent
	 * as given. When refreshView is non-null, its refresh indicator is always ended, on success,
	 * on parse error, on failure and without a network.
	 */
	private void loadData(final String statex,final String page,final String limit, final PullToRefreshBase<ListView> refreshView) {
		// Query parameters for the get. Every caller passes page "1" and limit "10", so each list
		// only ever asks for its first page of ten.
		HashMap<String, String> propertys = new HashMap<String, String>();
		propertys.put("state", statex);
		propertys.put("page", page);
		propertys.put("limit", limit);
		// Without a network HttpAsyncUtils sends nothing and calls nothing back, so a pull ends here.
		if(refreshView != null && !NetUtils.isConnected(ac))
			refreshView.onRefreshComplete();
		// The reply is matched to a list through the captured statex, not through anything in the
		// response. If two requests for the same state overlap, whichever reply arrives last sets
		// the field and the adapter.
		HttpAsyncUtils.get(false, ac, "postman/order/list", propertys, new HttpAsyncUtils.OnHttpListener(){
			@Override
			public void onSuccess(final ResponseInfo<Object> responseInfo) {
				try{
					final String jsonb = responseInfo.result.toString();
					L.d(TAG, "onSuccess:" + jsonb);
					JSONObject jobj = new JSONObject(jsonb);
					// getString throws if the reply has no state key; that lands in the catch, is
					// logged, and the finally still ends the refresh. Any state other than "0"
					// shows nothing and leaves the list as it was.
					String state = jobj.getString("state");
					if(state!=null && state.equals("0")){
						// The same text is parsed twice: first as a JSONObject to check state,
						// then by Gson into GetOrderDetailList for the orders.
						GetOrderDetailList o = new Gson().fromJson(jsonb, GetOrderDetailList.class);
						List<GetOrderDetailList.Order2> ordersx = o.getOrders();
						// An empty or missing order list only shows a short toast and keeps the
						// current adapter and field, so old rows stay and a field that was null
						// stays null.
						if(ordersx!=null && ordersx.size()>0){
							if(statex.equals("1")){
								OrderListActivity.this.orders = ordersx;
								// A new adapter is built on each reply rather than the old one
								// being updated; the adapter holds the same list object that the
								// field now points to.
								fmptMainListAdapter = new FmptMainListAdapter(ac, orders);
								order_task_lstv.setAdapter(fmptMainListAdapter);
							}else if(statex.equals("2")){
								OrderListActivity.this.orderOKs = ordersx;
								fmptMainListAdapter_ok = new FmptMainListAdapterOk(ac, orderOKs);
								order_task_lstv_ok.setAdapter(fmptMainListAdapter_ok);
							}
						}else{
							Ts.showShort(ac, "没有最新数据");
						}
					}
				}catch (Exception e) {
					L.e(TAG, e.getLocalizedMessage(), e);
				}finally{
					if(refreshView != null)
						refreshView.onRefreshComplete();
				}
			}
		
			@Override
			public void onStart() {}
			@Override
			public void onLoading(final long total, final long current,	final boolean isUploading) {}
			// Nothing is shown on failure; only the pull indicator is ended. The field is
			// unchanged, so a list that is still null is retried on the next resume.
			@Override
			public void onFailure(final HttpException error, final String msg) {
				if(refreshView != null)
					refreshView.onRefreshComplete();
			}
		});
	}
	/**
	 * Builds rows for in-progress orders. getItemViewType sorts each order by batch into one of
	 * three layouts, and getView inflates that layout fresh on every call and fills it from the
	 * order at that position, so the convertView passed in is never reused.
	 */
	class FmptMainListAdapter extends BaseAdapter {
	 	private List<GetOrderDetailList.Order2> orderxs = null; 
		    private LayoutInflater mInflater;
		    @SuppressWarnings("unused") private Context context;
	        private final static int FIRST = 0;
	        private final static int SECOND = 1;
	        private final static int THIRD = 2;

	        public FmptMainListAdapter(final Context context, final List<GetOrderDetailList.Order2> orderxs){ 
	        	mInflater = LayoutInflater.from(context);
		        this.context = context;
				this.orderxs = orderxs;
		    }
			@Override
			public int getViewTypeCount() {
				// Must match the three values getItemViewType can return, or the ListView's
				// recycler would get an out-of-range type.
				return 3;
			}
			@Override
			public int getItemViewType(final int position) {
				// Batch "0" gives FIRST, "1" gives SECOND, and any other value, e.g. "2", gives
				// THIRD; a null batch throws here.
				return orderxs.get(position).getBatch().equals("0") ? FIRST : (orderxs.get(position).getBatch().equals("1") ? SECOND : THIRD );
			}
		    @Override
		    public int getCount() {return (orderxs==null) ? 0 : orderxs.size();}
		    @Override
		    public Object getItem(final int position) {return orderxs.get(position);}
		    @Override
		    public long getItemId(final int position) {return position;}
		    @Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
		    	Log.d(TAG, "position == "+position);
		    	try{
		    		if (getItemViewType(position) == FIRST) {
		        		convertView = mInflater.inflate(R.layout.fmpt_lstv_item_order, null);
		        		TextView sendTypeV = (TextView) convertView.findViewById(R.id.sendType);
		        		TextView startV = (TextView) convertView.findViewById(R.id.start);
		        		TextView endV = (TextView) convertView.findViewById(R.id.end);
		        		TextView typeV = (TextView) convertView.findViewById(R.id.type);
		        		TextView shippingV = (TextView) convertView.findViewById(R.id.shipping);
		        		TextView tipV = (TextView) convertView.findViewById(R.id.tip);
		        		TextView mileageV = (TextView) convertView.findViewById(R.id.mileage);
		        		TextView remarkV = (TextView) convertView.findViewById(R.id.remark);
		        		TextView stateV = (TextView) convertView.findViewById(R.id.state);
		        		TextView paotuifei = (TextView) convertView.findViewById(R.id.fmpt_lstv_item_order_tv_paotuifei);
		        		TextView xiaofei = (TextView) convertView.findViewById(R.id.fmpt_lstv_item_order_xiaofei);

		        		final GetOrderDetailList.Order2 order = orderxs.get(position);
		        		String sendType = order.getSendType();//1实时，2预约
		        		// Only "1" and "2" get a label and a color; any other sendType leaves the
		        		// badge as the layout has it.
		        		if(sendType.equals("1")){
		        			sendType = "实时";
		        			sendTypeV.setBackgroundColor(Color.RED);
		        			sendTypeV.setText(sendType);
		        		}else if(sendType.equals("2")){
		        			sendType = "预约";
		        			sendTypeV.setBackgroundColor(Color.GREEN);
		        			sendTypeV.setText(sendType);
		        		}
		        		startV.setText(order.getStart() + order.getStartAddr2());
		        		endV.setText(order.getEnd() + order.getEndAddr2());
		        		String type = order.getType();
		        		// Codes 1 to 3 map to one of three labels; any other code is shown as
		        		// received, followed by the colon.
		        		if(type.equals("1")){
		        			type = "帮我送";
		        		}else if(type.equals("2")){
		        			type = "帮我买";
		        		}else if(type.equals("3")){
		        			type = "帮我取";
		        		}
		        		typeV.setText(type + "：");
		        		// Profession "0" shows shipping and tip. Profession "1" fills them but
		        		// hides them along with their two labels. Any other profession leaves all
		        		// four views as the layout has them.
		        		if(postmanInfo.getProfession().equals("0")){
		        			shippingV.setText(order.getShipping() + "元，");
		        			tipV.setText(order.getTip() + "元");
		        		}else if(postmanInfo.getProfession().equals("1")){
		        			shippingV.setText(order.getShipping() + "元，");
		        			tipV.setText(order.getTip() + "元");
		        		    shippingV.setVisibility(View.GONE);
		        		    tipV.setVisibility(View.GONE);
		        		    paotuifei.setVisibility(View.GONE);
		        		    xiaofei.setVisibility(View.GONE);
		        		}
		        		mileageV.setText("大约" + order.getMileage() + "公里");
		        		remarkV.setText(order.getRemark());
		        		// An unknown state code is shown as received; the known codes get the
		        		// labels listed below.
		        		String state = order.getState();
//    					1:'已下单',2:'已支付',3:'已接单',4:'已取货',5:'已完成',6:'待取消',7:'已取消'
    					if(state.equals("1")){state="已下单";}else if(state.equals("2")){state="已支付 ";}else if(state.equals("3")){state="已接单 ";}else if(state.equals("4")){state="已取货 ";}else if(state.equals("5")){state="已完成 ";}else if(state.equals("6")){state="待取消 ";}else if(state.equals("7")){state="已取消 ";}
						stateV.setText(state);
		    		} else if (getItemViewType(position) == SECOND) {
		        		// SECOND and THIRD rows use the same view ids in two layouts and show
		        		// route, state and a summary of batch count and mileage; e.g. count 3 and
		        		// mileage 12.5 give "3个订单共12.5公里".
		        		convertView = mInflater.inflate(R.layout.dingdanlist_piliangdan_item, null);
		        		TextView	recepitAdress = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_receiptAdress);
		        		TextView acceptAdress = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_accepttAdress);
		        		TextView orderCount = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_orderscount);
		        		TextView stateV = (TextView) convertView.findViewById(R.id.state);
		        		final GetOrderDetailList.Order2 order = orderxs.get(position);
		        		recepitAdress.setText(order.getStart()+order.getStartAddr2());
		        		acceptAdress.setText(order.getEnd()+order.getEndAddr2());
		        		String state = order.getState();
//    					1:'已下单',2:'已支付',3:'已接单',4:'已取货',5:'已完成',6:'待取消',7:'已取消'
    					if(state.equals("1")){state="已下单";}else if(state.equals("2")){state="已支付 ";}else if(state.equals("3")){state="已接单 ";}else if(state.equals("4")){state="已取货 ";}else if(state.equals("5")){state="已完成 ";}else if(state.equals("6")){state="待取消 ";}else if(state.equals("7")){state="已取消 ";}
						stateV.setText(state);
		        		orderCount.setText(order.getBatchCnt()+"个订单"+"共"+order.getBatchMileage()+"公里");
		    		}else if (getItemViewType(position) == THIRD) {
		        		// Filled the same way as the SECOND row; only the inflated layout differs.
		        		convertView = mInflater.inflate(R.layout.dingdanlist_shunfengdan_item, null);
		        		TextView recepitAdress = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_receiptAdress);
		        		TextView acceptAdress = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_accepttAdress);
		        		TextView orderCount = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_orderscount);
		        		TextView stateV = (TextView) convertView.findViewById(R.id.state);
		        		final GetOrderDetailList.Order2 order = orderxs.get(position);
		        		recepitAdress.setText(order.getStart()+order.getStartAddr2());
		        		acceptAdress.setText(order.getEnd()+order.getEndAddr2());
		        		String state = order.getState();
//    					1:'已下单',2:'已支付',3:'已接单',4:'已取货',5:'已完成',6:'待取消',7:'已取消'
    					if(state.equals("1")){state="已下单";}else if(state.equals("2")){state="已支付 ";}else if(state.equals("3")){state="已接单 ";}else if(state.equals("4")){state="已取货 ";}else if(state.equals("5")){state="已完成 ";}else if(state.equals("6")){state="待取消 ";}else if(state.equals("7")){state="已取消 ";}
						stateV.setText(state);
		        		orderCount.setText(order.getBatchCnt()+"个订单"+"共"+order.getBatchMileage()+"公里");
		    		}
		    	}catch(Exception e){
		    		Log.e(TAG, e.getLocalizedMessage(), e);
		    	}
	    		return convertView;
		    }
			public class ViewHolder{
			}
	}
	/**
	 * Builds rows for completed orders with the same three-way split by batch as
	 * FmptMainListAdapter. The batch "0" row shows sku, type, fees and rating instead of route and
	 * mileage, and the batch rows add a rating view.
	 */
	class FmptMainListAdapterOk extends BaseAdapter {
	 	private List<GetOrderDetailList.Order2> orderxs = null; 
		    private LayoutInflater mInflater;
		    @SuppressWarnings("unused") private Context context;
	        private final static int FIRST = 0;
	        private final static int SECOND = 1;
	        private final static int THIRD = 2;

	        public FmptMainListAdapterOk(final Context context, final List<GetOrderDetailList.Order2> orderxs){ 
	        	mInflater = LayoutInflater.from(context);
		        this.context = context;
				this.orderxs = orderxs;
		    }
			@Override
			public int getViewTypeCount() {
				return 3;
			}
			@Override
			public int getItemViewType(final int position) {
				return orderxs.get(position).getBatch().equals("0") ? FIRST : (orderxs.get(position).getBatch().equals("1") ? SECOND : THIRD );
			}
		    @Override
		    public int getCount() {return (orderxs==null) ? 0 : orderxs.size();}
		    @Override
		    public Object getItem(final int position) {return orderxs.get(position);}
		    @Override
		    public long getItemId(final int position) {return position;}
		    @Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
		    	Log.d(TAG, "position == "+position);
		    	try{
		    		if (getItemViewType(position) == FIRST) {
		        		convertView = mInflater.inflate(R.layout.fmpt_lstv_item_order_ok, null);
		        		TextView orderidV = (TextView) convertView.findViewById(R.id.orderid);
		        		TextView typeV = (TextView) convertView.findViewById(R.id.type);
		        		TextView shippingV = (TextView) convertView.findViewById(R.id.shipping);
		        		TextView tipV = (TextView) convertView.findViewById(R.id.tip);
		        		TextView evaluationV = (TextView) convertView.findViewById(R.id.evaluation);
		        		TextView stateV = (TextView) convertView.findViewById(R.id.state);
		        		final GetOrderDetailList.Order2 order = orderxs.get(position);
		        		String type = order.getType();
		        		if(type.equals("1")){
		        			type = "帮我送";
		        		}else if(type.equals("2")){
		        			type = "帮我买";
		        		}else if(type.equals("3")){
		        			type = "帮我取";
		        		}
		        		typeV.setText(type + "：");
		        		// Same profession rule as for in-progress rows, except that for "1" only
		        		// shipping and tip are hidden.
		        		if(postmanInfo.getProfession().equals("0")){
		        			shippingV.setText(order.getShipping() + "元，");
		        			tipV.setText(order.getTip() + "元");
		        		}else if(postmanInfo.getProfession().equals("1")){
		        			shippingV.setText(order.getShipping() + "元，");
		        			tipV.setText(order.getTip() + "元");
		        		    shippingV.setVisibility(View.GONE);
		        		    tipV.setVisibility(View.GONE);
		        		}
		        		orderidV.setText(order.getSku());
		        		String evaluation = order.getEvaluation();
		        		// A null or empty evaluation reads as unrated; otherwise strtoInt gives
		        		// the star count. E.g. "3" gives three ☆, "x" parses to 0 and reads as
		        		// unrated, and a negative number runs the loop zero times and shows an
		        		// empty string.
		        		if(evaluation!=null && !evaluation.equals("")){
		        			final int evaluationInt = strtoInt(evaluation);
		        			if(evaluationInt==0){
		        				evaluationV.setText("未评价");
		        			}else{
		        				String stars = "";
		        				for(int i = 0; i < evaluationInt;i++){
		        					stars += "☆";
		        				}
		        				evaluationV.setText(stars);
		        			}
		        		}else{
		        			evaluationV.setText("未评价");
		        		}
		        		String state = order.getState();
//    					1:'已下单',2:'已支付',3:'已接单',4:'已取货',5:'已完成',6:'待取消',7:'已取消'
    					if(state.equals("1")){state="已下单";}else if(state.equals("2")){state="已支付 ";}else if(state.equals("3")){state="已接单 ";}else if(state.equals("4")){state="已取货 ";}else if(state.equals("5")){state="已完成 ";}else if(state.equals("6")){state="待取消 ";}else if(state.equals("7")){state="已取消 ";}
						stateV.setText(state);
		    		} else if (getItemViewType(position) == SECOND) {
		        		convertView = mInflater.inflate(R.layout.dingdanlist_piliangdan_item, null);
		        		TextView	recepitAdress = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_receiptAdress);
		        		TextView acceptAdress = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_accepttAdress);
		        		TextView orderCount = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_orderscount);
		        		TextView stateV = (TextView) convertView.findViewById(R.id.state);
		        		TextView evaluationV = (TextView) convertView.findViewById(R.id.evaluation);
		        		final GetOrderDetailList.Order2 order = orderxs.get(position);
		        		String evaluation = order.getEvaluation();
		        		// Only a zero or unparsable rating sets the unrated text here; a nonzero
		        		// one leaves the view as the layout has it, with no stars drawn.
		        		if(evaluation!=null && !evaluation.equals("")){
		        			final int evaluationInt = strtoInt(evaluation);
		        			if(evaluationInt==0){
		        				evaluationV.setText("未评价");
		        			}
		        		}else{
		        			evaluationV.setText("未评价");
		        		}
		        		recepitAdress.setText(order.getStart()+order.getStartAddr2());
		        		acceptAdress.setText(order.getEnd()+order.getEndAddr2());
		        		String state = order.getState();
//    					1:'已下单',2:'已支付',3:'已接单',4:'已取货',5:'已完成',6:'待取消',7:'已取消'
    					if(state.equals("1")){state="已下单";}else if(state.equals("2")){state="已支付 ";}else if(state.equals("3")){state="已接单 ";}else if(state.equals("4")){state="已取货 ";}else if(state.equals("5")){state="已完成 ";}else if(state.equals("6")){state="待取消 ";}else if(state.equals("7")){state="已取消 ";}
						stateV.setText(state);
		        		orderCount.setText(order.getBatchCnt()+"个订单"+"共"+order.getBatchMileage()+"公里");
		    		}else if (getItemViewType(position) == THIRD) {
		        		// Filled like the SECOND row of this adapter; only the inflated layout
		        		// differs.
		        		convertView = mInflater.inflate(R.layout.dingdanlist_shunfengdan_item, null);
		        		TextView recepitAdress = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_receiptAdress);
		        		TextView acceptAdress = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_accepttAdress);
		        		TextView orderCount = (TextView) convertView.findViewById(R.id.dingdanlist_piliangdan_item_tv_orderscount);
		        		TextView stateV = (TextView) convertView.findViewById(R.id.state);
		        		TextView evaluationV = (TextView) convertView.findViewById(R.id.evaluation);
		        		final GetOrderDetailList.Order2 order = orderxs.get(position);
		        		String evaluation = order.getEvaluation();
		        		if(evaluation!=null && !evaluation.equals("")){
		        			final int evaluationInt = strtoInt(evaluation);
		        			if(evaluationInt==0){
		        				evaluationV.setText("未评价");
		        			}
		        		}else{
		        			evaluationV.setText("未评价");
		        		}
		        		recepitAdress.setText(order.getStart()+order.getStartAddr2());
		        		acceptAdress.setText(order.getEnd()+order.getEndAddr2());
		        		String state = order.getState();
//    					1:'已下单',2:'已支付',3:'已接单',4:'已取货',5:'已完成',6:'待取消',7:'已取消'
    					if(state.equals("1")){state="已下单";}else if(state.equals("2")){state="已支付 ";}else if(state.equals("3")){state="已接单 ";}else if(state.equals("4")){state="已取货 ";}else if(state.equals("5")){state="已完成 ";}else if(state.equals("6")){state="待取消 ";}else if(state.equals("7")){state="已取消 ";}
						stateV.setText(state);
		        		orderCount.setText(order.getBatchCnt()+"个订单"+"共"+order.getBatchMileage()+"公里");
		    		}
		    	}catch(Exception e){
		    		Log.e(TAG, e.getLocalizedMessage(), e);
		    	}
	    		return convertView;
		    }
			public class ViewHolder{
			}
			/**
			 * Parses with Integer.valueOf but returns 0 instead of throwing, so callers cannot
			 * tell "0" from text such as " 3" or "abc". Each call logs the value it returns.
			 */
			public int strtoInt(final String text){
				int value = 0 ;
				try {
					value = Integer.valueOf(text);
				} catch (Exception e) {
					L.e(TAG, e.getLocalizedMessage(), e);
				}finally{
					L.d(TAG,">>>strtoInt value="+value);
				}
				return value;
	    	}
	}
	/**
	 * Runs before onResume when the trace page closes, and storing its result in num is what lets
	 * onResume detect a change. Results for any other request code are passed on without touching
	 * num.
	 */
	@Override protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		if(requestCode == CODE){
			num = resultCode ;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
