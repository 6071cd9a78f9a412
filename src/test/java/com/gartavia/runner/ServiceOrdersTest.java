/*
 * Exercises the service worker's order list and order detail screens against the test server.
 * setUp signs in worker 2 and puts order 301 into state 3, owned by that worker; tests then change
 * order states on the server under its lock, call TestApp.freshGets, and rebuild or resume a
 * screen to see the change. openDetail builds a detail screen and waits until its first field is
 * filled. Dialogs are found and pressed by the text they show, and state changes reach the detail
 * as the app's order-state broadcast built by change.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.gartavia.runner.utils.FmptConstant;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The service worker's orders, their detail by state, cancelling, and state-change broadcasts. */
@RunWith(RunnerTestRunner.class)
public class ServiceOrdersTest {

	/**
	 * Set by openDetail each time, so assertions read the most recently opened order.
	 */
	private FWOrderDetailsTraceActivity detail;

	@Before
	public void setUp() throws Exception {
		signIn("13800000002");
		freshGets();
		set("301", 3); // grabbed by worker 2, waiting for the customer's confirmation
		synchronized (server()) {
			// The owner is added after the state; the cancel tests later check the server removes
			// it or remove it themselves.
			server().business().get("301").addProperty("postmanId", "2");
		}
	}

	/**
	 * Server data is changed only under the server's lock, like every other read or write of it in
	 * these tests.
	 */
	private static void set(String id, int state) {
		synchronized (server()) {
			server().business().get(id).addProperty("state", state);
		}
	}

	private void openDetail(String id) throws Exception {
		freshGets();
		Intent i = new Intent(app(), FWOrderDetailsTraceActivity.class).putExtra("ordernew_id", id);
		detail = Robolectric.buildActivity(FWOrderDetailsTraceActivity.class, i).setup().get();
		// fwlb_1 is filled from the order reply, so a non-empty value means the detail has loaded.
		idleUntil(() -> !text(detail, R.id.fwlb_1).isEmpty());
	}

	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so each call sees only starts since the last
		// one, and null means nothing started.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void bothTabsListTheWorkerSOrdersAndARowOpensItsDetail() throws Exception {
		ActivityController<FWOrderListActivity> list = Robolectric.buildActivity(FWOrderListActivity.class).setup();
		FWOrderListActivity screen = list.get();
		assertEquals("全部", text(screen, R.id.tab1));
		assertEquals("确认中", text(screen, R.id.tab2));
		PullToRefreshListView all = screen.findViewById(R.id.order_task_lstv);
		PullToRefreshListView waiting = screen.findViewById(R.id.order_task_lstv_ok);
		// The all tab lists three orders; rows are found by their order time, since their position
		// is not asserted.
		idleUntil(() -> rows(all).size() == 3);
		assertEquals("已完成", text(row(all, R.id.createAt_v, "下单时间：2016-05-15 09:00:00"), R.id.sm_tstv));
		assertEquals("已取消", text(row(all, R.id.createAt_v, "下单时间：2016-05-25 13:20:00"), R.id.sm_tstv));

		screen.findViewById(R.id.tab2).performClick();
		// tab2 shows its indicator and loads separately, holding only order 301 in state 3.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_c_2).getVisibility());
		idleUntil(() -> rows(waiting).size() == 1);
		View row = row(waiting, R.id.createAt_v, "下单时间：2016-06-01 08:30:00");
		assertEquals("待确认", text(row, R.id.sm_tstv));
		tap(waiting, row);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// A row tap starts the detail with the order id as the ordernew_id extra.
		assertEquals("301", next.getStringExtra("ordernew_id"));

		detail = Robolectric.buildActivity(FWOrderDetailsTraceActivity.class, next).setup().get();
		idleUntil(() -> !text(detail, R.id.gb_tstv).isEmpty());
		assertEquals("抢单成功\n请致电客户，详细咨询问题及报价", text(detail, R.id.gb_tstv));
		assertEquals("日常保洁", text(detail, R.id.fwlb_2));
		assertEquals("金水区花园路12号院3单元502", text(detail, R.id.ffdz));
		assertEquals("￥80元", text(detail, R.id.pay));
		// In state 3 the worker can still cancel.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.to_cancel).getVisibility());

