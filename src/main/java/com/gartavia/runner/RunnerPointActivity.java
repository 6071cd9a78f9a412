/*
 * Shows the runner's point balance with a counting animation, plus two switchable lists: point
 * history fetched from the server and a fixed table of point rules. onCreate reads the balance
 * from the "point" intent extra, builds the rule list from two parallel arrays, wires the back
 * button and the tab handlers, and starts the history request. It also launches a worker thread
 * that posts each count from 0 up to the balance to a Handler, which writes it to the text view.
 * Both adapters read the activity's lists directly. isView records whether the history came back
 * empty, so the history tab can show the placeholder layout instead.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.PointDetail;
import com.gartavia.runner.jsonbean.PointRule;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.x.async.utils.HttpAsyncUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunnerPointActivity extends Activity {
	
	private ListView mListViewDetail;//请求积分记录
	private ListView mListViewRule;  //对应积分规则
	private TextView mTextPoint;     //所拥有的积分
	private Button mBack;            //返回按钮
	private TextView mTextPointDetail;
	private TextView mTextPointRule;
	private RelativeLayout mRelativeLayout; //没有获得积分详情界面
	/**
	 * The adapters below read this list and pointRules directly, so rows come from these fields
	 * rather than from copies.
	 */
	private ArrayList<PointDetail> pointDetails = new ArrayList<PointDetail>(); //积分详情
	private ArrayList<PointRule> pointRules = new ArrayList<PointRule>();       //积分规则
	/**
	 * ruleTexts and rulePoints are parallel: the same index pairs a rule text with its value. The loop
	 * runs over ruleTexts.length, so rulePoints must be at least as long.
	 */
	private String[] ruleTexts = {"完成订单奖励","订单完成后晒单","意见反馈并采纳"};  //积分规则内容
	private String[] rulePoints = {"5","5","+300"};           //积分规则对应的分值
	/**
	 * Milliseconds between count steps, chosen so the count takes about two seconds: for 400
	 * points it is 5 ms. Integer division gives 0 once the balance exceeds 2000, and a balance of
	 * 0 also gives 0.
	 */
	private long time; //数字改变的时间
	private int mPoint;  //所拥有的积分	
	private int count;
	/**
	 * Holds 1 while history rows exist or are not yet known, and 2 after the server returned an
	 * empty history. The detail tab uses it to choose between the list and the placeholder.
	 */
	private int isView = 1; //标记是否显示详情页面
	protected static final String LOG_TAG = "RunnerPointActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_runner_point);	
		String point = getIntent().getStringExtra("point");
		// The "point" extra must be a decimal integer string; parseInt throws otherwise, and a
		// missing extra also fails here.
		mPoint= Integer.parseInt(point);
		time = mPoint == 0 ? 0 : 2000/mPoint;
		//控件初始化
		mTextPoint =(TextView) findViewById(R.id.activity_runner_point_tv_point);
		mBack =(Button) findViewById(R.id.activity_runner_point_btn_back);
		mTextPointDetail =(TextView) findViewById(R.id.activity_runner_point_tv_detail);
		mTextPointRule =(TextView) findViewById(R.id.activity_runner_point_tv_rule);
		mListViewDetail = (ListView) findViewById(R.id.activity_runner_point_listview_detail);
		mListViewRule = (ListView) findViewById(R.id.activity_runner_point_listview_rule);
		mRelativeLayout =(RelativeLayout) findViewById(R.id.activity_runner_point_relative_view);
		//创建对应积分规则
		for (int i = 0; i < ruleTexts.length; i++) {
			PointRule pointRule = new PointRule();
			pointRule.setPoint(rulePoints[i]);
			pointRule.setRule(ruleTexts[i]);
			pointRules.add(pointRule);
		}
		// The rules are fixed, so this adapter is set once and never refreshed.
		ListViewRuleAdapter ruleAdapter = new ListViewRuleAdapter(this);
		mListViewRule.setAdapter(ruleAdapter);
		back();
		textListener();
		// The request starts before the count thread; its reply fills pointDetails and sets the
		// detail adapter later.
		net(); //网络请求
		
		//开启线程动态显示拥有的积分
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends every i from 0 to mPoint inclusive, so the last value shown equals the
					// balance. For 0 points a single 0 is sent with no delay.
					for (int i = 0; i <= mPoint; i++) {
						Thread.sleep(time);
						handler.sendEmptyMessage(i);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	//用消息队列来显示数字
		private Handler handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				int number = msg.what;
				mTextPoint.setText(number+"");
				// Returning false lets the Handler's own handleMessage run as well, which does
				// nothing in a plain Handler.
				return false;
			}
		});
	
	//从网络获取积分详情
	private void net(){
		final HashMap<String, String> propertys = new HashMap<String, String>();
		propertys.put("page", "1");
		// Page 1 with limit -1, the same pair the referral list sends.
		propertys.put("limit", "-1");	
		HttpAsyncUtils.get(true,this, "postman/points", propertys, new HttpAsyncUtils.OnHttpListener() {
			
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				String jsob = responseInfo.result.toString();
				JSONObject json;
				try {
					json = new JSONObject(jsob);
					Log.v(LOG_TAG, json.toString());
					JSONArray points = json.getJSONArray("points");
					for (int i = 0; i < points.length(); i++) {
						JSONObject object = points.getJSONObject(i);
						PointDetail pointDetail = new PointDetail();
						// Each entry must carry remark, createAt and points. getString throws on a
						// missing key, and the catch then stops parsing, leaving the earlier
						// entries in the list but no adapter set.
						pointDetail.setRemark(object.getString("remark"));
						pointDetail.setCreateAt(object.getString("createAt"));
						pointDetail.setPoints(object.getString("points"));
						pointDetails.add(pointDetail);
					}
					// An empty history sets isView to 2, shows the placeholder and hides both
					// lists, whichever tab is selected.
					if (points.length()==0) {
						isView++;
						mRelativeLayout.setVisibility(View.VISIBLE);
						mListViewDetail.setVisibility(View.GONE);
						mListViewRule.setVisibility(View.GONE);
					}
					// The adapter is set even when the history is empty, in which case getCount
					// returns 0.
					ListViewDetailAdapter detailAdapter = new ListViewDetailAdapter(RunnerPointActivity.this);
					mListViewDetail.setAdapter(detailAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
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
				
			}
		});
	}
	
	
	
	
	/**
	 * 返回按钮方法
	 */
	private void back() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}

	/**
	 * 积分详情和积分规则切换按钮方法
	 */
	private void textListener() {
		mTextPointDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected tab turns yellow and the other turns white.
				mTextPointDetail.setBackgroundColor(Color.rgb(255, 211, 7));
				mTextPointRule.setBackgroundColor(Color.rgb(255, 255, 255));
				// With isView at 2, the placeholder replaces the history list.
				if (isView==1) {
					mListViewDetail.setVisibility(View.VISIBLE);
					mListViewRule.setVisibility(View.GONE);
					mRelativeLayout.setVisibility(View.GONE);
				}else if(isView==2){
					mListViewDetail.setVisibility(View.GONE);
					mListViewRule.setVisibility(View.GONE);
					mRelativeLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		mTextPointRule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTextPointRule.setBackgroundColor(Color.rgb(255, 211, 7));
				mTextPointDetail.setBackgroundColor(Color.rgb(255, 255, 255));
				// The rules list is shown whatever isView holds.
				mListViewRule.setVisibility(View.VISIBLE);
				mListViewDetail.setVisibility(View.GONE);
				mRelativeLayout.setVisibility(View.GONE);
				
			}
		});
	}
	
	
	
	/**
	 * 积分详情对应的Listview的适配器
	 */
	class ListViewDetailAdapter extends BaseAdapter {
		private Context context;
		
		public ListViewDetailAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// Reads the activity's pointDetails on each call, so the count reflects the list as
			// net filled it.
			return pointDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return pointDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the tagged ViewHolder, so the three text views are looked up
			// only once per inflated row.
			PointDetail pointDetail = pointDetails.get(position);
			ViewHolder viewHolder = null;
			if (convertView==null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.point_list, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.remark = (TextView) convertView.findViewById(R.id.point_list_tv_remark);
				viewHolder.createAt = (TextView) convertView.findViewById(R.id.point_list_tv_creattime);
				viewHolder.points = (TextView) convertView.findViewById(R.id.point_list_tv_points);
				convertView.setTag(viewHolder);
			}else{
				viewHolder =(ViewHolder) convertView.getTag();
			}
			viewHolder.remark.setText(pointDetail.getRemark());
			viewHolder.createAt.setText(pointDetail.getCreateAt());
			viewHolder.points.setText(pointDetail.getPoints());
			return convertView;
		}
		
		class ViewHolder{
			TextView remark;
			TextView createAt;
			TextView points;
		}
		
	}
	
	/**
	 * 积分对应规则的Listview的适配器
	 */
	class ListViewRuleAdapter extends BaseAdapter {
		private Context context;
		
		public ListViewRuleAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return pointRules.size();
		}

		@Override
		public Object getItem(int position) {
			return pointRules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// As in the detail adapter, findViewById runs only when a row is first inflated.
			PointRule rule = pointRules.get(position);
			ViewHolder viewHolder = null;
			if (convertView==null) {
				convertView  = LayoutInflater.from(context).inflate(R.layout.point_rule, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.remark = (TextView) convertView.findViewById(R.id.point_rule_tv_remark);
				viewHolder.points = (TextView) convertView.findViewById(R.id.point_rule_tv_points);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.remark.setText(rule.getRule());
			viewHolder.points.setText(rule.getPoint());
			return convertView;
		}
		
		class ViewHolder{
			TextView remark;
			TextView points;
		}
		
	}
}
