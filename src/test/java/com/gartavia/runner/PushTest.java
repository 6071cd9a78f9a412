/*
 * Feeds pass-through messages into the chat manager as a push would, and checks what the app does
 * with them. While MainActivity is resumed, an order push opens a popup with the order's details
 * and speaks a summary. Main's grab and refuse buttons then act on the test server's data. While
 * Main is paused or absent, pushes become notifications whose content intents open the matching
 * screen. Helpers are static so other tests reuse them; Main is started and closed through
 * MainActivityTest.
 */
package com.gartavia.runner;

import static com.gartavia.runner.MainActivityTest.idle;
import static com.gartavia.runner.MainActivityTest.startMain;
import static com.gartavia.runner.MainActivityTest.text;
import static com.gartavia.runner.TestApp.app;
import static com.gartavia.runner.TestApp.idleUntil;
import static com.gartavia.runner.TestApp.server;
import static com.gartavia.runner.TestApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.gartavia.runner.db.FmptDBService;
import com.gartavia.runner.jsonbean.GetOrderDetail;
import com.gartavia.runner.jsonbean.GetOrderDetailList;
import com.gartavia.runner.testing.RunnerTestRunner;
import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechSynthesizer;

/** Order pushes: the popup while Main shows, notifications while it does not. */
@RunWith(RunnerTestRunner.class)
public class PushTest {


	@After
	public void tearDown() throws Exception {
		// Main's controller lives statically in MainActivityTest and is null when a test never
		// started Main. The activity is kept so its button can still be read after closing.
		MainActivity a = MainActivityTest.main == null ? null : MainActivityTest.main.get();
		MainActivityTest.closeMain();
		// Idling past one countdown tick would let a still-running countdown rewrite the button
		// text.
		idleFor(1100); // a tick of the popup's countdown
		if (a != null) {
			assertFalse(text(a, R.id.m_td_btn).endsWith("抢单")); // the countdown stopped with Main
		}
	}

