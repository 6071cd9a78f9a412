/*
 * Tests the profile screen under Robolectric. Each test calls signIn with a phone number, hands
 * the location service one city code, builds MineActivity, then reads its labels and grid cells or
 * clicks its rows. Each click is checked through the Intent the shadow activity recorded as
 * started next. The city code reaches BaiduLBSService only through a system property, so the
 * helpers keep the order signIn, location, then the screen. The last test instead overwrites the
 * stored user record to reach the login path.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.testing.RunnerTestRunner;
import com.x.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Mine: profile figures and level, each row's target, the web pages. */
@RunWith(RunnerTestRunner.class)
public class MineTest {

	/**
	 * Common prefix of every page URL; assertPage appends the page file, so "notes.html" must
	 * arrive as WEB + "notes.html".
	 */
	private static final String WEB = "http://www.courier-app.example/views/webview/";

	/** The location service reports one fix in the given city, as the host runs it. */
	private static void fixIn(String cityCode) {
		// The property is set only around the service call and cleared in finally, so a failing
		// start cannot leak this city code into later tests.
		System.setProperty("runner.citycode", cityCode);
		try {
			// startCommand(0, 1) passes no flags and start id 1. Idling the main looper then runs
			// whatever the service posted before any activity is built.
			Robolectric.buildService(BaiduLBSService.class).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("runner.citycode");
		}
	}

	private static MineActivity open(String phone, String cityCode) throws Exception {
		signIn(phone);
		fixIn(cityCode);
		// setup() runs create, start, postCreate, resume and visible, so the screen has already
		// rendered from the stored user and location when the test reads it.
		return Robolectric.buildActivity(MineActivity.class).setup().get();
	}

	private static Intent click(Activity ac, int id) {
		ac.findViewById(id).performClick();
		// getNextStartedActivity consumes the recorded Intent and returns null when nothing was
		// started, which the city test relies on.
		return shadowOf(ac).getNextStartedActivity();
	}

	private static Intent clickCell(MineActivity ac, int pos) {
		((GridView) ac.findViewById(R.id.mine_grdv_5)).performItemClick(null, pos, pos);
		return shadowOf(ac).getNextStartedActivity();
	}

	private static String cell(MineActivity ac, int pos, int id) {
		GridView grid = (GridView) ac.findViewById(R.id.mine_grdv_5);
		// The adapter builds a fresh view for the cell instead of reading a laid-out child, so any
		// position can be read whatever is on screen.
		return ((TextView) grid.getAdapter().getView(pos, null, grid).findViewById(id)).getText().toString();
	}

	private static String text(Activity ac, int id) {
		return ((TextView) ac.findViewById(id)).getText().toString();
	}

