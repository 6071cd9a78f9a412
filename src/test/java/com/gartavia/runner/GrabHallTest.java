/*
 * Drives the grab hall list. The hall loads open single and batch orders near the courier's
 * location fix, and a row's button grabs or deletes. setUp signs in postman 1 and starts the
 * location service until it has a fix. openHall builds the hall and waits for a set number of data
 * rows; the static helpers lay the list out, find rows by a text view's content and replay touch
 * drags. Tests change server orders under the server's lock and call freshGets before the load
 * that must see the change.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.freshGets;
import static com.gartavia.runner.TestApp.idleUntil;
import static com.gartavia.runner.TestApp.server;
import static com.gartavia.runner.TestApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.gartavia.runner.db.FmptDBService;
import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.testing.RunnerTestRunner;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The grab hall lists open orders near the fix; grab and delete act on a row. */
@RunWith(RunnerTestRunner.class)
public class GrabHallTest {

	/**
	 * Text views holding a single row's and a batch row's start address; rows are found by
	 * matching them.
	 */
	private static final int START = R.id.start, BATCH_START = R.id.dingdanlist_piliangdan_item_tv_receiptAdress;
	private XOrderListActivity hall;
	private PullToRefreshListView list;

	@Before
	public void setUp() throws Exception {
		signIn("13800000001");
		freshGets();
		Robolectric.buildService(BaiduLBSService.class).create().startCommand(0, 1);
		// Waits for a fix, because the hall looks for orders near it.
		idleUntil(() -> BaiduLBSService.getmLoation() != null);
	}

	private ActivityController<XOrderListActivity> openHall(int rows) {
		ActivityController<XOrderListActivity> c = Robolectric.buildActivity(XOrderListActivity.class).setup();
		hall = c.get();
		list = hall.findViewById(R.id.qd_lstv);
		// Waits for exactly this many laid-out data rows, so a load that adds or drops rows keeps
		// waiting.
		idleUntil(() -> rows(list).size() == rows);
		return c;
	}

	private Intent grab(int id, String place) {
		row(list, id, place).findViewById(R.id.to_operate).performClick();
		// peek leaves the start queued so the next line can take it.
		idleUntil(() -> shadowOf(hall).peekNextStartedActivity() != null);
		return shadowOf(hall).getNextStartedActivity();
	}

	private static void takenBy(String who, String... orders) {
		synchronized (server()) {
			// Giving orders a postmanId means the hall no longer lists them as open.
			for (String id : orders) server().orders().get(id).addProperty("postmanId", who);
		}
	}

