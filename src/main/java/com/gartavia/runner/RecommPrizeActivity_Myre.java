/*
 * Shows the signed-in postman's profile and a list of the people they referred, with two tabs that
 * switch between referred users and referred postmans. onCreate creates the image loader and fills
 * the profile header through initV, which sends the user to login when no stored info exists. It
 * then injects the annotated views and click handler and sets an empty adapter. Each tab tap runs
 * upDataRecom, which clears the shared recommInfos list and requests postman/refer/list. A
 * successful reply fills that list, installs a new RecommPrizeActivity_Adapter over it and shows
 * the sum of the two totals; no request is made until a tab is tapped.
 */
package com.gartavia.runner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.jsonbean.RecommList;
import com.gartavia.runner.utils.FmPtUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;
import com.x.utils.Ts;
import com.x.utils.ViewFindUtils;
import com.x.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommPrizeActivity_Myre extends IActivity {

	protected static final String TAG = "RecommPizeActivity_Myre";
	HttpAsyncUtils httpUtils;
	
	private Activity ac = null;
	@ViewInject(R.id.recomm_detail_list)
	private ListView lv;
	private BitmapUtils bitmapUtils = null;
	/**
	 * The tab requests and the adapter share this list: the adapter built on success holds this
	 * same object, so clearing it empties the rows on screen.
	 */
	private List<RecommList> recommInfos = new ArrayList<RecommList>();
	@ViewInject(R.id.test1)
	private TextView postmanTv = null;
	private TextView userName = null;
	private TextView userPhone = null; 
	@ViewInject(R.id.user_icon)
	private CircleImageView userIcon = null;
	/**
	 * Must run after bitmapUtils is created in onCreate, since it loads the icon through it. It
	 * looks up the header views itself because it runs before ViewUtils.inject. Any exception,
	 * such as a null icon path from getIcon, is only logged and leaves the header partly filled.
	 */
	private void initV(){
		userIcon = (CircleImageView)findViewById(R.id.user_icon);
		userName = (TextView)findViewById(R.id.user_name);
		userPhone = (TextView)findViewById(R.id.user_phone);
		try{
	        postmanInfo = FmPtUtils.getUserInfo(ac);
	        if(postmanInfo != null){
	        	userName.setText((postmanInfo.getName() == null ? "" : postmanInfo.getName()));
	        	userPhone.setText((postmanInfo.getPhone() == null ? "" : postmanInfo.getPhone()));
	        	// Backslashes become forward slashes, so a path such as a\b.png turns into a/b.png
	        	// before it is used as the image URL.
	        	String imgurl = postmanInfo.getIcon().replace("\\", "/");
	        	L.d(TAG, "imgUrl ==" + imgurl);
	    		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	    		// The bundled user_icon image is shown while the remote icon loads.
	    		displayConfig.setLoadingDrawable(new BitmapDrawable(BitmapFactory.decodeResource(RecommPrizeActivity_Myre.this.getResources(), R.drawable.user_icon)));
	    		bitmapUtils.display(userIcon, imgurl, displayConfig);
	        }else{
				Intent intent = new Intent(ac, LoginActivity.class);
				// CLEAR_TOP drops any activities above an existing LoginActivity in the task, and
				// finish removes this screen, which cannot work without a user.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
	        }
		}catch(Exception e){
			L.e(TAG , e.getLocalizedMessage(),e);
		}
	}

	@ViewInject(R.id.test2)
	private TextView userTv = null;
	
	@ViewInject(R.id.recomm_count)
	private TextView userRecommNum = null;
	
	@ViewInject(R.id.morerecom_bt)
	private Button morerecom_BT = null;
	
	private RecommPrizeActivity_Adapter adapter = null;
	
	/**
	 * Tapping test2 lists referred users (type 1) and tapping test1 lists referred postmans (type
	 * 0). The tapped tab gets the t_bg_w background and the other gets t_bg, marking which list is
	 * shown.
	 */
	@OnClick({R.id.test2,R.id.title_back,R.id.test1})
	public void OnClick(View v){
		switch(v.getId()){
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.test2:
			upDataRecom("1", "-1", "1",lv);
			userTv.setBackgroundResource(R.drawable.t_bg_w);
			postmanTv.setBackgroundResource(R.drawable.t_bg);
			break;
		case R.id.test1:
			upDataRecom("1", "-1", "0",lv);
			postmanTv.setBackgroundResource(R.drawable.t_bg_w);
			userTv.setBackgroundResource(R.drawable.t_bg);
			break;
		}
	}
	
	private String types = null;
	/**
	 * Both callers pass page 1 and limit -1. The type is sent to the server and also decides which
	 * array of the reply is read.
	 */
	private void upDataRecom(String page,String limit,final String type,final ListView lv){
		try{
			// The list is emptied before the request goes out, and the adapter wrapping it shows no
			// rows from then on, even if the request then fails.
			if(recommInfos!=null){
				recommInfos.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}else{
				recommInfos = new ArrayList<RecommList>();
			}
				// The callers pass the literals "1" and "0", which map to the reply keys users and
				// postmans. Because types is a field, the callback reads whatever key is set when
				// the reply arrives.
				if(type=="1"){
					types = "users";
				}
				if(type=="0"){
					types = "postmans";
				}
				Map<String, String> recomMap = new HashMap<String, String>();
					recomMap.put("page", page);
					recomMap.put("limit", limit);
					recomMap.put("type", type);
				// Results arrive only through the listener below, so until a reply comes the list
				// stays empty.
				HttpAsyncUtils.get(false,ac, "postman/refer/list", recomMap, new HttpAsyncUtils.OnHttpListener(){

					@Override
					public void onStart() {}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try{
							String jsonr = responseInfo.result.toString();
							L.d(TAG , "onSuccess:" + jsonr);
							JSONObject jsonObject = new JSONObject(jsonr);
							if(jsonObject != null){
								
								String state = jsonObject.getString("state");
								L.d(TAG, "state==" + state);
								// Only state "0" fills the list; any other state leaves it empty
								// with no message. If state is missing, getString throws and the
								// catch below logs it.
								if(state != null && state.equals("0")){
									JSONArray recommJArr = jsonObject.getJSONArray(types);
									if(recommJArr != null && recommJArr.length() > 0){
										// A reply to an earlier tap may have filled the list since it was cleared.
										recommInfos.clear();
										L.d(TAG,"recommJArr("+types+")=="+recommJArr);
										for(int i=0 ; i < recommJArr.length() ; i++){
											JSONObject rJson = recommJArr.getJSONObject(i);
											recommInfos.add(new Gson().fromJson(rJson.toString(), RecommList.class));
										}
										L.d(TAG,"http\u2014jsoturn\u2014items==" + String.valueOf(recommInfos));
										// A new adapter is built for each successful reply and
										// stored in adapter, so later clears and notify calls act
										// on it.
										adapter = new RecommPrizeActivity_Adapter(ac, recommInfos);
										lv.setAdapter(adapter);
										//获取总推荐数
										int PostmanTotal = jsonObject.getInt("postmanTotal");
										int UserTotal = jsonObject.getInt("userTotal");
										// For postmanTotal 3 and userTotal 4 the count shown is 7,
										// the same sum whichever tab was tapped.
										String total = String.valueOf(PostmanTotal+UserTotal);
										L.d(TAG, "CON--Total========================postmans"+PostmanTotal+"==="+UserTotal);
										userRecommNum.setText(total);
									}else{
										// An empty array only shows a toast: the list stays
										// cleared and the total keeps its earlier value.
										Ts.showShort(ac, "没有邀请用户");
									}
								}
							}
						}catch(Exception e){
							L.e(TAG , e.getLocalizedMessage(),e);
						}
						// This runs even after a parse failure, so the view matches whatever the
						// list holds.
						if(lv!=null && adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request refreshes the view over the already cleared list, so no
						// rows show.
						if(lv!=null && adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
			});
		}catch(Exception e){
			L.e(TAG , e.getLocalizedMessage(),e);
		}
		
	}
	private PostmanInfo postmanInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomm_detail);
		ac = this;
		// Created before initV, which loads the profile icon through it.
		bitmapUtils = new BitmapUtils(ac);
		initV();
		// Fills the @ViewInject fields and binds OnClick. lv, userRecommNum and the tab views are
		// null until this call, so nothing that uses them may run earlier.
		ViewUtils.inject(this);
		Button bt=(Button)findViewById(R.id.morerecom_bt);
				bt.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						startActivity(new Intent(RecommPrizeActivity_Myre.this,RecommPrizeActivity.class));
					}
					
				});
		// The list starts with an adapter over null items, so getCount gives 0. This adapter is
		// not stored in the adapter field, so the first tab tap has no adapter to notify when it
		// clears the list.
		lv.setAdapter(new RecommPrizeActivity_Adapter(ac,null));
				
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	class RecommPrizeActivity_Adapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context ;
		private static final String TAG = "RecommPizeActivity_Myre_Adapter";
		/**
		 * This is the same list object the activity holds, so changes made there show after
		 * notifyDataSetChanged.
		 */
		private List<RecommList> items = null;
		
		public RecommPrizeActivity_Adapter(Context context,List<RecommList> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every row; code that needs the record must read items instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		public class ViewHolder {
			TextView tvCount;//记录id
			TextView tvPhone;//推荐人手机
			TextView tvCreateAt;//注册创建日期
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView is only called for positions below getCount, so items is non-null here.
			RecommList recommList = items.get(position);
			L.d(TAG, "CON--recommlistFirst==="+position+"=="+recommList);
			ViewHolder viewHolder ;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_recomm_detail_recomm_item, parent ,false);
				viewHolder.tvCount = (TextView)ViewFindUtils.find(convertView,R.id.recommend_number);
				viewHolder.tvPhone = (TextView)ViewFindUtils.find(convertView, R.id.recommend_phone);
				viewHolder.tvCreateAt = (TextView)ViewFindUtils.find(convertView, R.id.recommend_createat);
				
				convertView.setTag(viewHolder);
				L.d(TAG, "CON--recommlist===" + recommList);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The count view's id is set to the row position, replacing its layout id on reused
			// rows; the holder still keeps its reference.
			viewHolder.tvCount.setId(position);
			// Rows are numbered from one, so position 0 shows 1.
			viewHolder.tvCount.setText(String.valueOf(position+1));
			viewHolder.tvPhone.setText(recommList.getPhone());
			viewHolder.tvCreateAt.setText(recommList.getCreateAt());
			return convertView;
		}
	}
}