	private static void assertOpens(Intent i, Class<?> screen) {
		assertNotNull(i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
	}

	private static void assertPage(Intent i, String title, String page) {
		assertOpens(i, WebViewActivity.class);
		assertEquals(title, i.getStringExtra("title_txt"));
		// Both the title extra and the full URL must match, so a page for the wrong city or role
		// fails here.
		assertEquals(WEB + page, i.getStringExtra("url"));
	}

	@Test
	public void courierSeesFiguresAndEachRowOpensItsScreen() throws Exception {
		// City 268 is the default the city test restores in its finally block.
		MineActivity ac = open("13800000001", "268");
		assertEquals("86", text(ac, R.id.orders_num));
		assertEquals("张跑跑", text(ac, R.id.user_name));
		assertEquals("高级跑客", text(ac, R.id.user_sm));
		assertEquals("13800000001", text(ac, R.id.user_phone));
		// Expected texts for grid positions 0 to 4; position 2 is the balance cell, whose label is
		// checked next and which opens BalanceActivity.
		String[] values = {"￥1260.50", "98%", "￥2*50", "120", "100"};
		for (int i = 0; i < 5; i++) assertEquals(values[i], cell(ac, i, R.id.nv_item));
		assertEquals("余额", cell(ac, 2, R.id.tv_item));

		Intent set = click(ac, R.id.to_set);
		assertOpens(set, SetActivity.class);
		// Masking with the flag checks that CLEAR_TOP is set, whatever other flags the Intent
		// carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, set.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertOpens(click(ac, R.id.to_orders), OrderListActivity.class);
		assertOpens(click(ac, R.id.jyfk_v), XFBActivity.class);
		assertOpens(click(ac, R.id.yjtj_v), RecommPrizeActivity.class);
		Intent balance = clickCell(ac, 2);
		assertOpens(balance, BalanceActivity.class);
		// The balance screen receives the whole PostmanInfo as a Serializable extra, not just an
		// id.
		assertEquals("1", ((PostmanInfo) balance.getSerializableExtra("postmanInfo")).getId());
		Intent points = clickCell(ac, 3);
		assertOpens(points, RunnerPointActivity.class);
		assertEquals("120", points.getStringExtra("point"));

		assertPage(click(ac, R.id.syxz_v), "使用须知", "notes.html");
		assertPage(click(ac, R.id.pksc_v), "跑客手册", "sc.html");
		assertPage(click(ac, R.id.fwtk_v), "服务条款", "clause.html");
		assertPage(click(ac, R.id.cjwt_v), "常见问题", "faqcustomer.html");
		assertPage(click(ac, R.id.gywm_v), "关于我们", "abs.html");
	}

	@Test
	public void serviceWorkerSeesOwnGridRowsAndPages() throws Exception {
		MineActivity ac = open("13800000002", "268");
		assertEquals("专职跑客", text(ac, R.id.user_sm));
		assertEquals("    服务须知", text(ac, R.id.xuzhi));
		assertEquals(View.GONE, ac.findViewById(R.id.pksc_v).getVisibility());
		// Four cells instead of five, so positions shift: 0 opens the month statistics and 2 holds
		// the points.
		assertEquals(4, ((GridView) ac.findViewById(R.id.mine_grdv_5)).getAdapter().getCount());
		assertEquals("0.0", cell(ac, 0, R.id.nv_item));
		assertEquals("300", cell(ac, 2, R.id.nv_item));

		assertOpens(clickCell(ac, 0), MonthStatisticsActivity.class);
		Intent points = clickCell(ac, 2);
		assertOpens(points, RunnerPointActivity.class);
		assertEquals("300", points.getStringExtra("point"));
		assertOpens(click(ac, R.id.to_orders), FWOrderListActivity.class);
		assertPage(click(ac, R.id.syxz_v), "服务须知", "fuwuxuzhi.html");
		assertPage(click(ac, R.id.cjwt_v), "常见问题", "fwfaq.html");
	}

	@Test
	public void cityPagesFollowTheFix() throws Exception {
		MineActivity bj = open("13800000001", "131");
		assertPage(click(bj, R.id.syxz_v), "使用须知", "bnotes.html");
		assertPage(click(bj, R.id.pksc_v), "跑客手册", "bsc.html");
		assertOpens(click(bj, R.id.yjtj_v), BeiJingRecommPrizeNextActivity.class);

		// finally puts city 268 back, so later tests see the default even when an assertion here
		// fails.
		try {
			fixIn("999");
			MineActivity other = Robolectric.buildActivity(MineActivity.class).setup().get();
			// With an unknown city code, each city-dependent row starts nothing and shows a toast
			// instead.
			assertNull(click(other, R.id.syxz_v));
			assertEquals("该地区暂未开通服务", ShadowToast.getTextOfLatestToast());
			assertNull(click(other, R.id.pksc_v));
			assertNull(click(other, R.id.yjtj_v));

			BaiduLBSService.mLocation = null; // no fix has arrived yet
			MineActivity locating = Robolectric.buildActivity(MineActivity.class).setup().get();
			assertNull(click(locating, R.id.syxz_v));
			assertEquals("正在定位，请稍候...", ShadowToast.getTextOfLatestToast());
			assertNull(click(locating, R.id.pksc_v));
			assertNull(click(locating, R.id.yjtj_v));
			// The terms page does not depend on the city, so it still opens while no location is
			// known.
			assertPage(click(locating, R.id.fwtk_v), "服务条款", "clause.html");
		} finally {
			fixIn("268");
		}
	}

	@Test
	public void withoutStoredUserGoesToLogin() {
		SPUtils.put(app(), "user_info", "");
		MineActivity ac = Robolectric.buildActivity(MineActivity.class).setup().get();
		Intent login = shadowOf(ac).getNextStartedActivity();
		assertOpens(login, LoginActivity.class);
		// isFinishing shows the screen finished itself during setup instead of staying behind the
		// login screen.
		assertTrue(ac.isFinishing());
	}
}
