/*
 * Shows the business categories returned by "business/category/list" in a grid, and opens
 * `FWAuth2Activity` with the tapped category's JSON. `loadData` runs on every `onResume`,
 * requesting page "1" with limit "9999" so the whole list comes in one response. The response's
 * first category is dropped before display, and the grid position indexes the shortened array
 * directly. The static `ac` is what lets `FWAuth2Activity` close this screen once its submit
 * succeeds.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FWAuth1Activity extends IActivity {
	protected static final String TAG = "AuthFW1Activity";
	/**
	 * Static so FWAuth2Activity can finish this screen after a successful submit. It is set in
	 * onCreate and cleared in onDestroy.
	 */
	public static Activity ac = null;
	@ViewInject(R.id.fw1_gridview)
	private GridView fw1_gridview;

	private BitmapUtils bitmapUtils = null;
	private FmptListAdapter fmptMainListAdapter = null;// GridView适配器
	/**
	 * Holds the response's "categorys" array minus its first element. It stays null until the
	 * first successful load, so grid taps before that do nothing.
	 */
	private JSONArray mCategorysJArr = null;

	@OnClick({ R.id.title_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回
			ac.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_fw1);
		ac = this;
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(ac);

		// The length check guards against taps arriving before a load or against a position past
		// the current array. The category is passed as a JSON string under "items".
		// `FWAuth2Activity` reads that object's own "items" array and "name" from it.
		fw1_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					if (mCategorysJArr != null
							&& mCategorysJArr.length() > position) {
						JSONObject jObject = mCategorysJArr
								.getJSONObject(position);
						Intent intent = new Intent(ac, FWAuth2Activity.class);
						L.d(TAG, jObject.toString());
						intent.putExtra("items", jObject.toString());
						startActivity(intent);
					}
				} catch (Exception e) {
					L.e(TAG, e.getLocalizedMessage(), e);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points to this instance, so destroying an
		// older instance cannot erase one set by a newer `onCreate`.
		if (ac == this) {
			ac = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, including the first start, and rebuilds the
		// adapter each time. A null `refreshView` means no pull-to-refresh completion is
		// signalled.
		loadData("1", "9999", null);
	}

	private void loadData(String page, String limit,
			final PullToRefreshBase<ListView> refreshView) {
		try {
			HashMap<String, String> propertys = new HashMap<String, String>();
			propertys.put("page", page);
			propertys.put("limit", limit);
			HttpAsyncUtils.get(true, ac, "business/category/list", propertys,
					new HttpAsyncUtils.OnHttpListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(ResponseInfo<Object> responseInfo) {
							try {
								String jsonb = responseInfo.result.toString();
								L.d(TAG, "onSuccess:" + jsonb);
								JSONObject jsonObject = new JSONObject(jsonb);
								Log.v(TAG, "jsonObject=" + jsonObject.toString());
								String state = jsonObject.getString("state");
								// Only a "state" of "0" counts as success. Any other state leaves
								// the grid as it was and shows nothing.
								if (state != null && state.equals("0")) {
									JSONArray categorysJArr = jsonObject
											.getJSONArray("categorys");
									// 复制 categorysJArr
									JSONArray array = new JSONArray();
									if (categorysJArr != null
											&& categorysJArr.length() > 0) {
										// 跳过index = 0
										for (int i = 1; i < categorysJArr
												.length(); i++) {
											array.put(i - 1,
													categorysJArr
															.getJSONObject(i));
										}

										mCategorysJArr = array;
										fmptMainListAdapter = new FmptListAdapter(
												ac, mCategorysJArr);
										fw1_gridview
												.setAdapter(fmptMainListAdapter);
									} else {
										Ts.showShort(ac, "没有最新信息");
									}

								}
							} catch (Exception e) {
								L.e(TAG, e.getLocalizedMessage(), e);
							} finally {
								// This runs in `finally`, so a parse error still ends any
								// pull-to-refresh spinner.
								if (refreshView != null) {
									refreshView.onRefreshComplete();
								}
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request only ends the refresh. No message is shown, and the
							// previous data stays on screen.
							if (refreshView != null) {
								refreshView.onRefreshComplete();
							}

						}
					});
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}

	}

	class FmptListAdapter extends BaseAdapter {
		private static final String TAG = "FmptListAdapter";
		private Context context;

		private LayoutInflater mInflater;
		private JSONArray items = null;

		public FmptListAdapter(Context context, JSONArray items) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			// Here the adapter is only ever built with the loaded array, so the count equals the
			// number of categories shown.
			return items == null ? 10 : items.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d(TAG, "position == " + position);
			// 复用already create viewHolder
			ViewHolder viewHolder;
			try {
				JSONObject jObject = items.getJSONObject(position);

				// Inflates a row only when there is none to recycle, and keeps the looked-up views
				// in the tag so recycled rows skip `findViewById`.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.auth_fw_item, null);
					// find view using ViewFindUtils save in viewHolder
					viewHolder.fl_icon = ViewFindUtils.find(convertView,
							R.id.fl_icon);// 图标
					viewHolder.fl_text = ViewFindUtils.find(convertView,
							R.id.fl_text);// 文字
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				String iconurl = jObject.getString("icon");
				if (iconurl != null && !iconurl.equals("")) {
					// Backslashes are normalised before loading; for example "img\\a.png" becomes
					// "img/a.png". An empty "icon" skips loading entirely.
					String imgUrl = iconurl.replace("\\", "/");
					L.d(TAG, "imgUrl ==" + imgUrl);

					BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
					// If the download fails, the `fw1_default` drawable is shown instead.
					displayConfig.setLoadFailedDrawable(new BitmapDrawable(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.fw1_default)));
					bitmapUtils.display(viewHolder.fl_icon, imgUrl,
							displayConfig);
				}
				viewHolder.fl_text.setText(jObject.getString("name"));

			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView fl_icon;
			public TextView fl_text;
		}

	}
}
