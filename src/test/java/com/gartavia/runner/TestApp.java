/*
 * Shared helpers for Robolectric tests that run against the local server held by RunnerTestRunner.
 * signIn resets that server and clears the xUtils GET cache. It then requests an SMS code, logs in
 * over plain HttpURLConnection and stores the returned postman and cookie with SPUtils, so screens
 * built afterwards act for that user. idleUntil drives the main looper while reading the xUtils
 * thread pool through reflection, until every submitted request has completed and a condition
 * holds. settle, called by the runner after each test, waits for that pool and for any thread
 * running app or library frames to finish, and fails after 15 seconds.
 */
package com.gartavia.runner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.os.Looper;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.SPUtils;

import runner.server.RunnerServer;

/** What the tests share: the server, waiting on the main looper, a signed-in user. */
public final class TestApp {

	private TestApp() {
	}

	/**
	 * Returns the single instance created in RunnerTestRunner's static block; tests hold its lock
	 * while they read its data.
	 */
	public static RunnerServer server() {
		return RunnerTestRunner.SERVER;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until the condition holds and every request sent is answered and its
	 * callback run (replies arrive from worker threads).
	 */
	public static void idleUntil(BooleanSupplier condition) {
		// Ten-second deadline; a condition that never holds fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The pool is checked before idling, so every reply counted as done has already been
			// posted and is run by idle. It is checked again afterwards, so a new request sent by
			// a callback during idle keeps the loop going.
			boolean answered = answered();
			shadowOf(Looper.getMainLooper()).idle();
			if (answered && answered() && condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting on the main looper");
			}
			// A 20 ms sleep between rounds lets worker threads make progress.
			pause();
		}
	}

	/** Whether the xUtils pool has run every request sent, so that each reply is posted to the main looper. */
	private static boolean answered() {
		try {
			// Reads the private static POOL of HttpUtils. A task still queued or running counts in
			// getTaskCount but not in getCompletedTaskCount: with 3 submitted and 2 done, 3 != 2
			// gives false.
			Field f = HttpUtils.class.getDeclaredField("POOL");
			f.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(null);
			return pool.getCompletedTaskCount() == pool.getTaskCount();
		} catch (ReflectiveOperationException e) {
			// A reflection failure becomes an AssertionError, so the test fails rather than
			// carrying on unchecked.
			throw new AssertionError(e);
		}
	}

	/**
	 * Run by the runner after each test and its @After methods: waits until the test's requests are
	 * answered and no thread runs the app's code (countdowns, image loads, timer tasks), so that
	 * nothing of it posts to the main looper of a later test. The replies are not run.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 15000;
		// The loop ends only when the pool is drained and busy finds no thread. t is read again
		// each round, so the failure message names the thread still busy and its first app frame,
		// or says "a request" when only the pool is pending.
		for (Thread t = busy(); !answered() || t != null; t = busy()) {
			if (System.currentTimeMillis() > end) {
				fail("still running after the test: " + (t == null ? "a request" : t.getName() + " at " + appFrame(t.getStackTrace())));
			}
			pause();
		}
	}

	/**
	 * Returns the first thread, other than the caller, whose stack holds an app frame. The map's
	 * iteration order is not fixed, so which thread is named can vary between runs.
	 */
	private static Thread busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() != Thread.currentThread() && appFrame(e.getValue()) != null) {
				return e.getKey();
			}
		}
		return null;
	}

	/** The first frame of the app, its helpers, the HTTP stand-in or an image load, or null. */
	private static StackTraceElement appFrame(StackTraceElement[] stack) {
		// Scans from the top of the stack, so the innermost matching call is the frame returned.
		for (StackTraceElement f : stack) {
			String c = f.getClassName();
			if (c.startsWith("com.gartavia.runner.") || c.startsWith("com.x.")
					|| c.startsWith("com.lidroid.") || c.startsWith("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask")) {
				return f;
			}
		}
		return null;
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Forgets the xUtils GET cache (about 1 s per URL), so a load after a server change reads the server. */
	@SuppressWarnings("unchecked")
	public static void freshGets() throws Exception {
		// Clears the private static CACHE map of HttpHandler in place.
		Field f = HttpHandler.class.getDeclaredField("CACHE");
		f.setAccessible(true);
		((Map<String, Object[]>) f.get(null)).clear();
	}

	/** Logs the phone in on the server and stores the postman and cookie as LoginActivity does. */
	public static JSONObject signIn(String phone) throws Exception {
		// Reset first so server state from an earlier test is gone, then clear the GET cache so no
		// earlier reply answers for the new server state.
		server().reset();
		freshGets();
		// Only the request matters here; the body is ignored, and lastCode then supplies the code
		// the server issued, so the login body carries it.
		call("code?phone=" + phone + "&type=0", null);
		String body = "{\"action\":\"Login\",\"loginInfo\":{\"phone\":\"" + phone + "\",\"loginType\":\"1\",\"smsCode\":\""
				+ server().lastCode(phone) + "\",\"password\":\"\",\"userType\":\"2\"}}";
		// The postman object of the JSON reply is stored under "user_info", and the Set-Cookie
		// header under "cookie".
		HttpURLConnection c = call("login", body);
		JSONObject postman = new JSONObject(read(c)).getJSONObject("postman");
		SPUtils.put(app(), "user_info", postman.toString());
		SPUtils.put(app(), "cookie", c.getHeaderField("Set-Cookie"));
		return postman;
	}

	private static HttpURLConnection call(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(HttpAsyncUtils.IP + path).openConnection();
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getResponseCode sends the request and waits for the status, so the server has handled it
		// when call returns even if the body is never read.
		c.getResponseCode();
		return c;
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			// An error status makes getInputStream throw, which fails signIn.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
