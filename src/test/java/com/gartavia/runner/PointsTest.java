/*
 * Tests the points screen and the month statistics screen against the test server. The points
 * screen gets its total as a String extra. Its test waits until the history list has an adapter
 * and the total label reaches that value. The month screen is built, a month is picked in its
 * spinner, and the test waits for the summary text to name the expected order count. add() writes
 * extra orders or refusals into the server before a screen is built.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Points (list, rules, total) and the month statistics with their deductions. */
@RunWith(RunnerTestRunner.class)
public class PointsTest {

	private static String text(Activity ac, int id) {
		return ((TextView) ac.findViewById(id)).getText().toString();
	}

	private static String rowText(ListView lv, int row, int id) {
		ListAdapter a = lv.getAdapter();
		// These lists have no header, so the adapter's row index is the data row.
		return ((TextView) a.getView(row, null, lv).findViewById(id)).getText().toString();
	}

	private static RunnerPointActivity points(String point) {
		Intent i = new Intent(app(), RunnerPointActivity.class).putExtra("point", point);
		return Robolectric.buildActivity(RunnerPointActivity.class, i).setup().get();
	}

	@Test
	public void pointsCountUpToTheTotalAndListTheHistory() throws Exception {
		signIn("13800000001");
		RunnerPointActivity ac = points("120");
		ListView history = (ListView) ac.findViewById(R.id.activity_runner_point_listview_detail);
		// The total counts up to its value, so the wait is on the final "120", not on the first
		// change.
		idleUntil(() -> history.getAdapter() != null && text(ac, R.id.activity_runner_point_tv_point).equals("120"));
		assertEquals(3, history.getAdapter().getCount());
		assertEquals("推荐跑男", rowText(history, 0, R.id.point_list_tv_remark));
		assertEquals("20", rowText(history, 0, R.id.point_list_tv_points));
		assertEquals("2016-05-12 14:30:00", rowText(history, 2, R.id.point_list_tv_creattime));

		// The rule tab swaps the visible list: rules shown, history hidden.
		ac.findViewById(R.id.activity_runner_point_tv_rule).performClick();
		ListView rules = (ListView) ac.findViewById(R.id.activity_runner_point_listview_rule);
		assertEquals(View.VISIBLE, rules.getVisibility());
		assertEquals(View.GONE, history.getVisibility());
		assertEquals("意见反馈并采纳", rowText(rules, 2, R.id.point_rule_tv_remark));
		assertEquals("+300", rowText(rules, 2, R.id.point_rule_tv_points));
	}

	@Test
	public void emptyHistoryShowsTheEmptyViewOnEitherTab() throws Exception {
		// This user has no point history, so the empty view stands in for the list.
		signIn("13800000003");
		RunnerPointActivity ac = points("0");
		ListView history = (ListView) ac.findViewById(R.id.activity_runner_point_listview_detail);
		View empty = ac.findViewById(R.id.activity_runner_point_relative_view);
		idleUntil(() -> history.getAdapter() != null);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, history.getVisibility());
		assertEquals("0", text(ac, R.id.activity_runner_point_tv_point));

		// The empty view belongs to the history tab only: hidden on the rule tab, shown again on
		// returning to history.
		ac.findViewById(R.id.activity_runner_point_tv_rule).performClick();
		assertEquals(View.GONE, empty.getVisibility());
		ac.findViewById(R.id.activity_runner_point_tv_detail).performClick();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, history.getVisibility());
	}

	private static void add(String list, String createAt, String... kv) {
		JsonObject o = new JsonObject();
		o.addProperty("postmanId", "1");
		o.addProperty("createAt", createAt);
		// kv is read as name and value pairs, so an odd length throws on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
		synchronized (server()) {
			// Orders are keyed by their id, so an "orders" entry needs an "id" pair. Anything else
			// is appended to the refusals list.
			if (list.equals("orders")) server().orders().put(o.get("id").getAsString(), o);
			else server().refusals().add(o);
		}
	}

	private static MonthStatisticsActivity month(int position, String orders) {
		MonthStatisticsActivity ac = Robolectric.buildActivity(MonthStatisticsActivity.class).setup().get();
		((Spinner) ac.findViewById(R.id.activity_month_statistics_spinner_view)).setSelection(position);
		// Waiting on the order count in the summary makes sure the chosen month's figures have
		// arrived, not the spinner's initial month.
		idleUntil(() -> text(ac, R.id.activity_month_statistics_tv_totaldescribe).startsWith("本月共完成订单" + orders + "单"));
		return ac;
	}

	@Test
	public void monthFiguresAndDeductions() throws Exception {
		signIn("13800000001");
		// The refusals are added before the screen is built, so they count in its first load.
		add("refusals", "2016-05-03 10:00:00", "id", "101");
		add("refusals", "2016-05-04 10:00:00", "id", "102");
		MonthStatisticsActivity ac = month(4, "4");
		assertEquals("本月共完成订单4单\n总里程14.7公里", text(ac, R.id.activity_month_statistics_tv_totaldescribe));
		assertEquals("2单", text(ac, R.id.activity_month_statics_tv_donnotorders));
		assertEquals("扣除20元", text(ac, R.id.activity_month_statics_tv_donnotmoney));
		assertEquals("1单", text(ac, R.id.activity_month_statics_tv_cancelordrs));
		assertEquals("扣除100元", text(ac, R.id.activity_month_statics_tv_cancemoney));
		assertEquals("1单", text(ac, R.id.activity_month_statics_tv_takeoutorders));
		assertEquals("扣除2元", text(ac, R.id.activity_month_statics_tv_takeoutmoney));
		assertEquals("补助50.00元", text(ac, R.id.activity_month_statics_tv_buzhumoney));
	}

	@Test
	public void decemberRunsToTheNewYear() throws Exception {
		signIn("13800000001");
		// One order an hour before the new year and one after it. December must count only the
		// first, 1 order and 3.0 km, and not spill into January.
		add("orders", "2016-12-31 23:00:00", "id", "901", "state", "5", "type", "1", "mileage", "3.0");
		add("orders", "2017-01-01 08:00:00", "id", "902", "state", "5", "type", "1", "mileage", "5.0");
		MonthStatisticsActivity dec = month(11, "1");
		assertEquals("本月共完成订单1单\n总里程3.0公里", text(dec, R.id.activity_month_statistics_tv_totaldescribe));
	}
}
