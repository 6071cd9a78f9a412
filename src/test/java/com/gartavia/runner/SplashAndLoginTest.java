/*
 * Tests the splash screen's choice between login and main by the stored user, and the login that
 * asks the test server for an SMS code and trades it for a postman record and a session cookie.
 * splashRoute builds the splash, checks its version label and whether the hint shows, waits for it
 * to finish and returns the intent it started. The last tests install Inbox as the sms provider,
 * so the login screen's SMS observer reads a message whose body the test sets before notifying a
 * change.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.app;
import static com.gartavia.runner.TestApp.idleUntil;
import static com.gartavia.runner.TestApp.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.x.utils.SPUtils;

/** The splash routing on the stored user, and the SMS-code login. */
@RunWith(RunnerTestRunner.class)
public class SplashAndLoginTest {

	private static final String PHONE = "13800000001";

	private static Intent splashRoute(boolean hintShown) {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertEquals("V1.0", ((TextView) logo.findViewById(R.id.version_tstv)).getText().toString());
		// The to_in hint is visible only when no usable user is stored.
		assertEquals(hintShown, logo.findViewById(R.id.to_in).getVisibility() == View.VISIBLE);
		// The splash finishes itself after its delay; once it has, the next started intent is its
		// route.
		idleUntil(logo::isFinishing);
		return shadowOf(logo).getNextStartedActivity();
	}

	@Test
	public void splashOpensLoginWithoutUserAndMainWithOne() throws Exception {
		assertEquals(LoginActivity.class.getName(), splashRoute(true).getComponent().getClassName());
		TestApp.signIn(PHONE);
		assertEquals(MainActivity.class.getName(), splashRoute(false).getComponent().getClassName());
	}

	@Test
	public void splashClosedWithinItsDelayOpensNothing() throws Exception {
		ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class).setup();
		// Finishing and destroying before the delay ends must drop the pending route; sleeping 4 s
		// and idling runs anything still posted, and nothing may start.
		c.get().finish();
		c.pause().stop().destroy();
		Thread.sleep(4000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void splashTreatsUserWithoutIdAsNoUser() {
		// A stored user without an id counts as no user.
		SPUtils.put(app(), "user_info", "{\"phone\":\"" + PHONE + "\"}");
		assertEquals(LoginActivity.class.getName(), splashRoute(true).getComponent().getClassName());
	}

	@Test
	public void codeThenLoginStoresPostmanAndOpensMain() throws Exception {
		// reset clears earlier codes, so lastCode gives only this test's code.
		server().reset();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = c.get();
		((TextView) login.findViewById(R.id.phonenum_edtv)).setText(PHONE);
		login.findViewById(R.id.get_Code).performClick();
		// Waits for both a recorded code on the server and the success toast.
		idleUntil(() -> server().lastCode(PHONE) != null && "请求验证码成功".equals(ShadowToast.getTextOfLatestToast()));

		((TextView) login.findViewById(R.id.code_sms)).setText(server().lastCode(PHONE));
		login.findViewById(R.id.to_login_btn).performClick();
		idleUntil(login::isFinishing);
		JSONObject postman = new JSONObject(SPUtils.get(app(), "user_info"));
		assertEquals("1", postman.getString("id"));
		assertEquals(PHONE, postman.getString("phone"));
		// The session cookie from the login reply is stored.
		assertTrue(SPUtils.get(app(), "cookie").startsWith("RUNNERSID="));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// getIntExtra falls back to 0 when the extra is missing, so 1 shows it was set.
		assertEquals(1, next.getIntExtra("fromlogin", 0));
		c.pause().stop().destroy(); // as Android does after finish; the code countdown ends with it
	}

	@Test
	public void emptyOrWrongCodeLogsNobodyIn() {
		server().reset();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.phonenum_edtv)).setText(PHONE);
		login.findViewById(R.id.to_login_btn).performClick();
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.code_sms)).setText("0000");
		login.findViewById(R.id.to_login_btn).performClick();
		idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code stores no user, starts nothing and keeps the screen open.
		assertNull(SPUtils.get(app(), "user_info"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void smsParserTakesTheFourCharacterCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// getyzm takes a code of the given length from a message with the expected signature; a
		// five-digit run or another signature gives null.
		assertEquals("4821", login.getyzm("【飞毛跑腿】您的验证码是4821，5分钟内有效", 4));
		assertEquals("a7K2", login.getyzm("飞毛跑腿 验证码: a7K2", 4));
		assertNull(login.getyzm("【飞毛跑腿】您的验证码是48215", 4));
		assertNull(login.getyzm("【其他】您的验证码是4821", 4));
	}

	@Test
	public void newSmsFillsTheCodeAndOtherSmsKeepsTypedText() {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		TextView code = c.get().findViewById(R.id.code_sms);
		Inbox.body = "【飞毛跑腿】您的验证码是7305，请勿告诉他人";
		// Notifying the inbox URI fires the login screen's observer, which queries and parses the
		// newest message.
		app().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("7305", code.getText().toString());
		assertTrue(shadowOf(c.get()).getManagedCursors().stream().noneMatch(Cursor::isClosed)); // none for a restart to requery

		code.setText("12");
		// A message without a code leaves the typed text as it is.
		Inbox.body = "明天见";
		app().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("12", code.getText().toString());
		c.pause().stop().destroy();
		// Destroying the screen must unregister its observer.
		assertTrue(shadowOf(app().getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
	}

	/** The phone's SMS inbox: one message, the newest. */
	public static class Inbox extends ContentProvider {
		/**
		 * Set by the test before each notify; static because Robolectric creates the provider
		 * instance itself.
		 */
		static String body;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "address", "read", "body"});
			// Always one unread row with the current body whatever the query, so the app's
			// selection and sort order change nothing.
			c.addRow(new Object[] {1, "106900000000000000", 0, body});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining operations go unused in these tests.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
