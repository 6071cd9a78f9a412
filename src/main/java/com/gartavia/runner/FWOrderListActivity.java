/*
 * Shows business orders from the postman/business/list endpoint in two switchable pull-to-refresh
 * lists, one per list type. onCreate injects the views and wires each list's tap, refresh and pull
 * listeners. onResume and pull gestures call loadData, whose callback parses the reply, stores the
 * list in orders or orderOKs and installs a new adapter over that same list. The tap handlers read
 * those fields with the row position shifted by one, so they rely on the field and the adapter
 * holding one list. The isInit flag, cleared by the first tab2 tap, decides whether type "2" is
 * fetched on resume.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.BusinessOrder;
import com.google.gson.Gson;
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
import com.x.utils.StringUtils;
import com.x.utils.Ts;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order list with two tabs: tab1 shows list type "1" and reloads on every resume, tab2 shows type
 * "2" (confirming) and loads on its first opening and on every resume after it.
 */
public class FWOrderListActivity extends IActivity {
	private final static String TAG = "FWOrderListActivity";

	/**
	 * Set to this in onCreate and used as the Context for intents, toasts, adapters and requests;
	 * it hides the ac field of IActivity, which holds the same object.
	 */
	private Activity ac = null;

	@ViewInject(R.id.tab1)
	private TextView tab1V = null;
	@ViewInject(R.id.tab2)
	private TextView tab2V = null;

	@ViewInject(R.id.tab_c_1)
	private LinearLayout tab_c_1 = null;
	@ViewInject(R.id.tab_c_2)
	private LinearLayout tab_c_2 = null;

	/* 首页 订单 */
	@ViewInject(R.id.order_task_lstv)
	private PullToRefreshListView order_task_lstv = null;
	private FmptMainListAdapter fmptMainListAdapter = null;
	/* 确认中 订单 */
	@ViewInject(R.id.order_task_lstv_ok)
	private PullToRefreshListView order_task_lstv_ok = null;
	private FmptMainListAdapterOk fmptMainListAdapter_ok = null;

	/**
	 * The type "1" list last fetched, the very list object the tab1 adapter shows, so a row index
	 * picks the same order in both.
	 */
	private List<BusinessOrder> orders = null;
	/**
	 * The type "2" list last fetched, shared in the same way with the confirming adapter.
	 */
	private List<BusinessOrder> orderOKs = null;
	
	/**
	 * Stays true until tab2 is first opened; until then its list is not fetched.
	 */
	public boolean isInit=true;
	