	@Test
	public void grabbingOpensTheTraceOrMyOrdersAndTheOrderBecomesTheCourierS() {
		openHall(5);
		View row = row(list, START, "中原区建设路20号超市");
		assertEquals("帮我买：", text(row, R.id.type));
		Intent next = grab(START, "中原区建设路20号超市");
		assertEquals(OrderDetailsTraceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
		synchronized (server()) {
			assertEquals("1", server().orders().get("102").get("postmanId").getAsString());
			// The server now holds order 102 for postman 1 in state 3.
			assertEquals("3", server().orders().get("102").get("state").getAsString());
		}
		// The grabbed row leaves at once: 5 rows become 4.
		assertEquals(4, rows(list).size());
		assertNull(rowOrNull(list, START, "中原区建设路20号超市"));
		OrderDetailsTraceActivity trace = Robolectric.buildActivity(OrderDetailsTraceActivity.class, next).setup().get();
		assertEquals("已接单", text(trace, R.id.odt_state));
		assertEquals("中原区建设路20号超市", text(trace, R.id.odt_start));

		// The batch row shows its order count; batch 202 holds two orders.
		assertTrue(text(row(list, BATCH_START, "中原区郑州西站"), R.id.dingdanlist_piliangdan_item_tv_orderscount)
				.startsWith("2个订单     距您"));
		next = grab(BATCH_START, "中原区郑州西站");
		assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
		synchronized (server()) {
			for (JsonElement e : server().batches().get("202").getAsJsonArray("orders")) {
				assertEquals("1", e.getAsJsonObject().get("postmanId").getAsString());
			}
		}
		// The batch leaves as one row: 4 become 3.
		assertEquals(3, rows(list).size());
	}

	/** Only open orders (state "2") are listed and their button grabs; a row's tag 2 makes it 删除. */
	@Test
	public void deleteRemovesTheRowAndTheQueuedCopyOnly() {
		openHall(5);
		FmptDBService db = new FmptDBService(hall);
		// Queues order 103 in the local database so the test can see delete remove that copy.
		db.insertOrUpDateUserOrder("103", "0");
		View button = row(list, START, "管城区紫荆山路3号").findViewById(R.id.to_operate);
		// Tag 2 switches the button's click to delete.
		button.setTag(2);
		button.performClick();
		assertNull(rowOrNull(list, START, "管城区紫荆山路3号"));
		assertEquals(4, rows(list).size());
		assertFalse(db.checkOrderID("103"));
		assertNull(shadowOf(hall).getNextStartedActivity());
	}

	@Test
	public void mileageIsCutToOneDecimal() {
		synchronized (server()) {
			// 12.379 must show as 12.3: the value is cut, where rounding would give 12.4.
			server().orders().get("101").addProperty("mileage", "12.379");
		}
		openHall(5);
		assertTrue(text(row(list, START, "金水区花园路88号"), R.id.mileage).startsWith("大约12.3公里    距您"));
	}

	@Test
	public void aRefusedGrabKeepsTheRowAndOpensNothing() {
		openHall(5);
		// Postman 9 takes order 101 after the hall loaded, so the grab is refused.
		takenBy("9", "101");
		row(list, START, "金水区花园路88号").findViewById(R.id.to_operate).performClick();
		idleUntil(() -> "手慢了，订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server()) {
			// Postman 1 goes back to unverified state 0, so the next grab fails on that.
			server().postmen().get("1").addProperty("state", "0");
		}
		row(list, START, "管城区紫荆山路3号").findViewById(R.id.to_operate).performClick();
		idleUntil(() -> "失败:跑客未认证".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, rows(list).size());
		assertNull(shadowOf(hall).getNextStartedActivity());
		synchronized (server()) {
			assertFalse(server().orders().get("103").has("postmanId"));
		}
	}

	@Test
	public void comingBackOrPullingReloadsWithoutStackingAndAnEmptyHallSaysSo() throws Exception {
		ActivityController<XOrderListActivity> c = openHall(5);
		takenBy("9", "101");
		freshGets();
		// A full stop and restart reloads the hall on return.
		c.pause().stop().restart().start().resume();
		// 4 rows, not 5 plus 4, because the reload replaces rows rather than adding to them.
		idleUntil(() -> rows(list).size() == 4);
		assertNull(rowOrNull(list, START, "金水区花园路88号"));
		takenBy("9", "102");
		freshGets();
		pull(list, 100, 150, 152, 1100, 110, 110); // back before letting go
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no request, so no progress dialog
		pull(list, 100, 150, 152, 1100, 110, 1100, 1100); // past the release point twice, let go once
		idleUntil(() -> rows(list).size() == 3 && !list.isRefreshing());
		Thread.sleep(300);
		// Waits and runs the looper again so a second, late reload would show up as stacked rows.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, rows(list).size());
		assertNull(rowOrNull(list, START, "中原区建设路20号超市"));

		takenBy("9", "103");
		synchronized (server()) {
			server().batches().values().forEach(b -> b.addProperty("postmanId", "9"));
		}
		freshGets();
		// With nothing open, the hall holds zero rows and toasts.
		openHall(0);
		idleUntil(() -> "没有最新数据   下拉刷新试试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rowsLeftByAReloadThatBringsNothingStillWork() throws Exception {
		ActivityController<XOrderListActivity> c = openHall(5);
		takenBy("9", "101", "102", "103");
		synchronized (server()) {
			server().batches().values().forEach(b -> b.addProperty("postmanId", "9"));
		}
		freshGets();
		c.pause().resume();
		// The reload finds nothing, yet the rows already shown stay.
		idleUntil(() -> "没有最新数据   下拉刷新试试".equals(ShadowToast.getTextOfLatestToast()));
		View button = row(list, START, "管城区紫荆山路3号").findViewById(R.id.to_operate);
		button.setTag(2);
		button.performClick();
		// Deleting a row left from the earlier load still works: 5 become 4.
		assertEquals(4, rows(list).size());

		BDLocation fix = BaiduLBSService.mLocation;
		BaiduLBSService.mLocation = null; // no fix yet
		try {
			c.pause().resume();
			pull(list);
			// With no fix, a pull ends without leaving the list refreshing.
			assertFalse(list.isRefreshing());
		} finally {
			// The fix is put back even when an assertion fails.
			BaiduLBSService.mLocation = fix;
		}
	}

	// ---- helpers for this package's list tests

	/** The data rows of a pull-to-refresh list, laid out tall enough to hold them all. */
	static List<View> rows(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// A 20000-pixel height makes the ListView create views for every row, not only those that
		// fit a screen.
		lv.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 20000);
		List<View> rows = new ArrayList<>();
		// Children between the header and footer views are the data rows.
		for (int i = lv.getHeaderViewsCount(); i < lv.getChildCount() - lv.getFooterViewsCount(); i++) rows.add(lv.getChildAt(i));
		return rows;
	}

	static View rowOrNull(PullToRefreshListView ptr, int id, String text) {
		for (View r : rows(ptr)) {
			TextView t = r.findViewById(id);
			// Rows without a view of that id are skipped, and the text must match exactly.
			if (t != null && text.equals(t.getText().toString())) return r;
		}
		return null;
	}

	static View row(PullToRefreshListView ptr, int id, String text) {
		View r = rowOrNull(ptr, id, text);
		if (r == null) throw new AssertionError("no row with " + text);
		return r;
	}

	/** Taps a data row as the list reports it (its position counts the header). */
	static void tap(PullToRefreshListView ptr, View row) {
		ListView lv = ptr.getRefreshableView();
		// The position includes the header count, as performItemClick expects.
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
	}

	/** Drags the list down through the finger's ys (by default past its release point once) and lets go. */
	static void pull(PullToRefreshListView ptr, float... ys) {
		// Laid out at 720x1200 so the drag distance is measured against a known height.
		ptr.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1200, MeasureSpec.EXACTLY));
		ptr.layout(0, 0, 720, 1200);
		long t = SystemClock.uptimeMillis();
		// Default path: down at 100, moves to 150, 152 and 1100, then up at 1100.
		if (ys.length == 0) ys = new float[] {100, 150, 152, 1100, 1100};
		for (int i = 0; i < ys.length; i++) {
			// The first y is the down and the last the up, with moves between; a single y sends
			// only a down.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, ys[i], 0));
		}
	}

	static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
