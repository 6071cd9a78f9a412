/*
 * Shows one order from the "order" extra and hands the caller's "flag" extra back as the activity
 * result. onCreate inflates the layout, injects the views, sets the result, then fills the views
 * from the Order2; an exception while reading the order is only logged. stateText turns state
 * codes into labels and is shared with BatchOrdersDetailActivity.
 */
package com.gartavia.runner;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.GetOrderDetailList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.utils.L;

/** 单个订单详情：显示列表传来的订单（extra "order"），返回 extra "flag" 作为结果码。 */
public class OrderDetailsTraceActivity extends IActivity {
	private static final String TAG = "OrderDetailsTraceActivity";

	@ViewInject(R.id.odt_type)
	private TextView typeV = null;
	@ViewInject(R.id.odt_state)
	private TextView stateV = null;
	@ViewInject(R.id.odt_start)
	private TextView startV = null;
	@ViewInject(R.id.odt_end)
	private TextView endV = null;
	@ViewInject(R.id.odt_shipping)
	private TextView shippingV = null;
	@ViewInject(R.id.odt_tip)
	private TextView tipV = null;
	@ViewInject(R.id.odt_mileage)
	private TextView mileageV = null;
	@ViewInject(R.id.odt_remark)
	private TextView remarkV = null;

	@OnClick({R.id.title_back})
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details_trace);
		ViewUtils.inject(this);
		// Nothing here changes the order, so the caller gets back the code it passed in.
		setResult(getIntent().getIntExtra("flag", RESULT_CANCELED));
		// The result is already set before this block, so even if it throws partway, the caller
		// still gets the flag back.
		try {
			GetOrderDetailList.Order2 order = (GetOrderDetailList.Order2) getIntent().getSerializableExtra("order");
			String type = order.getType();
			// Type codes "1" to "3" are replaced by their labels; any other code reaches the view
			// unchanged.
			if (type.equals("1")) {
				type = "帮我送";
			} else if (type.equals("2")) {
				type = "帮我买";
			} else if (type.equals("3")) {
				type = "帮我取";
			}
			typeV.setText(type);
			stateV.setText(stateText(order.getState()));
			startV.setText(order.getStart() + order.getStartAddr2());
			endV.setText(order.getEnd() + order.getEndAddr2());
			shippingV.setText(order.getShipping() + "元");
			tipV.setText(order.getTip() + "元");
			// A single order's mileage is labelled as approximate, while the batch screen shows a
			// total.
			mileageV.setText("大约" + order.getMileage() + "公里");
			remarkV.setText(order.getRemark());
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/** 1:已下单 2:已支付 3:已接单 4:已取货 5:已完成 6:待取消 7:已取消; others shown as sent. */
	static String stateText(String state) {
		// A switch on a String calls hashCode on it, so a null state throws NullPointerException;
		// both callers run inside try blocks that log it.
		switch (state) {
		case "1": return "已下单";
		case "2": return "已支付";
		case "3": return "已接单";
		case "4": return "已取货";
		case "5": return "已完成";
		case "6": return "待取消";
		case "7": return "已取消";
		default: return state;
		}
	}
}