	/**
	 * Bound by the xUtils OnClick annotation once ViewUtils.inject runs in onCreate; the tab cases
	 * swap backgrounds and which content panel is visible, and leave the fetched lists alone.
	 */
	@OnClick(value = { R.id.title_back, R.id.tab1, R.id.tab2 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.tab1:
			tab1V.setBackgroundResource(R.drawable.t_bg);
			tab2V.setBackgroundResource(R.drawable.t_bg_w);

			tab_c_1.setVisibility(View.VISIBLE);
			tab_c_2.setVisibility(View.GONE);

			break;
		case R.id.tab2:
			// Later reloads of this tab come from onResume and from pulling down.
			if(isInit){
				loadData("2", "1", "9999", null);//确认中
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass requests the no-title window feature, which Android accepts only before
		// setContentView, so this call stays first.
		super.onCreate(savedInstanceState);
		
		// The layout must be set before ViewUtils.inject, which finds the @ViewInject ids in it;
		// initV and initVOK then need those fields non-null.
		setContentView(R.layout.activity_orderlist);
		ac = this;

		ViewUtils.inject(this);
		tab1V.setText("全部");
		tab2V.setText("确认中");
		initV();
		initVOK();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Dropping both lists means a tap before the reload finds null and opens nothing; type
			// "2" is fetched again once its tab has been opened.
			orders = null;
			orderOKs = null;

			// This is also the first load after onCreate, which fetches nothing itself; page "1"
			// with limit "9999" asks for up to 9999 rows in a single page.
			loadData("1", "1", "9999", null);
			if(!isInit){
				loadData("2", "1", "9999", null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * {@link 初始化主页面 任务列表}
	 * @return void
	 */
	private void initV() {
		// 点击Item事件
		order_task_lstv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					if (orders != null) {
						Log.d(TAG, "orders.size() == " + orders.size());
						Log.d(TAG, "position == " + position);
						// The position counts one row ahead of the orders, as the pull-to-refresh
						// list keeps its header at index 0: position 1 opens orders.get(0). An
						// out-of-range index throws and is only logged by the catch below.
						int oidx = (position - 1);
						BusinessOrder order = orders.get(oidx);

						// The detail screen receives only the order id, under the key
						// "ordernew_id".
						Intent intent = new Intent(ac, FWOrderDetailsTraceActivity.class);
						intent.putExtra("ordernew_id", order.getId());
						startActivity(intent);
					}
				} catch (Exception e) {
					L.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		});

		// Only a pull down from the top refreshes; there is no pull-up paging, in line with the
		// single 9999-row page.
		order_task_lstv.setMode(Mode.PULL_FROM_START);
		// The fetch starts when the pull is let go past the release threshold; loadData ends the
		// refresh when the reply comes.
		order_task_lstv.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载数据
				loadData("1", "1", "9999", refreshView);
			}
		});
		order_task_lstv.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				// The pull states only log or do nothing.
				if (direction.equals(Mode.PULL_FROM_START)) {
					if (state.equals(State.PULL_TO_REFRESH)) {
						// 开始下拉刷新
					} else if (state.equals(State.RELEASE_TO_REFRESH)) {
						// 松开刷新
					} else if (state.equals(State.REFRESHING)) {
						Log.d(TAG, "正在刷新 == " + direction);
					} else if (state.equals(State.RESET)) {
						// 刷新完成
					}
				}
			}
		});
	}
	
	
	/**
	 * {@link 初始化主页面 确认中任务列表}
	 * @return void
	 */
	private void initVOK() {
		// 点击Item事件
		order_task_lstv_ok.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				try {
					if (orderOKs != null) {
						Log.d(TAG, "orderOKs.size() == " + orderOKs.size());
						Log.d(TAG, "position == " + position);
						// Same one-row shift as the tab1 handler: position 2 opens
						// orderOKs.get(1).
						int oidx = (position - 1);
						BusinessOrder order = orderOKs.get(oidx);

						Intent intent = new Intent(ac, FWOrderDetailsTraceActivity.class);
						intent.putExtra("ordernew_id", order.getId());
						startActivity(intent);
					}
				} catch (Exception e) {
					L.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		});

		// A pull here reloads only type "2" and leaves isInit as it is.
		order_task_lstv_ok.setMode(Mode.PULL_FROM_START);
		order_task_lstv_ok.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载数据
				loadData("2", "1", "9999", refreshView);
			}
		});
		order_task_lstv_ok.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				if (direction.equals(Mode.PULL_FROM_START)) {
					if (state.equals(State.PULL_TO_REFRESH)) {
						// 开始下拉刷新
					} else if (state.equals(State.RELEASE_TO_REFRESH)) {
						// 松开刷新
					} else if (state.equals(State.REFRESHING)) {
						Log.d(TAG, "正在刷新 == " + direction);
					} else if (state.equals(State.RESET)) {
						// 刷新完成
					}
				}
			}
		});
	}

	/**
	 * {@link 加载业务列表信息 }
	 * @return void
	 */
	private void loadData(final String type, String page, String limit, final PullToRefreshBase<ListView> refreshView){
		// All three request values are strings, so page and limit travel as text.
		HashMap<String, String> propertys = new HashMap<String, String>();// 设置会变化的值
		propertys.put("type", type);
		propertys.put("page", page);
		propertys.put("limit", limit);

		// Type "1" and "2" pick the list; a refreshView is given only for pull-triggered loads,
		// and null for loads from code.
		// Without a network HttpAsyncUtils sends nothing and calls nothing back, so a pull ends here.
		if (refreshView != null && !NetUtils.isConnected(ac)) {
			refreshView.onRefreshComplete();
		}
		// The call returns at once; parsing, storing and ending the refresh all happen in this
		// listener, which captures type and refreshView, hence their final modifiers.
		HttpAsyncUtils.get(true, ac, "postman/business/list", propertys, new OnHttpListener() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					String jsonb = responseInfo.result.toString();
					L.d(TAG, "onSuccess:" + jsonb);
					JSONObject jsonObject = new JSONObject(jsonb);

					// getString throws when state is absent, which lands in the catch; any state
					// other than "0" keeps the old list and adapter and only ends the refresh.
					String state = jsonObject.getString("state");
					if(state != null && state.equals("0")){
						JSONArray jbusiness = jsonObject.getJSONArray("business");
						// Gson maps each element of the business array to a BusinessOrder; an
						// empty array gives an empty list, so the view shows no rows rather than
						// the toast. A missing array throws into the catch.
						List<BusinessOrder> ordersx = new Gson().fromJson(jbusiness.toString(), 
								new TypeToken<List<BusinessOrder>>() {}.getType());

						if(ordersx != null){
							if(type.equals("1")){
								orders=ordersx;
								// A new adapter over the same list object replaces the old one, so
								// the tap handler's orders and the shown rows never differ.
								fmptMainListAdapter = new FmptMainListAdapter(ac, orders);
								order_task_lstv.setAdapter(fmptMainListAdapter);
							}else if(type.equals("2")){
								orderOKs=ordersx;
								fmptMainListAdapter_ok = new FmptMainListAdapterOk(ac, orderOKs);
								order_task_lstv_ok.setAdapter(fmptMainListAdapter_ok);
							}
						} else {
							Ts.showShort(ac, "数据为空");
						}
					}
				} catch (Exception e) {
					L.e(TAG, e.getLocalizedMessage(), e);
				} finally {
					// Placed in finally so the pull animation ends whether parsing worked, the
					// state was not "0" or an exception was caught.
					if (refreshView != null) {
						refreshView.onRefreshComplete();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request ends the pull animation but keeps whatever list was shown;
				// loads started from code have no refresh view to end.
				if (refreshView != null) {
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
		});
	}

	/**
	 * {@link  我的订单 确认中 数据适配器 }
	 */
	class FmptMainListAdapterOk extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<BusinessOrder> orderxs = null;
		private Context context;

		public FmptMainListAdapterOk(Context context, List<BusinessOrder> orderxs) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.orderxs = orderxs;

			// Reading orderxs.size() here means a null list throws in the constructor; loadData
			// only passes non-null lists.
			L.d(TAG, ">>>FmptMainListAdapterOk " + orderxs.size());
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, so getView is never asked for one.
			return orderxs == null ? 0 : orderxs.size();
		}

		@Override
		public Object getItem(int position) {
			return orderxs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "position == " + position);

			try {
				// A new row view is inflated on every call, so the recycled convertView is never
				// reused and each row starts from the layout's own texts.
				convertView = mInflater.inflate(R.layout.fmpt_lstv_item_order_fw, null);
				BusinessOrder order = orderxs.get(position);

				TextView fwlb_1V = (TextView) convertView.findViewById(R.id.fwlb_1);
				TextView fwlb_2V = (TextView) convertView.findViewById(R.id.fwlb_2);
				TextView createAt_v = (TextView) convertView.findViewById(R.id.createAt_v);
				TextView sm_tstv = (TextView) convertView.findViewById(R.id.sm_tstv);
				
				fwlb_1V.setText(StringUtils.vText(order.getpCategoryName(), ""));
				fwlb_2V.setText(StringUtils.vText(order.getCategoryName(), ""));
				
				createAt_v.setText("下单时间："+StringUtils.vText(order.getCreateAt(), ""));
				
				// Any state outside 3, 4, 5, 7 and 8, such as 6, leaves the status text as the
				// layout defines it.
				int state = order.getState();
				
				//3已分派4已确认5已完成7客户取消8已超时
				if (state == 3) {
					sm_tstv.setText("待确认");
				}else if(state == 4){
					sm_tstv.setText("已确认");
				}else if (state == 5){
					sm_tstv.setText("已完成");
				}else if(state == 7){
					sm_tstv.setText("已取消");
				}else if(state == 8){
					sm_tstv.setText("已超时");
				}
				 
			} catch (Exception e) {
				// An error while filling a row is logged and the view is still returned with
				// whatever was set before the failure.
				Log.e(TAG, e.getLocalizedMessage(), e);
			}

			return convertView;
		}

		public class ViewHolder {
		}

		/**
		 * {@link 字符转对应的Int值‘0’}
		 * @param state 字符原始值
		 * @return int
		 */
		public int strtoInt(String state) {
			// Parses the string as a decimal int: "4" gives 4, while null or "abc" throw and keep
			// the default 0, which is returned after the log in finally.
			int stateInt = 0;
			try {
				stateInt = Integer.valueOf(state);
			} catch (Exception e) {
				L.e(TAG, e.getLocalizedMessage(), e);
			} finally {
				L.d(TAG, ">>>strtoInt stateInt=" + stateInt);
			}

			return stateInt;
		}
	}
	
	/**
	 * {@link  我的订单 完成或未完成 数据适配器 }
	 */
	class FmptMainListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<BusinessOrder> orderxs = null;
		private Context context;

		/**
		 * Unlike the confirming adapter this constructor does not read the list, so a null list
		 * simply gives an empty view through getCount.
		 */
		public FmptMainListAdapter(Context context, List<BusinessOrder> orderxs) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.orderxs = orderxs;
		}

		@Override
		public int getCount() {
			return orderxs == null ? 0 : orderxs.size();
		}

		@Override
		public Object getItem(int position) {
			return orderxs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "position == " + position);

			try {
				// Same row filling as the confirming adapter, with a fresh inflate per call and
				// the same state-to-text mapping, so a layout or status change has to be made in
				// both.
				convertView = mInflater.inflate(R.layout.fmpt_lstv_item_order_fw, null);
				BusinessOrder order = orderxs.get(position);

				TextView fwlb_1V = (TextView) convertView.findViewById(R.id.fwlb_1);
				TextView fwlb_2V = (TextView) convertView.findViewById(R.id.fwlb_2);
				TextView createAt_v = (TextView) convertView.findViewById(R.id.createAt_v);
				TextView sm_tstv = (TextView) convertView.findViewById(R.id.sm_tstv);
				
				fwlb_1V.setText(StringUtils.vText(order.getpCategoryName(), ""));
				fwlb_2V.setText(StringUtils.vText(order.getCategoryName(), ""));
				
				createAt_v.setText("下单时间："+StringUtils.vText(order.getCreateAt(), ""));
				
				int state = order.getState();
				//3已分派4已确认5已完成7客户取消8已超时
				if (state == 3) {
					sm_tstv.setText("待确认");
				}else if(state == 4){
					sm_tstv.setText("已确认");
				}else if (state == 5){
					sm_tstv.setText("已完成");
				}else if(state == 7){
					sm_tstv.setText("已取消");
				}else if(state == 8){
					sm_tstv.setText("已超时");
				}
				 
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}

			return convertView;
		}

		public class ViewHolder {
		}

	}


}
