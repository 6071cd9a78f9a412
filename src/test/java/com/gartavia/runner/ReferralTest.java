/*
 * Drives the referral screens under Robolectric against the test server reached through TestApp. A
 * worker is signed in, the generated QR code is read back off the view's background with a ZXing
 * decoder, a phone number is submitted and the server's referral list is checked, then the
 * my-referrals screen is built from the started intent and its rows and total are checked. Each
 * test waits with TestApp.idleUntil for asynchronous replies and locks on TestApp.server() before
 * reading or changing server data. Other tests cover the avatar download, an empty tab, a missing
 * user, the Beijing share screen's two QR tabs and the WeChat cancel reply.
 */
package com.gartavia.runner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.gartavia.runner.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.SPUtils;

/** Referral QR and phone check, my referrals with the total and avatar, the Beijing share screen and its WeChat return. */
@RunWith(RunnerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReferralTest {

	/** The text of the QR code drawn as the view's background, or null if none is readable yet. */
	static String qr(View v) {
		// Anything other than a BitmapDrawable counts as no code drawn yet, and returning null
		// lets idleUntil keep polling.
		Drawable d = v.getBackground();
		if (!(d instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Copies the whole bitmap into one ARGB array with a stride of one row width, as
		// RGBLuminanceSource expects; a 200x200 bitmap gives 40000 ints.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Any decoder failure, such as a blank or half-drawn image, is treated as not readable yet
		// rather than failing the test.
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * A fresh row view is asked of the adapter (convertView null), so the text comes from the
	 * adapter's data at position i and not from whatever is laid out on screen.
	 */
	private static String phoneOfRow(ListView lv, int i) {
		return text(lv.getAdapter().getView(i, null, lv), R.id.recommend_phone);
	}

	@Test
	public void qrAndPhoneReferralThenMyReferralListsWithTotal() throws Exception {
		TestApp.signIn("13800000001");
		RecommPrizeActivity prize = Robolectric.buildActivity(RecommPrizeActivity.class).setup().get();
		View qrView = prize.findViewById(R.id.erwm_t);
		// The QR is made asynchronously, so the test polls until it decodes before comparing the
		// link with the signed-in postman's id.
		TestApp.idleUntil(() -> qr(qrView) != null);
		assertEquals("http://www.runner.example/refer?postmanId=1", qr(qrView));

		((EditText) prize.findViewById(R.id.phone_num)).setText("13911112222");
		prize.findViewById(R.id.to_tj).performClick();
		TestApp.idleUntil(() -> "推荐发送成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (TestApp.server()) {
			// Index 3 is the new entry: the refusing test below finds three referrals on the
			// server, so this submission is the fourth.
			JsonObject added = TestApp.server().referrals().get(3);
			assertEquals("13911112222", added.get("phone").getAsString());
			assertEquals("1", added.get("postmanId").getAsString());
		}

		prize.findViewById(R.id.checkMyRecom_bt).performClick();
		// The button only queues an intent; Robolectric does not launch it, so the test builds the
		// next screen from that intent itself.
		Intent next = shadowOf(prize).getNextStartedActivity();
		RecommPrizeActivity_Myre mine = Robolectric.buildActivity(RecommPrizeActivity_Myre.class, next).setup().get();
		assertEquals("张跑跑", text(mine.getWindow().getDecorView(), R.id.user_name));
		assertEquals("13800000001", text(mine.getWindow().getDecorView(), R.id.user_phone));
		ListView lv = mine.findViewById(R.id.recomm_detail_list);

		// test1 selects the first tab; its reply fills three rows, with the number just submitted
		// at row 0.
		mine.findViewById(R.id.test1).performClick();
		TestApp.idleUntil(() -> lv.getAdapter().getCount() == 3);
		assertEquals("13911112222", phoneOfRow(lv, 0));
		assertEquals("13700000001", phoneOfRow(lv, 2));
		// The total reads 4 while the tab lists 3, so it is not taken from the adapter size; it
		// stays 4 after the tab switch below.
		assertEquals("4", text(mine.getWindow().getDecorView(), R.id.recomm_count));

		synchronized (TestApp.server()) { // the other tab's reply waits until the block ends
			mine.findViewById(R.id.test2).performClick();
			long t = SystemClock.uptimeMillis(); // a finger on the first row meanwhile
			// A down event on the old first row while the second tab's reply is held back; idling
			// 200 ms runs any touch timers before the rows are replaced.
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		// Once the lock is released the server answers the second tab, which holds one row.
		TestApp.idleUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("13600000001", phoneOfRow(lv, 0));
		assertEquals("2016-05-28 16:00:00", text(lv.getAdapter().getView(0, null, lv), R.id.recommend_createat));
		assertEquals("4", text(mine.getWindow().getDecorView(), R.id.recomm_count));
	}

	@Test
	public void phoneCheckRefusesEmptyAndKnownNumbers() throws Exception {
		TestApp.signIn("13800000001");
		RecommPrizeActivity prize = Robolectric.buildActivity(RecommPrizeActivity.class).setup().get();
		// With the field empty the check fails on the device and the toast is there at once, with
		// no waiting.
		prize.findViewById(R.id.to_tj).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

		((EditText) prize.findViewById(R.id.phone_num)).setText("13800000002"); // already a postman
		prize.findViewById(R.id.to_tj).performClick();
		// A number that already belongs to a postman is refused by the server, and the count stays
		// at three.
		TestApp.idleUntil(() -> "推荐发送失败".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (TestApp.server()) {
			assertEquals(3, TestApp.server().referrals().size());
		}
	}

	@Test
	public void referralsScreenLoadsTheUsersIcon() throws Exception {
		JSONObject me = TestApp.signIn("13800000001");
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// A unique path from nanoTime keeps the icon URL new to this run.
		String file = "410105/" + System.nanoTime() + "/icon.jpg";
		synchronized (TestApp.server()) {
			TestApp.server().uploads().put(file, jpeg.toByteArray());
		}
		// user_info is rewritten with the icon URL before the screen is built, because the test
		// relies on the screen reading the user from preferences.
		SPUtils.put(TestApp.app(), "user_info", me.put("icon", HttpAsyncUtils.IP + "img/" + file).toString());

		RecommPrizeActivity_Myre mine = Robolectric.buildActivity(RecommPrizeActivity_Myre.class).setup().get();
		ImageView icon = mine.findViewById(R.id.user_icon);
		TestApp.idleUntil(() -> {
			Drawable d = icon.getDrawable();
			if (!(d instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			// Only the centre pixel is checked, with wide bounds, since JPEG compression and any
			// scaling shift the exact colour; red above 200 with green and blue below 60 still
			// means red.
			int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
		});
	}

	@Test
	public void emptyReferralTabKeepsTotalAndNoUserGoesToLogin() throws Exception {
		// The second postman has no referrals, so the first tab shows a toast, a zero total and an
		// empty adapter.
		TestApp.signIn("13800000002");
		RecommPrizeActivity_Myre mine = Robolectric.buildActivity(RecommPrizeActivity_Myre.class).setup().get();
		mine.findViewById(R.id.test1).performClick();
		TestApp.idleUntil(() -> "没有邀请用户".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(mine.getWindow().getDecorView(), R.id.recomm_count));
		assertEquals(0, ((ListView) mine.findViewById(R.id.recomm_detail_list)).getAdapter().getCount());

		// An empty user_info means no one is signed in; the screen then finishes itself during
		// setup and starts the login screen.
		SPUtils.put(TestApp.app(), "user_info", "");
		RecommPrizeActivity_Myre out = Robolectric.buildActivity(RecommPrizeActivity_Myre.class).setup().get();
		assertTrue(out.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void beijingTabsShowTheirQrAndShareOpensTheShareSheet() throws Exception {
		TestApp.signIn("13800000001");
		Intent start = new Intent(TestApp.app(), BeiJingRecommPrizeNextActivity.class).putExtra("what", "paoke");
		BeiJingRecommPrizeNextActivity bj = Robolectric.buildActivity(BeiJingRecommPrizeNextActivity.class, start).setup().get();
		View qrView = bj.findViewById(R.id.erwm_t);
		// The expected links are built from the activity's own base URLs plus the postman id, so
		// they follow those constants.
		String paoke = BeiJingRecommPrizeNextActivity.PaokeIP + "postmanId=1";
		String yonghu = BeiJingRecommPrizeNextActivity.YonghuIP + "postmanId=1";
		TestApp.idleUntil(() -> paoke.equals(qr(qrView)));
		// The paoke tab chosen by the start intent's what extra shows tv_paoke; the other tab
		// hides it.
		assertEquals(View.VISIBLE, bj.findViewById(R.id.tv_paoke).getVisibility());
		assertEquals(paoke, sharedText(bj));

		// tab1 switches to the yonghu link and tab2 back to paoke; the QR is made anew each time,
		// so each switch is awaited.
		bj.findViewById(R.id.tab1).performClick();
		TestApp.idleUntil(() -> yonghu.equals(qr(qrView)));
		assertEquals(View.GONE, bj.findViewById(R.id.tv_paoke).getVisibility());
		assertEquals(yonghu, sharedText(bj));

		bj.findViewById(R.id.tab2).performClick();
		TestApp.idleUntil(() -> paoke.equals(qr(qrView)));

		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		BaseResp cancelled = new BaseResp();
		cancelled.errCode = -2; // the user cancelled the share in WeChat
		// A cancel reply must finish the entry activity so it does not stay on top after the
		// share.
		wx.onResp(cancelled);
		assertTrue(wx.isFinishing());
	}

	/** Taps share and returns the link of the ACTION_SEND inside the chooser it opened. */
	private static String sharedText(BeiJingRecommPrizeNextActivity bj) {
		bj.findViewById(R.id.activity_evealution_btn_commitpingjia).performClick();
		Intent chooser = shadowOf(bj).getNextStartedActivity();
		// Sharing opens a chooser wrapping an ACTION_SEND, and both actions are asserted before
		// the text is read.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The link is what follows the last space; with no space lastIndexOf gives -1 and the
		// whole text is returned.
		return text.substring(text.lastIndexOf(' ') + 1);
	}
}