	/** A pass-through message as Easemob hands it in; the id goes as an int, the rest as strings. */
	static void push(String action, int id, String... attrs) {
		// A CMD message whose body carries the action name, sent from "admin".
		EMMessage m = new EMMessage(EMMessage.Type.CMD, "admin", new CmdMessageBody(action));
		m.setAttribute("id", id);
		for (int i = 0; i < attrs.length; i += 2) {
			m.setAttribute(attrs[i], attrs[i + 1]);
		}
		// Delivers the event straight to the chat manager's listeners, with no network involved.
		EMChatManager.getInstance().deliverEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewCMDMessage, m));
	}

	static PopupWindow popup() {
		// The latest popup the shadow application has seen may already be dismissed, so callers
		// check isShowing.
		return shadowOf(app()).getLatestPopupWindow();
	}

	static PopupWindow awaitPopup() {
		idleUntil(() -> popup() != null && popup().isShowing());
		// The extra idle lets work posted after the popup appeared run before its fields are read.
		idle();
		return popup();
	}

	static String in(PopupWindow p, int id) {
		return ((TextView) p.getContentView().findViewById(id)).getText().toString();
	}

	static JsonObject stored(java.util.Map<String, JsonObject> m, String id) {
		synchronized (server()) {
			// Copied under the server lock, so the assertions read a snapshot the server cannot
			// change underneath them.
			return m.get(id).deepCopy();
		}
	}

	static String startedClass(MainActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static Notification awaitNotification() {
		// Exactly one notification is expected; these tests expect each later push to replace it,
		// not add another.
		idleUntil(() -> notifications().size() == 1);
		return notifications().get(0);
	}

	static void assertNotification(Notification n, String title, String text, String sub, Class<?> opens) {
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// String.valueOf keeps a missing sub text from throwing; it then compares as "null".
		assertEquals(sub, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
		// The Intent saved inside the PendingIntent names the screen a tap on the notification
		// opens.
		assertEquals(opens.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Main as the user leaves it (home key): paused, so pushes become notifications. */
	static MainActivity leaveMain() throws Exception {
		MainActivity a = startMain();
		// Pausing and stopping without destroying keeps Main alive, so restart().resume() can
		// bring it back.
		MainActivityTest.main.pause().stop();
		return a;
	}

	/** Runs the main looper a while, for things that must not happen. */
	static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Unlike idleUntil, this always runs the full time, so something that must not appear has
		// had its chance to.
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
	}

	// ---- Main shown

	@Test
	public void newOrderOpensThePopupAndGrabbingGivesItToThePostman() throws Exception {
		signIn("13800000001");
		MainActivity a = startMain();
		push("ordernew", 101);
		PopupWindow p = awaitPopup();
		assertEquals("金水区花园路88号", in(p, R.id.start));
		assertEquals("二七区大学路12号", in(p, R.id.end));
		assertEquals("8元，", in(p, R.id.shipping));
		assertEquals("大约3.2公里", in(p, R.id.mileage));
		String said = SpeechSynthesizer.getLastText();
		// Only the prefix is compared, because the spoken text ends with a distance from the
		// current position.
		assertTrue(said, said.startsWith("请注意，有新的订单:帮我送,跑腿费用为：8元 ,从金水区到二七区大约3.2公里,距您"));
		assertTrue(text(a, R.id.m_td_btn).contains("抢单"));

		a.findViewById(R.id.m_td_btn).performClick();
		idleUntil(() -> !popup().isShowing());
		// A successful grab leaves the stored order with state "3" and postman "1".
		assertEquals("3", stored(server().orders(), "101").get("state").getAsString());
		assertEquals("1", stored(server().orders(), "101").get("postmanId").getAsString());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailsTraceActivity.class.getName(), next.getComponent().getClassName());
		GetOrderDetailList.Order2 order = (GetOrderDetailList.Order2) next.getSerializableExtra("order");
		assertEquals("花园路88号", order.getStartAddr2());
		assertEquals("3", order.getState());
	}

	@Test
	public void serviceOrderOpensThePopupAndGrabbingOpensItsTrace() throws Exception {
		signIn("13800000002");
		MainActivity a = startMain();
		push("businessnew", 301);
		PopupWindow p = awaitPopup();
		assertEquals("家政服务", in(p, R.id.fwlb_1));
		assertEquals("日常保洁", in(p, R.id.fwlb_2));
		assertEquals("金水区花园路12号院3单元502", in(p, R.id.ffdz));
		String said = SpeechSynthesizer.getLastText();
		assertTrue(said, said.startsWith("请注意，有新的服务:服务费用为：80元 ,地址金水区花园路12号院3单元502,距您"));

		a.findViewById(R.id.m_td_btn).performClick();
		idleUntil(() -> !popup().isShowing());
		JsonObject b = stored(server().business(), "301");
		// Service items keep state as a number, while orders keep it as a string.
		assertEquals(3, b.get("state").getAsInt());
		assertEquals("2", b.get("postmanId").getAsString());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FWOrderDetailsTraceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("301", next.getStringExtra("ordernew_id"));
	}

	@Test
	public void batchOpensThePopupAndGrabbingOpensTheOrderList() throws Exception {
		signIn("13800000001");
		MainActivity a = startMain();
		push("batchnew", 201);
		PopupWindow p = awaitPopup();
		assertEquals("批量单", in(p, R.id.type));
		assertEquals("金水区国贸中心A座", in(p, R.id.start));
		assertEquals("总里程:9.6公里", in(p, R.id.mileage));
		String said = SpeechSynthesizer.getLastText();
		assertTrue(said, said.startsWith("请注意，有新的订单:批量单：共3单,总里程为9.6公里,距您"));

		a.findViewById(R.id.m_td_btn).performClick();
		idleUntil(() -> !popup().isShowing());
		JsonObject b = stored(server().batches(), "201");
		assertEquals("1", b.get("postmanId").getAsString());
		// Grabbing a batch also assigns each of its orders; the third one is checked.
		assertEquals("1", b.getAsJsonArray("orders").get(2).getAsJsonObject().get("postmanId").getAsString());
		assertEquals(OrderListActivity.class.getName(), startedClass(a));
	}

	@Test
	public void refusedOrderIsHiddenAndNotShownAgain() throws Exception {
		signIn("13800000001");
		MainActivity a = startMain();
		push("ordernew", 101);
		awaitPopup();
		a.findViewById(R.id.m_sg_btn).performClick();
		idleUntil(() -> !popup().isShowing());
		assertEquals("此单屏蔽成功", ShadowToast.getTextOfLatestToast());
		synchronized (server()) {
			// The refusal is stored on the server under the order id.
			assertEquals("101", server().refusals().get(0).get("id").getAsString());
		}

		push("ordernew", 101);
		idleFor(1500);
		assertFalse(popup().isShowing());
		// Pushing the refused id again shows nothing and leaves no local record of it.
		assertFalse(new FmptDBService(app()).checkOrderID("101"));
		assertEquals("开始接单", text(a, R.id.m_td_btn)); // off duty again: the refused order's countdown has stopped

		push("ordernew", 102);
		PopupWindow p = awaitPopup();
		idleFor(4000); // one countdown of six seconds, not two at once
		assertTrue(p.isShowing());
	}

	@Test
	public void pushWhileThePopupShowsIsQueued() throws Exception {
		signIn("13800000001");
		startMain();
		push("ordernew", 101);
		PopupWindow p = awaitPopup();
		push("ordernew", 102);
		idle();
		// The second order is recorded locally at once, but the popup keeps showing the first.
		assertTrue(new FmptDBService(app()).checkOrderID("102"));
		assertEquals(p, popup());
		assertEquals("金水区花园路88号", in(p, R.id.start));
	}

	@Test
	public void grabOfAnOrderAlreadyTakenShowsTheServersWord() throws Exception {
		signIn("13800000001");
		MainActivity a = startMain();
		push("ordernew", 101);
		awaitPopup();
		synchronized (server()) {
			// Another postman takes the order on the server after the popup opened, so this grab
			// must fail.
			server().orders().get("101").addProperty("state", "3");
			server().orders().get("101").addProperty("postmanId", "2");
		}
		a.findViewById(R.id.m_td_btn).performClick();
		idleUntil(() -> "手慢了，订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", stored(server().orders(), "101").get("postmanId").getAsString());
		assertNull(startedClass(a));
		MainActivityTest.closeMain();
		// Main is closed and the toast history reset before the second user, so the next wait only
		// sees a new toast.
		ShadowToast.reset();

		signIn("13800000002");
		MainActivity fw = startMain();
		push("businessnew", 301);
		awaitPopup();
		synchronized (server()) {
			server().business().get("301").addProperty("state", 3);
			server().business().get("301").addProperty("postmanId", "9");
		}
		fw.findViewById(R.id.m_td_btn).performClick();
		idleUntil(() -> "手慢了，订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(startedClass(fw));
	}

	@Test
	public void grabTakesTheShownItemWhenASecondArrivesMeanwhile() throws Exception {
		Object[][] cases = { { "13800000001", "ordernew", 101, 102, R.id.start, "金水区花园路88号" },
				{ "13800000001", "batchnew", 201, 202, R.id.type, "批量单" },
				{ "13800000002", "businessnew", 301, 302, R.id.fwlb_2, "日常保洁" } };
		for (Object[] c : cases) {
			signIn((String) c[0]);
			MainActivity a = startMain();
			push((String) c[1], (Integer) c[2]);
			push((String) c[1], (Integer) c[3]);
			PopupWindow p = awaitPopup();
			idleFor(1000); // the other item's details arrive while the popup shows
			// Which item the popup shows depends on which detail arrived first, so the expected id
			// is read from the popup itself.
			String shown = "" + (c[5].equals(in(p, (Integer) c[4])) ? c[2] : c[3]);
			a.findViewById(R.id.m_td_btn).performClick();
			idleUntil(() -> !popup().isShowing());
			// The store is picked by the first id: 101 means orders, 201 batches, otherwise
			// service items.
			java.util.Map<String, JsonObject> m = c[2].equals(101) ? server().orders()
					: c[2].equals(201) ? server().batches() : server().business();
			// Only the item the popup showed must have gained a postmanId.
			assertTrue(c[1] + " " + shown, stored(m, shown).has("postmanId"));
			MainActivityTest.closeMain();
		}
	}

	// ---- Main not shown

	@Test
	public void pushBeforeAnyScreenIsNotifiedAndEachNotificationOpensItsOrder() throws Exception {
		signIn("13800000001");
		push("ordernew", 101);
		// With no screen created yet, the push still becomes a notification that opens Main.
		assertNotification(awaitNotification(), "飞毛新单通知", "帮我送:跑腿费8元，小费2元", "备注：文件一份", MainActivity.class);
		Robolectric.buildActivity(LoginActivity.class).setup().destroy();
		MainActivity a = leaveMain(); // shows order 101, then goes to the background
		push("ordernew", 102);
		// A second order while Main is in the background replaces the notification; the wait is on
		// the new remark.
		idleUntil(() -> "备注：买水果".equals(String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_SUB_TEXT))));
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		// The content intent now carries order 102, not the 101 that Main already showed.
		assertEquals("102", ((GetOrderDetail.Order) open.getSerializableExtra("order")).getId());
		assertTrue(((IApplication) app()).exit());
		assertTrue(a.isFinishing());
	}

	@Test
	public void newOrderWhileAwayIsNotifiedAndShownOnReturn() throws Exception {
		signIn("13800000001");
		leaveMain();
		push("ordernew", 101);
		assertNotification(awaitNotification(), "飞毛新单通知", "帮我送:跑腿费8元，小费2元", "备注：文件一份", MainActivity.class);

		// Returning to Main brings the notified order back as a popup.
		MainActivityTest.main.restart().resume();
		PopupWindow p = awaitPopup();
		assertEquals("金水区花园路88号", in(p, R.id.start));
	}

	@Test
	public void serviceOrderWhileAwayIsNotifiedAndShownOnReturn() throws Exception {
		signIn("13800000002");
		leaveMain();
		push("businessnew", 302);
		assertNotification(awaitNotification(), "飞毛服务新单通知", "维修服务空调维修;费用96元", "备注：不制冷", MainActivity.class);

		MainActivityTest.main.restart().resume();
		PopupWindow p = awaitPopup();
		assertEquals("空调维修", in(p, R.id.fwlb_2));
	}

	@Test
	public void batchWhileAwayIsNotified() throws Exception {
		signIn("13800000001");
		leaveMain();
		push("batchnew", 202);
		assertNotification(awaitNotification(), "飞毛新单通知", "顺风单:总里程:12.3公里", "备注：顺路两单", MainActivity.class);

		MainActivityTest.main.restart().resume();
		assertEquals("顺风单", in(awaitPopup(), R.id.type));
		MainActivityTest.main.pause().stop();
		push("batchnew", 201);
		// A later batch push while away replaces the notification, whose text then starts with the
		// batch type.
		idleUntil(() -> notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("批量单"));
	}

	@Test
	public void eachNoticePushPostsItsNotification() throws Exception {
		signIn("13800000001");
		leaveMain();
		// Each case holds the action, extra attribute pairs, expected text, sub text and opened
		// screen. Service actions add the state carried by their broadcast.
		Object[][] cases = {
				{ "postmanpass", new String[0], "恭喜您已通过审核通知", "", MainActivity.class },
				{ "postmanunpass", new String[0], "您未通过审核通知", "", MainActivity.class },
				{ "ordercancel", new String[0], "取消订单通知", "您已经抢到的订单被取消了~", OrderListActivity.class },
				{ "postmanlucre", new String[] { "lucre", "12.5" }, "收益到账通知", "您的账户收到12.5元~", BalanceActivity.class },
				{ "systemnotify", new String[] { "title", "停运通知", "content", "今晚暂停接单" }, "停运通知", "今晚暂停接单",
						NoticeCenterActivity.class },
				{ "notify", new String[] { "title", "补贴到账", "content", "请查收" }, "补贴到账", "请查收",
						NoticeCenterActivity.class },
				{ "businessconfirm", new String[0], "服务确认通知", "", FWOrderDetailsTraceActivity.class, 4 },
				{ "businesschange", new String[0], "对不起，用户已重新匹配服务商", "", FWOrderDetailsTraceActivity.class, -11 },
				{ "businessfinish", new String[0], "服务完成", "", FWOrderDetailsTraceActivity.class, 5 },
				{ "businesscancel", new String[0], "服务取消", "", FWOrderDetailsTraceActivity.class, 7 } };
		for (Object[] c : cases) {
			String action = (String) c[0];
			push(action, 303, (String[]) c[1]);
			Notification n = notifications().get(0);
			// Every push must leave a single notification, so each case replaces the previous one.
			assertEquals(action, 1, notifications().size());
			assertNotification(n, "飞毛跑腿通知", (String) c[2], (String) c[3], (Class<?>) c[4]);
			if (c.length > 5) {
				// Service actions also pass the id to the trace screen and broadcast the new state
				// with isFw set.
				assertEquals(action, "303", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ordernew_id"));
				List<Intent> sent = shadowOf(app()).getBroadcastIntents();
				Intent b = sent.get(sent.size() - 1);
				assertEquals(action, "fmpt_orderstate_change_action", b.getAction());
				assertEquals(action, "303", b.getStringExtra("ordernew_id"));
				assertEquals(action, c[5], b.getIntExtra("ordernew_state", 0));
				assertTrue(action, b.getBooleanExtra("isFw", false));
			}
		}
		push("businessconfirm", 302);
		// A later push for another id replaces the id in the content intent instead of keeping
		// 303.
		assertEquals("302", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("ordernew_id"));
	}

	@Test
	public void knownIdsAreDroppedAndAPendingOrderQueuesTheNext() throws Exception {
		signIn("13800000001");
		leaveMain();
		FmptDBService db = new FmptDBService(app());
		// Ids already in the local table are dropped on arrival, so none of the three pushes below
		// posts anything.
		db.insertOrUpDateUserOrder("102", "0");
		db.insertOrUpDateUserOrder("202", "0");
		db.insertOrUpDateUserOrder("302", "0");
		push("ordernew", 102);
		push("batchnew", 202);
		push("businessnew", 302);
		idleFor(1500);
		assertTrue(notifications().isEmpty());

		push("ordernew", 101);
		awaitNotification();
		push("ordernew", 103);
		// While 101 is pending, 103 is recorded locally at once, but the notification still shows
		// 101's text after waiting.
		assertTrue(db.checkOrderID("103"));
		idleFor(1500);
		assertEquals("帮我送:跑腿费8元，小费2元",
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
