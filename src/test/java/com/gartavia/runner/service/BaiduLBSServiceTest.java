/*
 * Starts BaiduLBSService under Robolectric and checks the static location fix it keeps and the
 * position it sends to the server for the stored user. The position is read under the server's
 * lock, and a missing user or a zero latitude leaves the server untouched.
 */
package com.gartavia.runner.service;

import static com.gartavia.runner.TestApp.app;
import static com.gartavia.runner.TestApp.idleUntil;
import static com.gartavia.runner.TestApp.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.gartavia.runner.TestApp;
import com.gartavia.runner.testing.RunnerTestRunner;
import com.google.gson.JsonObject;
import com.x.utils.SPUtils;

/** The location service: the cached fix and its upload. */
@RunWith(RunnerTestRunner.class)
public class BaiduLBSServiceTest {

	@Before
	public void noFixYet() {
		// The static fix outlives a test; clearing it makes each test start with none.
		BaiduLBSService.mLocation = null;
	}

	private static void startService() {
		// The service is created and started with flags 0 and start id 1, then the main looper is
		// idled so its posted work runs.
		Robolectric.buildService(BaiduLBSService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JsonObject position() {
		synchronized (server()) {
			JsonObject pos = server().postmen().get("1").getAsJsonObject("position");
			// The copy is made under the lock, so assertions can read it after the lock is
			// released.
			return pos == null ? null : pos.deepCopy();
		}
	}

	@Test
	public void fixIsCachedAndUploadedForTheStoredUser() throws Exception {
		TestApp.signIn("13800000001");
		startService();
		BDLocation fix = BaiduLBSService.getmLoation();
		assertEquals(34.7466, fix.getLatitude(), 1e-9);
		assertEquals("268", fix.getCityCode());
		// The upload completes after startService returns, so the test waits for it.
		idleUntil(() -> position() != null);
		JsonObject pos = position();
		assertEquals(113.6254, pos.get("longitude").getAsDouble(), 1e-9);
		assertEquals(34.7466, pos.get("latitude").getAsDouble(), 1e-9);
		assertEquals("268", pos.get("cityCode").getAsString());
		assertEquals("1", pos.get("mapType").getAsString());
	}

	@Test
	public void nothingIsUploadedWithoutUserNorForAZeroFix() throws Exception {
		String postman = TestApp.signIn("13800000001").toString();
		// An empty user_info still lets the service keep a fix.
		SPUtils.put(app(), "user_info", "");
		startService();
		assertNotNull(BaiduLBSService.getmLoation());

		SPUtils.put(app(), "user_info", postman);
		BaiduLBSService.mLocation = null;
		// With runner.lat set to 0 the fix is not kept. After a 500 ms wait and an idle, no
		// position has reached the server. The property is cleared in finally so later tests get
		// the default fix.
		System.setProperty("runner.lat", "0");
		try {
			startService();
		} finally {
			System.clearProperty("runner.lat");
		}
		assertNull(BaiduLBSService.getmLoation());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(position());
	}
}
