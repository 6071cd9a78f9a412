/*
 * Shows one batch or ride-along order that arrives as a serialized Order2 in the "order" extra.
 * onCreate inflates the layout, lets xUtils fill the annotated TextView fields, then copies the
 * order's values into them. The state label comes from OrderDetailsTraceActivity.stateText, so
 * both detail screens word states the same way. Any exception while reading the order is only
 * logged, and the views not yet filled keep their layout text.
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

/** 批量单/顺风单详情：显示列表传来的订单（extra "order"）。 */
public class BatchOrdersDetailActivity extends IActivity {
	private static final String TAG = "BatchOrdersDetailActivity";

	@ViewInject(R.id.bod_type)
	private TextView typeV = null;
	@ViewInject(R.id.bod_state)
	private TextView stateV = null;
	@ViewInject(R.id.bod_start)
	private TextView startV = null;
	@ViewInject(R.id.bod_end)
	private TextView endV = null;
	@ViewInject(R.id.bod_count)
	private TextView countV = null;
	@ViewInject(R.id.bod_mileage)
	private TextView mileageV = null;
	@ViewInject(R.id.bod_remark)
	private TextView remarkV = null;

	@OnClick({R.id.title_back})
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_orders_detail);
		// Must run after setContentView, because the @ViewInject fields are looked up in the
		// inflated layout; called earlier, they would stay null.
		ViewUtils.inject(this);
		try {
			GetOrderDetailList.Order2 order = (GetOrderDetailList.Order2) getIntent().getSerializableExtra("order");
			// Only batch "1" picks the batch label; every other value picks the ride-along label.
			typeV.setText(order.getBatch().equals("1") ? "批量单" : "顺风单");
			stateV.setText(OrderDetailsTraceActivity.stateText(order.getState()));
			startV.setText(order.getStart() + order.getStartAddr2());
			endV.setText(order.getEnd() + order.getEndAddr2());
			countV.setText(order.getBatchCnt() + "个订单");
			mileageV.setText("共" + order.getBatchMileage() + "公里");
			remarkV.setText(order.getRemark());
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}
}
