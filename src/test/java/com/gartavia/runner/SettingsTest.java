/*
 * Checks the settings screen's help links, version check and logout under Robolectric. Dialog
 * controls are found by their text through a depth-first search of the dialog's views, and started
 * activities are read from the shadow's queue of started intents. The logout test goes from
 * MineActivity to SetActivity and back, so each has its own controller and MineActivity is moved
 * through stop and restart as the platform would.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.app;
import static com.gartavia.runner.TestApp.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.x.utils.SPUtils;

/** The settings screen: help pages, the version check, logout. */
@RunWith(RunnerTestRunner.class)
public class SettingsTest {

	/** Clicks the dialog's control that shows the text. */
	private static void tap(Dialog dialog, String text) {
		View v = find(dialog.getWindow().getDecorView(), text);
		// Fails naming the missing text instead of with a null pointer on the click.
		assertNotNull("no control \"" + text + "\"", v);
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = find(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	@Test
	public void faqAndAboutOpenTheirPages() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		// The label reads V1.0, lower than the 1.1 the server offers in the next test.
		assertEquals("V1.0", ((TextView) set.findViewById(R.id.verson_v)).getText().toString());
		set.findViewById(R.id.cjwt_v).performClick();
		Intent faq = shadowOf(set).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
		assertEquals("常见问题", faq.getStringExtra("title_txt"));
		assertTrue(faq.getStringExtra("url").endsWith("/views/webview/faqcustomer.html"));
		set.findViewById(R.id.gywm_v).performClick();
		Intent about = shadowOf(set).getNextStartedActivity();
		assertEquals("关于我们", about.getStringExtra("title_txt"));
		assertTrue(about.getStringExtra("url").endsWith("/views/weixin/aboutus.html"));
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		TestApp.signIn("13800000001");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.bbgx_v).performClick();
		// The check is asynchronous, so the dialog is awaited by its exact prompt, which carries
		// the server's version.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog()
				.getWindow().getDecorView(), "发现最新版本1.1,建议立即升级！") != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog, "立即升级");
		// Choosing to upgrade dismisses the dialog and opens the download link through
		// ACTION_VIEW.
		assertFalse(dialog.isShowing());
		Intent download = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.runner.example/download/runner-1.1.apk", download.getDataString());
	}

	@Test
	public void logoutClearsTheUserAndLeadsToLogin() throws Exception {
		TestApp.signIn("13800000001");
		ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class).setup();
		mine.get().findViewById(R.id.to_set).performClick();
		Intent toSet = shadowOf(mine.get()).getNextStartedActivity();
		assertEquals(SetActivity.class.getName(), toSet.getComponent().getClassName());
		// MineActivity goes to the background behind settings; restarting it later runs its check
		// for a signed-out user.
		mine.pause().stop();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, toSet).setup().get();

		set.findViewById(R.id.to_exit).performClick();
		tap(ShadowDialog.getLatestDialog(), "取消");
		// Cancelling keeps both the screen and the stored user.
		assertFalse(set.isFinishing());
		assertNotNull(com.gartavia.runner.utils.FmPtUtils.getUserInfo(app()));

		set.findViewById(R.id.to_exit).performClick();
		tap(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(set.isFinishing());
		// Logout stores an empty string rather than removing the key.
		assertEquals("", SPUtils.get(app(), "user_info"));
		// Back on the earlier screen, resuming finds no user, starts login and finishes itself.
		mine.restart().resume();
		Intent next = shadowOf(mine.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(mine.get().isFinishing());
	}
}
