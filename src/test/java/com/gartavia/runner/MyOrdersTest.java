/*
 * Checks the order list screen's two tabs, in progress and completed, against the test server's
 * data. grabbed() rewrites stored orders on the server before open() builds OrderListActivity, and
 * open() blocks until both lists have loaded. Rows are found by a text field and tapped with
 * helpers shared from GrabHallTest. The Intent each tap starts is fed into a newly built detail
 * activity whose fields are then read. Before each test, setUp signs the first courier in and
 * calls freshGets.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.freshGets;
import static com.gartavia.runner.GrabHallTest.pull;
import static com.gartavia.runner.GrabHallTest.row;
import static com.gartavia.runner.GrabHallTest.rows;
import static com.gartavia.runner.GrabHallTest.tap;
import static com.gartavia.runner.GrabHallTest.text;
import static com.gartavia.runner.TestApp.app;
import static com.gartavia.runner.TestApp.idleUntil;
import static com.gartavia.runner.TestApp.server;
import static com.gartavia.runner.TestApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.x.utils.SPUtils;

/** My orders, in progress and completed, each row opening its detail screen. */
@RunWith(RunnerTestRunner.class)
public class MyOrdersTest {

	/**
	 * Set by open(); the tests read both lists through these fields, and nextStarted reads the
	 * screen's started intents.
	 */
	private OrderListActivity screen;
	private PullToRefreshListView running, done;

	@Before
	public void setUp() throws Exception {
		signIn("13800000001");
		freshGets();
	}

	/** Gives order 101 and batch 201 to courier 1 as a grab does. */
	private void grabbed() {
		// Locking the server object, as the other tests do, keeps its replies from seeing
		// half-made edits.
		synchronized (server()) {
			take(server().orders().get("101"));
			JsonObject b = server().batches().get("201");
			take(b);
			// Every order inside the batch is taken too, so the whole batch carries the same state
			// and postman as after a real grab.
			for (JsonElement e : b.getAsJsonArray("orders")) take(e.getAsJsonObject());
		}
	}

	private static void take(JsonObject o) {
		o.addProperty("state", "3");
		o.addProperty("postmanId", "1");
	}

	private void open(int runningRows) {
		screen = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		running = screen.findViewById(R.id.order_task_lstv);
		done = screen.findViewById(R.id.order_task_lstv_ok);
		// Completed always holds four rows in the test data. The in-progress count depends on
		// grabbed(): 2 after it, 0 without it.
		idleUntil(() -> rows(running).size() == runningRows && rows(done).size() == 4);
	}

	@Test
	public void bothTabsListTheCourierSOrdersAndRowsOpenTheirDetail() {
		grabbed();
		open(2);
		View single = row(running, R.id.start, "金水区花园路88号");
		// The list's state label ends with a space, while the detail screen shows the same word
		// without it.
		assertEquals("已接单 ", text(single, R.id.state));
		tap(running, single);
		IntentForResult r = shadowOf(screen).getNextStartedActivityForResult();
		// A single order opens its detail for a result with request code 1. Batch rows are read
		// with nextStarted from the plain started list instead.
		assertEquals(1, r.requestCode);
		OrderDetailsTraceActivity detail = Robolectric.buildActivity(OrderDetailsTraceActivity.class, r.intent).setup().get();
		assertEquals("帮我送", text(detail, R.id.odt_type));
		assertEquals("已接单", text(detail, R.id.odt_state));
		assertEquals("二七区大学路12号", text(detail, R.id.odt_end));
		assertEquals("大约3.2公里", text(detail, R.id.odt_mileage));
		assertEquals("返回", text(detail, R.id.title_back)); // the title bar every screen has

		tap(running, row(running, R.id.dingdanlist_piliangdan_item_tv_receiptAdress, "金水区国贸中心A座"));
		BatchOrdersDetailActivity batch = Robolectric.buildActivity(BatchOrdersDetailActivity.class,
				nextStarted(BatchOrdersDetailActivity.class)).setup().get();
		assertEquals("批量单", text(batch, R.id.bod_type));
		assertEquals("3个订单", text(batch, R.id.bod_count));
		assertEquals("共9.6公里", text(batch, R.id.bod_mileage));
		assertEquals("返回", text(batch, R.id.title_back));

		screen.findViewById(R.id.tab2).performClick();
		// tab_c_2 becoming visible shows the switch to the completed tab took effect before its
		// rows are tapped.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_c_2).getVisibility());
		tap(done, row(done, R.id.orderid, "SN2016051201"));
		detail = Robolectric.buildActivity(OrderDetailsTraceActivity.class, nextStarted(OrderDetailsTraceActivity.class)).setup().get();
		assertEquals("已完成", text(detail, R.id.odt_state));
		assertEquals("金水区文化路30号", text(detail, R.id.odt_end));
		tap(done, row(done, R.id.dingdanlist_piliangdan_item_tv_receiptAdress, "金水区丰产路1号"));
		batch = Robolectric.buildActivity(BatchOrdersDetailActivity.class, nextStarted(BatchOrdersDetailActivity.class)).setup().get();
		assertEquals("2个订单", text(batch, R.id.bod_count));
	}

