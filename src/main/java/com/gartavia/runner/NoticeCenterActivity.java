/*
 * Shows a pull-to-refresh list of notices from the "notice" request and remembers which ones the
 * user has opened. loadData empties noticeInfos, asks for page "1" with limit "999", and when the
 * response state is "0" refills the list and installs a fresh FmptListAdapter over it; it runs on
 * every onResume and on each pull from the top. Tapping a row records that notice's createAt in
 * both set and mHashMap and opens NoticeCenterDetailActivity with the NoticeInfo. The adapter
 * paints a row's to_look label gray when its createAt is marked and green otherwise, and onStop
 * writes set to the "isReaded" preferences so marks outlive the activity.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.NoticeInfo;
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
import com.x.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeCenterActivity extends IActivity {
	
	protected static final String TAG = "NoticeCenterActivity";
	private Activity ac = null;
	private FmptListAdapter fmptMainListAdapter = null;
	/**
	 * The single list shared by loadData and the live adapter: loadData clears and refills this
	 * same instance, and the click handler indexes into it.
	 */
	private List<NoticeInfo> noticeInfos = new ArrayList<NoticeInfo>();
	@ViewInject(R.id.notice_c_lstv)
	private PullToRefreshListView notice_c_lstv;
	
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * createAt values of opened notices, loaded in onCreate and saved in onStop; because createAt
	 * is the only key, two notices with the same createAt share one read mark.
	 */
	private Set<String> set;

	/**
	 * Marks taps made during this instance only; it starts empty on every onCreate and is never
	 * saved, and it only ever receives true.
	 */
	private HashMap<String,Boolean> mHashMap;
	@OnClick({R.id.title_back})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.title_back:
			ac.finish();
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticecenter);
		ac = this;
		ViewUtils.inject(this);
		/**
		 * 获得(name, mode值)
		 * 如果sharedPreferences不存在，创建一个(name，mode)的sharedPreferences
		 * 如果存在它，返回这个sharedPreferences做可读反馈
		 * 可选值0x0000（私有），0x0001（可读），0x0002（可写），0x0004
		 */
		mSharedPreferences = getSharedPreferences("isReaded",MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();//获取编辑器
		//读取键为set的字符串集合，如果不存在则返回null
		set = mSharedPreferences.getStringSet("set", null);
		Log.v(TAG, set==null?"1true":"0false");
		if(set == null){   
			set = new HashSet<String>();
		}else{
			// A copy: the set handed back is the one SharedPreferences holds, and marks added to it in
			// place would look unchanged to the editor in onStop and never be written.
			set = new HashSet<String>(set);
		}
	
		mHashMap = new HashMap<String, Boolean>();
		// Placeholder adapter with null items, so getCount returns 0 and the list shows empty
		// until the first load succeeds.
		notice_c_lstv.setAdapter(new FmptListAdapter(ac,null));
		notice_c_lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					/**
					 * 1.点击哪一个条目，因为头部有一个需要减1
					 * 2.使createAt（时间）为键值为true
					 * 3.键为createAt（时间）添加到set集合中
					 * （这里的position必须要减1，这是因为我们在PullToRefreshListView中添加了一个header view。当我们单独创建一个ListView并给其设置onItemClickListener()时，
					 * position是从0开始的。
					 * 而当listview使用了header view后，我们给PullToRefreshListView的每一项设置OnItemClickListener()，
					 * 这时我们获取的position值是以1为开始的。当然我们要想获取header view的这一项还是没有问题的，只要判断position<=0即可）
					 */
					set.add(noticeInfos.get(position-1).getCreateAt());
					// Tapping the same row twice is harmless: the set ignores the duplicate and
					// put overwrites the same key.
					mHashMap.put(noticeInfos.get(position-1).getCreateAt(), true);
					Intent intent = new Intent(ac, NoticeCenterDetailActivity.class);
					intent.putExtra("noticeInfo", noticeInfos.get(position - 1));
					// On return, onResume calls loadData again, and the new adapter binds rows
					// against the updated set, so the row just opened turns gray.
					startActivity(intent);
				} catch (Exception e) {
					L.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		});
		// Only pull-from-start is enabled. A release past the threshold reloads the whole first page
		// and passes this view so its refresh ends when the request does.
		notice_c_lstv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		notice_c_lstv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData("1", "999", refreshView);
			}
		});
		
		notice_c_lstv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>(){

			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// For pulls from the top, RESET sets the header's last-updated label and
				// REFRESHING is only logged; PULL_TO_REFRESH is ignored.
				if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_START)) {
					/** 当下拉头部时 */
					if (!state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
						/** 这里的pullLayout就是整个下拉刷新头部 */
						if (state.equals(PullToRefreshBase.State.REFRESHING)) {
							Log.d(TAG, "正在刷新 == " + direction);
						}
						if (state.equals(PullToRefreshBase.State.RESET)) {//直接双击了listview 状态为 RESET
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("更新成功");
						}
					}
				}

				if (direction.equals(PullToRefreshBase.Mode.PULL_FROM_END)) {
					/** 当上拉加载时,此处pullLayout为listview的底部布局 */
					Log.d(TAG, ">>>> 上拉 == " + state);
					if (!state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
						if (state.equals(PullToRefreshBase.State.RELEASE_TO_REFRESH)) {
							try {
								refreshView.onRefreshComplete();
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(), e);
							}
						}
						if (state.equals(PullToRefreshBase.State.RESET)) {
							refreshView.onRefreshComplete();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onStop() {
		// 将已读的createAt集合保存到SharedPreferences，commit为同步提交
		mEditor.putStringSet("set", new HashSet<String>(set));
		mEditor.commit();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return to this screen, such as back from the detail
		// view; a null refreshView means there is no pull header to complete.
		loadData("1", "999",null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 
	 * <p>Title: FmptListAdapter</p>
	 * <p>Description: 适配器类</p>
	 */
	class FmptListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
		private List<NoticeInfo> items = null;
		private Context context;

		/**
		 * items may be null, as with the placeholder in onCreate. The list is kept by reference,
		 * so when loadData clears noticeInfos this adapter sees it empty at once, which is why
		 * loadData notifies it.
		 */
		public FmptListAdapter(Context context, List<NoticeInfo> items) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.items = items;
		}

		public int getCount() {
			return (items == null) ? 0 : items.size();
		}//返回数据集的条数

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}  //得到一个项在adapter中的索引号

		// 书写绘制每个Item的实现方法
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "position == " + position);
			try {
				ViewHolder viewHolder = null;
				NoticeInfo noticeInfo = items.get(position);
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.fmpt_lstv_item_c_notice, null);

					viewHolder.subject_v = (TextView) ViewFindUtils.find(convertView, R.id.subject_v);
					viewHolder.content_v = (TextView) ViewFindUtils.find(convertView, R.id.content_v);
					viewHolder.createAt_v = (TextView) ViewFindUtils.find(convertView, R.id.createAt_v);
					viewHolder.to_look = (TextView) ViewFindUtils.find(convertView, R.id.to_look);
					//把viewHolder塞到tag里面
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.subject_v.setText(noticeInfo.getSubject());
				viewHolder.content_v.setText(noticeInfo.getContent());
				viewHolder.createAt_v.setText(noticeInfo.getCreateAt());
				//首先是初始的字体颜色设置
				viewHolder.to_look.setTextColor(getResources().getColor(R.color.green));
				//测试set集合
				Log.v(TAG, "set="+set.size());
				//判断当前位置的TextView是否包含在set中，set中保存了所有createAt的值
				//如果包含，则把to_look的颜色改为已读颜色
				if(set.contains(noticeInfo.getCreateAt())){
					Log.v(TAG, "执行了1");
					viewHolder.to_look.setTextColor(getResources().getColor(R.color.gray));
				}else{
					Log.v(TAG, "执行了4");
					viewHolder.to_look.setTextColor(getResources().getColor(R.color.green));
				}
				//因为为键值的true为已经阅读的信息，false为没有阅读的信息
				if(mHashMap!=null&&mHashMap.containsKey(noticeInfo.getCreateAt())){//确保当前对象的"createAt"为键的值为true，如果为true表示已经阅读
					if(mHashMap.get(noticeInfo.getCreateAt())){
						Log.v(TAG, "执行了2");
						viewHolder.to_look.setTextColor(getResources().getColor(R.color.gray));
					}else{
						Log.v(TAG, "执行了3");
						viewHolder.to_look.setTextColor(getResources().getColor(R.color.green));
					}
				}

				
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
			return convertView;
		}

		public class ViewHolder {// 用来管理控件的类
			public TextView subject_v;
			public TextView content_v;
			public TextView createAt_v;
			public TextView to_look;
		}
	}
	
	
	/**
	 * page and limit are sent as request properties. Callers always pass "1" and "999", fetching
	 * one large page. The list is cleared before the request, and a successful response refills
	 * it and sets a new adapter over it.
	 */
	private void loadData( String page, String limit,final PullToRefreshBase<ListView> refreshView ) {
		try {
			if (noticeInfos != null) {
				// Notifying the current adapter makes the list redraw empty straight away, since
				// it reads the same list that was just cleared.
				noticeInfos.clear();
				if (fmptMainListAdapter != null) {
					fmptMainListAdapter.notifyDataSetChanged();
				}
			} else {
				noticeInfos = new ArrayList<NoticeInfo>();
			}
			HashMap<String, String> propertys = new HashMap<String, String>();
			propertys.put("page", page);
			propertys.put("limit", limit);
			// Without a network HttpAsyncUtils sends nothing and calls nothing back, so a pull ends here.
			if (refreshView != null && !NetUtils.isConnected(ac)) {
				refreshView.onRefreshComplete();
			}
			// The response is expected to be a JSON object with a "state" string and a "notices"
			// array; page and limit travel as request properties.
			HttpAsyncUtils.get(true, ac, "notice", propertys, new HttpAsyncUtils.OnHttpListener(){

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try{
						String jsonb = responseInfo.result.toString();
						L.d(TAG, "onSuccess:" + jsonb);
						
						JSONObject jsonObject = new JSONObject(jsonb);
						String state = jsonObject.getString("state");
						// Only a state of "0" counts as success; any other value leaves the list
						// empty with no message, and a missing "state" or "notices" key throws and
						// is logged by the catch below.
						if(state!=null && state.equals("0")){
							JSONArray noticesJArr = jsonObject.getJSONArray("notices");
							if(noticesJArr!=null && noticesJArr.length()>0){
								// Another load may have filled the list since this one cleared it.
								noticeInfos.clear();
								for (int i = 0; i < noticesJArr.length(); i++) {
									JSONObject nJson = noticesJArr.getJSONObject(i);
									// Each array element is turned back into text and mapped onto
									// NoticeInfo by Gson, so the fields follow the JSON key names.
									noticeInfos.add(new Gson().fromJson(nJson.toString(), NoticeInfo.class));
								}
								// A new adapter is set rather than notifying the old one, so the
								// list scrolls back to the top after each load.
								fmptMainListAdapter = new FmptListAdapter(ac, noticeInfos);
								notice_c_lstv.setAdapter(fmptMainListAdapter);
							}else{
								Ts.showShort(ac, "没有最新通知信息");
							}
						}
					} catch (Exception e) {
						L.e(TAG, e.getLocalizedMessage(), e);
					}finally{
						// Runs even when parsing throws, so a pull header never stays spinning
						// after a response arrives.
						if(refreshView!=null){
							refreshView.onRefreshComplete();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request only ends the pull; the list stays cleared and no message
					// is shown.
					if(refreshView!=null){
						refreshView.onRefreshComplete();
					}
				}
				
			});
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}
}
