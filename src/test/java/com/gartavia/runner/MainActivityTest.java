/*
 * Tests the courier's main hub: how the profile reload shows the verification state, starting and
 * stopping work, its banner timer, and the jump to orders already in hand. startMain opens the hub
 * as the login screen does and waits until the reload has rewritten the stored profile. Tests set
 * server fields with setServer beforehand and read them back with serverState. The one open hub is
 * kept in main, so tearDown or a loop through cases can close it before the next opens.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.app;
import static com.gartavia.runner.TestApp.idleUntil;
import static com.gartavia.runner.TestApp.server;
import static com.gartavia.runner.TestApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.testing.RunnerTestRunner;
import com.iflytek.cloud.SpeechSynthesizer;
import com.x.utils.SPUtils;

/** The work hub: profile reload, verification banner, start/stop work. */
@RunWith(RunnerTestRunner.class)
public class MainActivityTest {

	/**
	 * Static so the static helpers and tearDown share it; null when no hub is open.
	 */
	static ActivityController<MainActivity> main;


	@After
	public void tearDown() {
		closeMain();
	}

	static void closeMain() {
		if (main != null) {
			// Closing destroys the hub, and clearing main makes a second call do nothing.
			main.close();
			main = null;
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String serverState(String id) {
		synchronized (server()) {
			return server().postmen().get(id).get("state").getAsString();
		}
	}

	static void setServer(String id, String key, String value) {
		synchronized (server()) {
			server().postmen().get(id).addProperty(key, value);
		}
	}

	static String stored(String key) {
		try {
			// JSON errors, a missing key among them, become AssertionError, so callers and lambdas
			// need no checked exceptions.
			return new JSONObject(SPUtils.get(app(), "user_info")).getString(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Main as LoginActivity opens it, with a location fix; waits until its profile reload is stored. */
	static MainActivity startMain() throws Exception {
		// The location service starts first so the hub has a fix.
		Robolectric.buildService(BaiduLBSService.class).create().startCommand(0, 1);
		idle();
		JSONObject user = new JSONObject(SPUtils.get(app(), "user_info"));
		SPUtils.put(app(), "user_info", user.put("todayOrders", "-1").toString()); // stored copy older than the server's
		main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("fromlogin", 1))
				.setup();
		// The -1 marker goes away only when the reload stores the server's profile, so its change
		// means the reload is done.
		idleUntil(() -> !"-1".equals(stored("todayOrders")));
		return main.get();
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int shown(MainActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void approvedPostmanStartsAndStopsWork() throws Exception {
		signIn("13800000003");
		setServer("3", "state", "2"); // approved since the profile was stored
		MainActivity a = startMain();
		assertEquals(View.GONE, shown(a, R.id.main_auth_v));
		assertEquals("开始接单", text(a, R.id.m_td_btn));
		assertEquals(View.GONE, shown(a, R.id.m_sg_btn));

		a.findViewById(R.id.m_td_btn).performClick();
		idleUntil(() -> "听单中".equals(text(a, R.id.m_td_btn)));
		idle();
		// Starting work moves the server state from 2 to 3.
		assertEquals("3", serverState("3"));
		assertEquals(View.VISIBLE, shown(a, R.id.m_sg_btn));
		assertEquals("收工", text(a, R.id.m_sg_btn));
		assertEquals(View.VISIBLE, shown(a, R.id.m_lst));
		assertEquals("开工成功，可以接单了。", SpeechSynthesizer.getLastText());
		assertEquals("3", a.postmanInfo.getState()); // what a closing popup goes by
		assertEquals("3", stored("state")); // what the next resume redraws from

		a.findViewById(R.id.m_sg_btn).performClick();
		idleUntil(() -> "开始接单".equals(text(a, R.id.m_td_btn)));
		idle();
		// Stopping moves it back from 3 to 2.
		assertEquals("2", serverState("3"));
		assertEquals(View.GONE, shown(a, R.id.m_sg_btn));
		assertEquals(View.GONE, shown(a, R.id.m_lst));
		assertEquals("收工成功，可以休息了。", SpeechSynthesizer.getLastText());
		assertEquals("2", a.postmanInfo.getState());
		assertEquals("2", stored("state"));
	}

	@Test
	public void reloadShowsEachVerificationStateAndWorkingState() throws Exception {
		String[][] cases = { { "0", "只有通过身份验证，才能正常抢单~" }, { "1", "认证申请正在审核中..." },
				{ "-1", "您被解聘,不能再次申请" }, { "-2", "您的账号已注销 " } };
		// Each case signs in again and closes its hub, so every reload starts fresh.
		for (String[] c : cases) {
			signIn("13800000001");
			setServer("1", "state", c[0]);
			MainActivity a = startMain();
			assertEquals(c[0], View.VISIBLE, shown(a, R.id.main_auth_v));
			assertEquals(c[0], c[1], text(a, R.id.auth_sm));
			// Only state 0 offers the verify button; the other states show the banner text alone.
			assertEquals(c[0], c[0].equals("0") ? View.VISIBLE : View.GONE, shown(a, R.id.to_auth));
			assertEquals(c[0], "开始接单", text(a, R.id.m_td_btn));
			assertEquals(c[0], View.GONE, shown(a, R.id.m_sg_btn));
			closeMain();
		}
		signIn("13800000001");
		setServer("1", "state", "3"); // still at work from an earlier run
		MainActivity a = startMain();
		assertEquals(View.GONE, shown(a, R.id.main_auth_v));
		assertEquals("听单中", text(a, R.id.m_td_btn));
		assertEquals("收工", text(a, R.id.m_sg_btn));
		assertEquals(View.VISIBLE, shown(a, R.id.m_lst));
		assertTrue(a.findViewById(R.id.m_td_btn).getTop() >= a.findViewById(R.id.m_explain).getBottom()); // not over the line
	}

	@Test
	public void theBannerTimerOfAStoppedHubEnds() throws Exception {
		signIn("13800000003");
		startMain();
		// Counts the executor threads already alive, the first hub's timer among them.
		long before = timerThreads();
		main.pause().stop().restart().resume().pause().stop().restart().resume(); // restart() starts it too
		idleUntil(() -> timerThreads() <= before); // one banner timer, not one more per return
	}

	private static long timerThreads() {
		// Threads named pool- come from Executors' default thread factory, which names them
		// pool-N-thread-M.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
	}

	@Test
	public void unverifiedPostmanCannotStartWork() throws Exception {
		// Postman 3's server state is 0 here, as the unchanged check below shows.
		signIn("13800000003");
		MainActivity a = startMain();
		assertEquals(View.VISIBLE, shown(a, R.id.to_auth));
		a.findViewById(R.id.m_td_btn).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("失败:跑客未认证", ShadowToast.getTextOfLatestToast());
		// The refusal leaves the server state at 0.
		assertEquals("0", serverState("3"));
		assertEquals("开始接单", text(a, R.id.m_td_btn));
		assertEquals(View.GONE, shown(a, R.id.m_sg_btn));
	}

	@Test
	public void reloadWithOrdersInHandOpensTheirList() throws Exception {
		signIn("13800000001");
		synchronized (server()) {
			server().orders().get("101").addProperty("state", "3");
			// Order 101 is held by postman 1 in state 3, so the reload finds an order in hand.
			server().orders().get("101").addProperty("postmanId", "1");
		}
		MainActivity a = startMain();
		assertEquals(OrderListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		closeMain();

		signIn("13800000002");
		synchronized (server()) {
			// The business record gets its state as the number 3, not a string.
			server().business().get("301").addProperty("state", 3);
			server().business().get("301").addProperty("postmanId", "2");
		}
		a = startMain();
		assertEquals(FWOrderListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Only one list is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
