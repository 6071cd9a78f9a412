/*
 * Lists the postman's bills in a pull-to-refresh list. loadData requests "postman/bill" with page
 * "1" and limit "-1", parses the "bill" array with Gson into Wbill objects and puts a new
 * FmptMainListAdapter on the list. onResume loads with no refresh view, while a pull from the top
 * passes its view so the spinner can be stopped. When a view was passed, the refresh is ended both
 * in the finally block of onSuccess and in onFailure. Each row shows date, remark and an amount
 * signed by bill type.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.Wbill;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.x.async.utils.HttpAsyncUtils;
import com.x.async.utils.HttpAsyncUtils.OnHttpListener;
import com.x.utils.L;
import com.x.utils.NetUtils;
import com.x.utils.Ts;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceDetailActivity extends Activity {

	private static final String LOG_TAG = "BalanceDetailActivity";
	private PullToRefreshListView mListView;
	private Activity ac;
	private Button mButtonBack;
	/**
	 * Replaced on each successful load; the adapter holds this same list.
	 */
	private List<Wbill> wbills = null;
	private FmptMainListAdapter fmptMainListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_detail);
		mListView = (PullToRefreshListView) findViewById(R.id.wdetail_lstv);
		ac = this;
		mButtonBack = (Button) findViewById(R.id.title_back);

		initV();
		back();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads on every resume, so coming back refetches. No refresh view is passed, so nothing
		// has to be completed.
		loadData("1", "-1", null);

	}

	private void back() {
		mButtonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ac.finish();

			}
		});

	}

	private void initV() {
		// Set a listener to be invoked when the list should be refreshed.
		mListView.setMode(Mode.PULL_FROM_START);
		// The reload starts when the pull is let go past the release threshold; loadData ends the
		// refresh when the reply comes.
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData("1", "-1", refreshView);
			}
		});
		mListView
				.setOnPullEventListener(new OnPullEventListener<ListView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							State state, Mode direction) {
						if (direction.equals(Mode.PULL_FROM_START)) {
							// 下拉
							if (!state.equals(State.PULL_TO_REFRESH)) {
								if (state.equals(State.RELEASE_TO_REFRESH)) {
								} else if (state.equals(State.REFRESHING)) {
									Log.d(LOG_TAG, "正在刷新 == " + direction);
								} else if (state.equals(State.RESET)) {
								}
							}
						}
					}
				});

	}

	/**
	 * page and limit go into the query as given, and both callers pass "1" and "-1". refreshView
	 * is null for loads started from onResume.
	 */
	private void loadData(String page, String limit,
			final PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> propertys = new HashMap<String, String>();

		propertys.put("page", page);
		propertys.put("limit", limit);
		// Without a network HttpAsyncUtils sends nothing and calls nothing back, so a pull ends here.
		if (refreshView != null && !NetUtils.isConnected(ac)) {
			refreshView.onRefreshComplete();
		}
		HttpAsyncUtils.get(true, ac, "postman/bill", propertys,
				new OnHttpListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							String jsonb = responseInfo.result.toString();
							L.d(LOG_TAG, "onSuccess:" + jsonb);
							JSONObject jsonObject = new JSONObject(jsonb);
							String state = jsonObject.getString("state");
							// Any other state leaves the list as it was and shows nothing; the
							// finally block still ends the refresh.
							if (state != null && state.equals("0")) {
								JSONArray bills = jsonObject
										.getJSONArray("bill");
								// The anonymous TypeToken subclass carries the generic List<Wbill>
								// type, which List.class alone would lose.
								wbills = new Gson()
										.fromJson(
												bills.toString(),
												new TypeToken<List<Wbill>>() {
												}.getType());
								// An empty array only shows a message, so the previous adapter and
								// its rows stay on screen.
								if (wbills == null || wbills.size() <= 0) {
									Ts.showShort(ac, "没有最新数据");
								} else {
									fmptMainListAdapter = new FmptMainListAdapter(
											ac, wbills);
									mListView
											.setAdapter(fmptMainListAdapter);
								}
							}
						} catch (Exception e) {
							L.e(LOG_TAG, e.getLocalizedMessage(), e);

							// The exception's toString is appended to the message.
							Ts.showShort(ac, "明细同步异常：" + e);
						} finally {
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
						if (refreshView != null) {
							refreshView.onRefreshComplete();
						}
					}

				});
	}

	/**
	 * Keeps the list it is given, not a copy; getView inflates a new row on each call without
	 * reusing convertView.
	 */
	class FmptMainListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public FmptMainListAdapter(Context context, List<Wbill> wbills) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.items = wbills;
		}

		public class ViewHolder {

		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The position serves as the id, so ids change when a reload reorders bills.
			return position;
		}

		private List<Wbill> items = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.d(LOG_TAG, "position == " + position);
			try {
				// With a null root, the layout params on the row's root element are not applied.
				convertView = mInflater.inflate(R.layout.bill_item, null);

				TextView bill_item_date = (TextView) convertView
						.findViewById(R.id.bill_item_date);
				TextView bill_content = (TextView) convertView
						.findViewById(R.id.bill_content);
				TextView bill_accoumt = (TextView) convertView
						.findViewById(R.id.amount);
				Wbill wbill = items.get(position);
				bill_item_date
						.setText(wbill.getCreateAt() == null ? "未知" : wbill
								.getCreateAt());
				bill_content.setText(wbill.getRemark());
				// prefix the amount with a sign depending on the bill type
				String type = wbill.getType();
				String amount = wbill.getAmount();
				if (type.equals("1")) {
					amount = "+" + wbill.getAmount();
				} else if (type.equals("2")) {
					amount = "+" + wbill.getAmount();
				} else if (type.equals("3") || type.equals("8")) {
					amount = "-" + wbill.getAmount();
				} else if (type.equals("4")) {
					amount = "+" + wbill.getAmount();
				} else if (type.equals("5")) {
					amount = "+" + wbill.getAmount();
				}else if (type.equals("6")) {
                    amount = "+" + wbill.getAmount();
                }else if (type.equals("7")) {
					amount = "-" + wbill.getAmount();
				}
				bill_accoumt.setText(amount);
			} catch (Exception e) {
				// The partly filled row is still returned, so one bad bill doesn't stop the rest
				// of the list.
				Log.e(LOG_TAG, e.getLocalizedMessage(), e);
			}

			return convertView;
		}
	}
}
