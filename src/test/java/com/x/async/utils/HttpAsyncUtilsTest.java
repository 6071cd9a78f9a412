/*
 * Sends requests through HttpAsyncUtils.get and post to the in-process server from
 * TestApp.server(), and uses idleUntil to wait for a Reply body or for a side effect such as a
 * started activity or a cleared preference. The cookie and user_info preferences and postman 1 on
 * the server carry over from one request to the next, so each test first resets the server or
 * signs in. Refusals never reach the listener, so the tests that expect one check preferences,
 * toasts and the server instead.
 */
package com.x.async.utils;

import static com.gartavia.runner.TestApp.app;
import static com.gartavia.runner.TestApp.idleUntil;
import static com.gartavia.runner.TestApp.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.gartavia.runner.LoginActivity;
import com.gartavia.runner.SetActivity;
import com.gartavia.runner.TestApp;
import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.testing.RunnerTestRunner;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.x.utils.SPUtils;

/** The app's one HTTP path: session cookie, the not-logged-in reply, offline. */
@RunWith(RunnerTestRunner.class)
public class HttpAsyncUtilsTest {

	/** Keeps the last successful reply body. */
	static class Reply implements HttpAsyncUtils.OnHttpListener {
		/**
		 * Volatile because another thread may write it while the idleUntil condition reads it;
		 * null means no success was delivered.
		 */
		volatile String body;

		@Override
		public void onSuccess(ResponseInfo<Object> responseInfo) {
			body = responseInfo.result.toString();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onStart() {
		}
	}

	/**
	 * Pairs up the varargs: map("page", "1", "limit", "10") gives {page=1, limit=10}; an odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Holds the server's monitor while reading; "3" follows a successful setup, and "2" follows
	 * the refused ones.
	 */
	private static String postmanState() {
		synchronized (server()) {
			return server().postmen().get("1").get("state").getAsString();
		}
	}

	@Test
	public void sessionCookieIsSavedAndSentBack() throws Exception {
		server().reset();
		Reply code = new Reply(), login = new Reply(), setup = new Reply();
		// The code request must complete before login, because the login body reads the issued
		// code back from the server with lastCode.
		HttpAsyncUtils.get(false, app(), "code", map("phone", "13800000001", "type", "0"), code);
		idleUntil(() -> code.body != null);
		HttpAsyncUtils.post(false, app(), "login", "{\"loginInfo\":{\"phone\":\"13800000001\",\"smsCode\":\""
				+ server().lastCode("13800000001") + "\"}}", login);
		idleUntil(() -> login.body != null);
		assertTrue(SPUtils.get(app(), "cookie").startsWith("RUNNERSID="));

		// The setup post sends no credentials itself, so its state 0 and postman 1 turning "3"
		// show that the saved cookie went back.
		HttpAsyncUtils.post(false, app(), "postman/setup", "{\"work\":\"1\"}", setup);
		idleUntil(() -> setup.body != null);
		assertEquals(0, new JSONObject(setup.body).getInt("state"));
		assertEquals("3", postmanState());
	}

	@Test
	public void notLoggedInReplyClearsUserAndOpensLogin() throws Exception {
		TestApp.signIn("13800000001");
		// Overwrites the cookie so the next request carries a session the server rejects as not
		// logged in.
		SPUtils.put(app(), "cookie", "RUNNERSID=gone");
		Activity screen = Robolectric.buildActivity(SetActivity.class).setup().get();
		Reply get = new Reply(), post = new Reply();
		HttpAsyncUtils.get(false, screen, "postman/bill", map("page", "1", "limit", "10"), get);
		// Waits on a started activity, since the listener never hears of the refusal.
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("", SPUtils.get(app(), "user_info"));
		assertEquals("失败:未登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		SPUtils.put(app(), "user_info", "{\"id\":\"1\"}");
		HttpAsyncUtils.post(false, screen, "postman/setup", "{\"work\":\"1\"}", post);
		// The first login intent was taken off the queue above, so this wait needs a new one.
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("", SPUtils.get(app(), "user_info"));
		assertNull(get.body);
		assertNull(post.body);
		assertEquals("2", postmanState());

		// Takes the screen's second login intent off the queue, so the one read from the
		// application below is the service's.
		shadowOf(screen).getNextStartedActivity();
		SPUtils.put(app(), "user_info", "{\"id\":\"1\"}"); // the location service's upload, from outside any screen
		BaiduLBSService.mLocation = null;
		Robolectric.buildService(BaiduLBSService.class).create().startCommand(0, 1);
		idleUntil(() -> "".equals(SPUtils.get(app(), "user_info")));
		Intent login = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void twoRequestsAtOnceCloseBothDialogs() throws Exception {
		TestApp.signIn("13800000001");
		Activity screen = Robolectric.buildActivity(SetActivity.class).setup().get();
		Reply a = new Reply(), b = new Reply();
		HttpAsyncUtils.get(true, screen, "code", map("phone", "13800000001", "type", "0"), a);
		HttpAsyncUtils.post(true, screen, "postman/setup", "{\"work\":\"1\"}", b);
		idleUntil(() -> a.body != null && b.body != null);
		// getShownDialogs lists every dialog shown so far; if none was shown, the loop checks
		// nothing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void offlineSendsNothing() throws Exception {
		TestApp.signIn("13800000001");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity screen = Robolectric.buildActivity(SetActivity.class).setup().get();
		Reply get = new Reply(), post = new Reply();
		HttpAsyncUtils.post(true, screen, "postman/setup", "{\"work\":\"1\"}", post);
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
		HttpAsyncUtils.get(false, screen, "code", map("phone", "13800000009", "type", "0"), get);
		// Gives any request that did go out time to land before the asserts below.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// One toast in all: the second call, made with false, added none.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("2", postmanState());
		// The phone number is used nowhere else, so a null code proves the code request never
		// reached the server.
		assertNull(server().lastCode("13800000009"));
		assertNull(post.body);
		assertNull(get.body);
	}
}
