/*
 * Lists the user's earlier feedback in a pull-to-refresh list. It opens XAddFBActivity to add
 * feedback and XFBDetailActivity to show one entry. doUpDate fetches page 1, limit 999, from
 * "postman/suggestion/list". Gson turns the "suggestions" array into the shared suggestions list,
 * and a new FmptMainListAdapter is built over it. Every ending of a request calls
 * onRefreshComplete to stop the indicator. onResume clears the list and reloads it, so the data is
 * fetched on first show and again on every return from another screen.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.Suggestion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.NetUtils;
import com.x.utils.Ts;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈处理
 * 
 */
public class XFBActivity extends IActivity {
	private static final String TAG = "XFBActivity";
	private Activity ac = null;
	@ViewInject(R.id.fb_lstv)
	private PullToRefreshListView fb_lstv = null;
	private List<String> items = null;
	/**
	 * Shared between doUpDate's success callback, which replaces it, and the item click handler,
	 * which indexes it. It is null until a load succeeds and again right after onResume.
	 */
	private List<Suggestion> suggestions  = null;
	private FmptMainListAdapter fmptListAdapter = null;
	@OnClick({ R.id.title_back,R.id.to_addfk})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.to_addfk:
			{
				//添加反馈
				Intent intent = new Intent(ac, XAddFBActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xfb);
		ac = this;
		ViewUtils.inject(this);
		initV();
	}
	private void initV(){
		fb_lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				try {
					if(suggestions !=null){
						// 列表带有头部，位置需减一
						Suggestion suggestion =	suggestions.get(position-1);
						Intent intent = new Intent(ac, XFBDetailActivity.class);
						// The whole Suggestion object travels in the extra, so Suggestion must be
						// Serializable or Parcelable for this call to compile.
						intent.putExtra("suggestion", suggestion);
						startActivity(intent);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		});
		// With this mode, only a pull down from the top starts a refresh.
		fb_lstv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Reloads once the pull is let go past the release threshold; doUpDate ends the refresh.
		fb_lstv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doUpDate();
			}
		});
		fb_lstv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				
				// At the top, only RESET changes anything: it sets the last-updated label shown on
				// the next pull. The other states only log or do nothing.
				if(direction.equals(PullToRefreshBase.Mode.PULL_FROM_START)){
					//从头部下拉或上拉的状态
					 if(state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)){
						//准备下拉刷新
					 }else if(state.equals(PullToRefreshBase.State.RELEASE_TO_REFRESH)){
						 //释放并进行刷新状态
					 }else if(state.equals(PullToRefreshBase.State.REFRESHING)){
						//正在刷新，没结束
					 	Log.d(TAG, "正在刷新"+" == "+direction);
					 }else if(state.equals(PullToRefreshBase.State.RESET)){
						//刷新成功
						 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("更新成功");
					 }
				}else if(direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)){
					//从底部下拉或上拉的状态
					Log.d(TAG, ">>>> 上拉"+" == "+state);
					if(state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)){
						 //准备下拉刷新
					}else if(state.equals(PullToRefreshBase.State.RELEASE_TO_REFRESH)){
						
						// A pull from the bottom is ended at once on release, so it never loads
						// anything.
						refreshView.onRefreshComplete(); 
					 }else if(state.equals(PullToRefreshBase.State.REFRESHING)){
						
					 }else if(state.equals(PullToRefreshBase.State.RESET)){
						
						 refreshView.onRefreshComplete();
					 }
				}
				
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before reloading, so taps do nothing until fresh data arrives rather than
		// opening an entry from the previous list.
		suggestions   = null;
		doUpDate();
	}
	
	private void doUpDate(){
		/*
		 * page=1&limit=999
		 */
		if(fb_lstv!=null ){		
			/**
			 * 请求列表
			 */
			HashMap<String,String>propertys = new HashMap<String, String>();
			// Asks for up to 999 entries on the first page, so the whole history arrives in one
			// request with no further paging.
			propertys.put("page", "1");
			propertys.put("limit", "999");
			// Without a network HttpAsyncUtils sends nothing and calls nothing back.
			if(!NetUtils.isConnected(ac))fb_lstv.onRefreshComplete();
			HttpAsyncUtils.get(true, ac, "postman/suggestion/list", propertys, new HttpAsyncUtils.OnHttpListener() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The refresh indicator stops, and the rows already shown stay.
					fb_lstv.onRefreshComplete();
				}
				
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
				        try {
							String jsonb = responseInfo.result.toString();
						    JSONObject jsonObject  = new JSONObject(jsonb);
						    if(jsonObject !=null){
						    	String state = jsonObject.getString("state");
						    	// Any other state leaves the adapter and its rows as they were.
						    	if(state.equals("0")){
		 					        JSONArray jsonArray = jsonObject.getJSONArray("suggestions");
									Gson gson =  new Gson();
									// The TypeToken carries the generic List<Suggestion> type so
									// Gson can map each array element onto a Suggestion by field
									// name.
									suggestions = gson.fromJson(jsonArray.toString(), new TypeToken<List<Suggestion>>(){}.getType());
									// For an empty array, only the toast shows. The previous
									// adapter stays on screen, while suggestions now holds the
									// empty list that the click handler reads.
									if(suggestions!=null && suggestions.size()>0 ){
										
										fmptListAdapter = new FmptMainListAdapter(ac,suggestions);
										fb_lstv.setAdapter(fmptListAdapter);
										
									}else{
										Ts.showShort(ac, "没有最新数据");
									}
						    		
						    	}
						    }
						} catch (Exception e) {
							Ts.showShort(ac, "获取列表异常");
						} finally {
							// Runs on success, on a non-zero state and on any parse error, so the
							// indicator always stops once a reply arrives.
							fb_lstv.onRefreshComplete();
						}
				
				}
			});
			
		}
		
	}
	/**
	 * local  Adapter
	 */
	class FmptMainListAdapter  extends BaseAdapter{
		
		private List<Suggestion> items = null;
		private LayoutInflater mInflater;
		private Context context ;
		public FmptMainListAdapter(Context context,List<Suggestion> items){
			this.mInflater = LayoutInflater.from(context);
			this.context  = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView shows nothing instead of throwing.
			return items == null?0:items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id because Suggestion supplies none here.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "position == "+ position);
			try {
				convertView = mInflater.inflate(R.layout.fmpt_lstv_item_fb, null);
				Suggestion suggestion = items.get(position);
				TextView   fk_cV = (TextView)convertView.findViewById(R.id.fk_c);
				TextView   fk_c_checkBox = (TextView)convertView.findViewById(R.id.fk_c_checkBox);
				TextView   dateV = (TextView)convertView.findViewById(R.id.date);
				fk_cV.setText(suggestion.getProposal());
				dateV.setText(suggestion.getCreateAt());
			
				// Builds tags from the flags. For example, validation "1", touch "0" and distance
				// "1" give "#等待客户时间过长##价格计算不准确#".
				String checkBoxC = "";
				if(suggestion.getValidation()!=null && suggestion.getValidation().equals("1") ){
					checkBoxC = checkBoxC + "#"+"等待客户时间过长"+"#";
				}
				if(suggestion.getTouch()!=null && suggestion.getTouch().equals("1") ){
					checkBoxC = checkBoxC + "#"+"客户地址选择误差过大"+"#";
				}
				if(suggestion.getDistance()!=null && suggestion.getDistance().equals("1") ){
					checkBoxC = checkBoxC + "#"+"价格计算不准确"+"#";
				}
				fk_c_checkBox.setText(checkBoxC);
			} catch (Exception e) {
				// On any failure the row is still returned, filled as far as the code got.
				Log.e(TAG, e.getLocalizedMessage(),e);
			}
			return convertView;
		}
		public class ViewHolder{
		
		}
	}
}