	@Test
	public void completedRowsShowRatingAndStateAndTheDetailHandsBackItsFlag() {
		grabbed();
		open(2);
		View rated = row(done, R.id.orderid, "SN2016051201");
		assertEquals("☆☆☆☆☆", text(rated, R.id.evaluation));
		assertEquals("已完成 ", text(rated, R.id.state));
		View cancelled = row(done, R.id.orderid, "SN2016052201");
		assertEquals("未评价", text(cancelled, R.id.evaluation));
		assertEquals("已取消 ", text(cancelled, R.id.state));
		View ratedBatch = row(done, R.id.dingdanlist_piliangdan_item_tv_receiptAdress, "金水区丰产路1号");
		assertEquals("已评价", text(ratedBatch, R.id.evaluation));

		tap(running, row(running, R.id.start, "金水区花园路88号"));
		Intent i = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The list passes flag 1 to the detail screen. Pressing the back title then returns that
		// same 1 as the result code.
		assertEquals(1, i.getIntExtra("flag", 0));
		OrderDetailsTraceActivity detail = Robolectric.buildActivity(OrderDetailsTraceActivity.class, i).setup().get();
		detail.findViewById(R.id.title_back).performClick();
		assertEquals(1, shadowOf(detail).getResultCode());
	}

	@Test
	public void aFullTimeRunnerSeesNoFees() throws Exception {
		JSONObject me = new JSONObject(SPUtils.get(app(), "user_info"));
		// Profession "1" goes into the stored user record before the screen is built, so the rows
		// are drawn with it.
		SPUtils.put(app(), "user_info", me.put("profession", "1").toString());
		grabbed();
		open(2);
		View single = row(running, R.id.start, "金水区花园路88号");
		assertEquals(View.GONE, single.findViewById(R.id.shipping).getVisibility());
		assertEquals(View.GONE, single.findViewById(R.id.tip).getVisibility());
	}

	@Test
	public void nothingInProgressSaysSo() {
		open(0);
		// With nothing grabbed the in-progress list stays empty, and the screen says so with a
		// toast.
		idleUntil(() -> "没有最新数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void onlyAPullLetGoPastItsPointReloads() throws Exception {
		// Server data changes only after the first load, so any rows that appear later must come
		// from a reload.
		open(0);
		grabbed();
		freshGets();
		// This pull comes back before release. The sleep and idle give a wrongly started reload
		// time to land before the count of 0 is checked.
		pull(running, 100, 150, 152, 1100, 110, 110); // back before letting go
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, rows(running).size());
		pull(running);
		// A plain pull released past the point reloads; the list must then show both grabbed rows
		// and stop refreshing.
		idleUntil(() -> rows(running).size() == 2 && !running.isRefreshing());
	}

	private Intent nextStarted(Class<?> c) {
		Intent i = shadowOf(screen).getNextStartedActivity();
		// Fails at once with both class names if the tap started some other screen.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}
}