		set("301", 4); // confirmed meanwhile: back on the list, tab 2 no longer holds it
		freshGets();
		// Pausing and resuming the list makes it reload; with state 4 served, tab2 no longer holds
		// 301.
		list.pause().resume();
		idleUntil(() -> rows(waiting).isEmpty());
	}

	@Test
	public void onlyAPullLetGoPastItsPointReloadsATab() {
		FWOrderListActivity screen = Robolectric.buildActivity(FWOrderListActivity.class).setup().get();
		PullToRefreshListView all = screen.findViewById(R.id.order_task_lstv);
		PullToRefreshListView waiting = screen.findViewById(R.id.order_task_lstv_ok);
		idleUntil(() -> rows(all).size() == 3);
		for (PullToRefreshListView l : new PullToRefreshListView[] {all, waiting}) {
			if (l == waiting) screen.findViewById(R.id.tab2).performClick();
			idleUntil(() -> !showing("加载中..."));
			// A pull that goes far and comes back near its start before release ends short of its
			// point, so no loading dialog appears.
			pull(l, 100, 150, 152, 1100, 110, 110); // back before letting go
			assertFalse(showing("加载中..."));
			// The default pull is released past its point and shows the loading dialog at once.
			pull(l);
			assertTrue(showing("加载中..."));
			// Waiting for both the refresh flag and the dialog to clear keeps the next pass from
			// seeing this pass's dialog.
			idleUntil(() -> !l.isRefreshing() && !showing("加载中..."));
		}
	}

	@Test
	public void theDetailFollowsTheOrderState() throws Exception {
		openDetail("301");
		detail.findViewById(R.id.to_x).performClick();
		// The call button dials the customer through a tel: URI.
		assertEquals("tel:13900000001", shadowOf(detail).getNextStartedActivity().getDataString());

		set("302", 4);
		openDetail("302");
		assertTrue(text(detail, R.id.gb_tstv).startsWith("恭喜您\n对方邀请您进行上门服务"));
		// Once the customer has invited the worker, cancelling is no longer offered.
		assertEquals(View.GONE, detail.findViewById(R.id.to_cancel).getVisibility());

		openDetail("303");
		assertEquals("恭喜您\n已经完成此次订单，本次收益160元", text(detail, R.id.gb_tstv));
		detail.findViewById(R.id.zt_btnv).performClick();
		// For a finished order the button goes to the main screen and closes the detail.
		assertEquals(MainActivity.class.getName(), started(detail));
		assertTrue(detail.isFinishing());

		set("302", 2);
		openDetail("302");
		// In state 2 the call button goes to the main screen as well.
		assertEquals("对不起\n客户已经重新匹配服务商点击按钮转听单页面", text(detail, R.id.gb_tstv));
		detail.findViewById(R.id.to_x).performClick();
		assertEquals(MainActivity.class.getName(), started(detail));
	}

	private void cancelWith(String reason) {
		detail.findViewById(R.id.to_cancel).performClick();
		// The reason dialog is the latest dialog; its text is set and tv_exit submits it.
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.dialog_editv)).setText(reason);
		ask.findViewById(R.id.tv_exit).performClick();
	}

	@Test
	public void cancellingWithAReasonHandsTheOrderBack() throws Exception {
		openDetail("301");
		cancelWith("");
		// An empty reason is refused on the device before any request.
		assertEquals("请输入取消订单原因", ShadowToast.getTextOfLatestToast());
		cancelWith("客户不在家");
		idleUntil(() -> showing("提交取消订单成功~"));
		synchronized (server()) {
			JsonObject b = server().business().get("301");
			// On success the server sets state 2, drops the owner and stores the reason.
			assertEquals(2, b.get("state").getAsInt());
			assertFalse(b.has("postmanId"));
			assertEquals("客户不在家", b.get("cancelReason").getAsString());
		}
		press("完成");
		// The move to the main screen comes after a delay, so the looper is run on 1000 ms before
		// checking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(MainActivity.class.getName(), started(detail));
	}

	@Test
	public void aCancelTheServerRefusesShowsItsReasonAndNoSuccess() throws Exception {
		openDetail("301");
		synchronized (server()) {
			// Without an owner the server refuses the cancel; its message shows as a toast and no
			// success dialog appears.
			server().business().get("301").remove("postmanId");
		}
		cancelWith("客户不在家");
		idleUntil(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(showing("提交取消订单成功~"));
	}

	@Test
	public void aStateChangeReloadsTheOrderOrSendsTheWorkerBack() throws Exception {
		openDetail("301");
		// A broadcast for another order must be ignored by this detail.
		app().sendBroadcast(change("302", 7, true)); // another order's
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(showing("对不起，对方已取消此订单"));
		set("301", 4);
		freshGets();
		// With the ISFW flag false the detail does not reload, so the headline still shows the
		// grabbed state though the server says 4; the same change with the flag true reloads it.
		app().sendBroadcast(change("301", 4, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(detail, R.id.gb_tstv).startsWith("抢单成功"));
		app().sendBroadcast(change("301", 4, true));
		idleUntil(() -> text(detail, R.id.gb_tstv).startsWith("恭喜您\n对方邀请您"));

		// States -11 and 7 open dialogs instead of reloading; after 7 the finish button waits, so
		// nothing starts until 800 ms pass.
		app().sendBroadcast(change("301", -11, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(showing("对不起，用户已重新匹配服务商"));
		app().sendBroadcast(change("301", 7, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(showing("对不起，对方已取消此订单"));
		press("完成");
		assertNull(started(detail));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(MainActivity.class.getName(), started(detail));
	}

	private static Intent change(String id, int state, boolean isFw) {
		// Carries the order id, the new state and the ISFW flag under the app's own extra keys.
		return new Intent(FmptConstant.FMPT_ORDERSTATE_CHANGE_ACTION).putExtra(FmptConstant.ORDERNEW_ID, id)
				.putExtra(FmptConstant.ORDERNEW_STATE, state).putExtra(FmptConstant.ISFW, isFw);
	}

	/** Whether the latest dialog is up and shows this text. */
	private static boolean showing(String word) {
		Dialog d = ShadowDialog.getLatestDialog();
		// isShowing is checked because the latest dialog may already be dismissed.
		return d != null && d.isShowing() && find(d.getWindow().getDecorView(), word) != null;
	}

	private static void press(String word) {
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word).performClick();
	}

	private static View find(View v, String word) {
		// Depth-first search for the first TextView whose text equals the word; buttons match too,
		// being TextViews.
		if (v instanceof TextView && word.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View t = find(((ViewGroup) v).getChildAt(i), word);
			if (t != null) return t;
		}
		return null;
	}
}
