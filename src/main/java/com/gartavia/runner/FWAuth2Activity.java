/*
 * Second step of the flow begun in `FWAuth1Activity`. It lists the groups in the passed category's
 * "items" array, and each group shows its own "items" as a grid of checkboxes. Every grid shares
 * this activity's `ids` list and `state` map, so selections span all groups and survive row
 * recycling. Submitting posts the checked ids to "postman/business/choose". On a "state" of "0" it
 * opens `AuthenticationActivity` with "isFW" set to true, then finishes both this screen and
 * `FWAuth1Activity`.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;
import com.x.utils.Ts;
import com.x.utils.ViewFindUtils;
import com.x.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FWAuth2Activity extends IActivity {
	protected static final String TAG = "AuthFW2Activity";

	@ViewInject(R.id.fw2_gridview)
	private ListView fw2_gridview;
	@ViewInject(R.id.title_tetv)
	private TextView title_tetv;

	private Activity ac = null;
	private BitmapUtils bitmapUtils = null;
	private JSONArray mItemsJArr = null;
	private JSONObject jObject = null;

	/**
	 * Ids of the checked items across all groups. The contains checks below keep each id at most
	 * once.
	 */
	private List<Integer> ids = new ArrayList<Integer>();
	private FmptListAdapter fmptMainListAdapter = null;
	/**
	 * Checked state keyed by item name, so a recycled checkbox can be restored to the right value.
	 * Items that share a name share one entry.
	 */
	private HashMap<String, Boolean> state = new HashMap<String, Boolean>();

	@OnClick({ com.gartavia.runner.R.id.title_back, com.gartavia.runner.R.id.to_tj })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回
			ac.finish();
			break;
		case R.id.to_tj:// 确定提交
			// Submitting with nothing checked only shows a toast, and no request is sent.
			if (ids == null || ids.size() == 0) {
				Ts.showShort(ac, "请选择分类");
			} else {

				doTj();

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies `ids` into an `int[]` inside `XObj`, so `Gson` writes a body such as
	 * {"category":[3,7]} for checked ids 3 and 7, in the order they were checked.
	 */
	private void doTj() {
		try {

			int[] array = new int[ids.size()];
			for (int i = 0; i < ids.size(); i++) {
				array[i] = ids.get(i);
			}

			XObj xObj = new XObj();
			xObj.category = array;

			Gson gson = new Gson();
			String idsJson = gson.toJson(xObj);

			L.d(TAG, "idsJson:" + idsJson);

			HttpAsyncUtils.post(true, ac, "postman/business/choose", idsJson,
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
								String state = jsonObject.getString("state");
								// On success, this screen and the category grid are both finished
								// after `AuthenticationActivity` starts, so going back does not
								// land on either step.
								if (state != null && state.equals("0")) {
									Intent intent = new Intent(ac,
											AuthenticationActivity.class);
									intent.putExtra("isFW", true);
									startActivity(intent);
									ac.finish();
									FWAuth1Activity.ac.finish();
								}
							} catch (Exception e) {
								L.e(TAG, e.getLocalizedMessage(), e);
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						// A failed request gives no feedback, and the selection stays as it was
						// for another try.
						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_fw2);
		ac = this;
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(ac);
		try {
			Intent intent = getIntent();
			String itemsJson = intent.getStringExtra("items");
			L.d(TAG, "itemsJson ==" + itemsJson);
			// A missing or empty extra shows a toast and returns before any adapter is set,
			// leaving the list empty.
			if (itemsJson != null && !itemsJson.equals("")) {
				jObject = new JSONObject(itemsJson);
				mItemsJArr = jObject.getJSONArray("items");
				String pname = jObject.getString("name");
				title_tetv.setText(pname == null || pname.equals("") ? "未知"
						: pname);
			} else {
				Ts.showShort(ac, "无对应值");
				return;
			}
		} catch (Exception e) {

		}

		if (mItemsJArr == null || mItemsJArr.length() == 0) {
			Ts.showShort(ac, "解析无对应值");
		} else {
			fmptMainListAdapter = new FmptListAdapter(ac, mItemsJArr);
			fw2_gridview.setAdapter(fmptMainListAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// `ids` is cleared when this screen is destroyed, so no selection survives beyond this
		// instance.
		if (ids != null) {
			ids.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Grid of checkboxes for one group, reading the group's "items" array on every call rather
	 * than caching it.
	 */
	class GridAdapter extends BaseAdapter {
		private JSONObject object;
		private LayoutInflater inflater;
		private Context context;

		public GridAdapter(Context context, JSONObject object) {
			this.context = context;
			this.object = object;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			JSONArray items = null;
			try {
				items = object.getJSONArray("items");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return items.length();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				final JSONObject jObject = object.getJSONArray("items")
						.getJSONObject(position);
				final Integer id = Integer.parseInt(jObject
						.getString("id"));
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.fw2_gridview_item, null);
					convertView.setTag(viewHolder);
					viewHolder.checkBox = ViewFindUtils.find(convertView,
							R.id.fw2_gridview_item_checkbox_view);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.checkBox.setText(jObject.getString("name"));
				// A fresh listener is attached before the saved state is restored below. That way
				// the `setChecked` call fires this row's listener, not the one left over from the
				// row the view was recycled from.
				viewHolder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								try {
									// Removing and then putting has the same result as a single
									// put, which overwrites the stored value.
									if (state.containsKey(jObject
											.getString("name"))) {
										state.remove(jObject
												.getString("name"));
										state.put(
												jObject.getString("name"),
												isChecked);
									} else {
										state.put(jObject.getString("name"),
												isChecked);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								if (isChecked) {
									if (!ids.contains(id)) {
										ids.add(id);
									}
								} else {
									if (ids.contains(id)) {
										// `id` is an `Integer` object, so this calls
										// `List.remove(Object)` and removes the id by value, not
										// the element at that index.
										ids.remove(id);
									}
								}
							}
						});
				// Restores the state stored for the name that was just set on the checkbox. A name
				// with no entry yet leaves the checkbox untouched.
				if (state.containsKey(viewHolder.checkBox.getText()
						.toString()))
					viewHolder.checkBox.setChecked(state.get(viewHolder.checkBox
							.getText().toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		public class ViewHolder {
			public CheckBox checkBox;
		}
	}

	/**
	 * One row per group, each holding a title and a nested grid.
	 */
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

				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.fw2_item, null);
					// find view using ViewFindUtils save in viewHolder
					convertView.setTag(viewHolder);
					viewHolder.title = ViewFindUtils.find(convertView,
							R.id.fw2_item_tv_titlename);
					viewHolder.gridView = ViewFindUtils.find(convertView,
							R.id.fw2_item_gridView_view);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.title.setText(jObject.getString("name"));
				// A new `GridAdapter` is built on every bind. Selections still persist because
				// they live in the activity's `state` and `ids`, not in the adapter.
				GridAdapter adapter = new GridAdapter(ac, jObject);
				viewHolder.gridView.setAdapter(adapter);
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView title;
			public MyGridView gridView;
		}

	}

	/**
	 * The field name `category` becomes the JSON key when `Gson` serialises this object in `doTj`.
	 */
	class XObj {
		public int[] category;
	}
}
