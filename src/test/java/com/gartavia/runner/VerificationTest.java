/*
 * Drives the verification screens under Robolectric. AuthenticationSelectActivity, or
 * FWAuth1Activity and then FWAuth2Activity, starts AuthenticationActivity, whose form checks its
 * fields and passes on to AuthenticationNextActivity. There four or five photos are picked and the
 * application is submitted. Helpers search views by type and text, tap list-dialog items, type
 * into fields, and write small JPEG files that are returned as ImagesTkPickerActivity results.
 * After a submit, tests wait with TestApp.idleUntil and then check, under the server's lock, what
 * the server stored for postman "3".
 */
package com.gartavia.runner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.widget.NormalTipDialog;
import com.gartavia.runner.testing.RunnerTestRunner;
import com.google.gson.JsonObject;
import com.x.async.utils.HttpAsyncUtils;
import com.x.singleimgpicker.ImagesTkPickerActivity;

/** The courier and the service applications, their photos and submission. */
@RunWith(RunnerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // NATIVE decodeFile needs --add-opens java.base/java.io
public class VerificationTest {

	/**
	 * Depth-first search that checks the root before its children, in child index order, and
	 * returns the first match. With text null any view of the type matches; otherwise only a
	 * TextView whose text equals it exactly. Returns null when nothing matches, so a caller that
	 * taps the result throws a NullPointerException.
	 */
	private static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || (root instanceof TextView && text.equals(((TextView) root).getText().toString())))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps item pos of the list dialog on top. */
	private static void choose(int pos) {
		// Relies on the latest dialog being the list dialog just opened; pos is passed as both the
		// position and the id.
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
		list.performItemClick(null, pos, pos);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the form up to the city (郑州_金水区) and the passwords. */
	private static void fill(AuthenticationActivity form) {
		// The 18-character ID number passes the form's check, while the 11-character one in
		// courierFormChecksEachFieldInTurn is refused.
		type(form, R.id.auth_name, "王小跑");
		type(form, R.id.auth_idnum, "410105199001011234");
		// The city picker opens two list dialogs in a row; item 0 of the first and item 2 of the
		// second give 郑州_金水区.
		form.findViewById(R.id.auth_city).performClick();
		choose(0);
		choose(2);
		type(form, R.id.auth_psw, "abc123");
		type(form, R.id.auth_psw_affirm, "abc123");
	}

	private static File photo(String name, int color) throws Exception {
		// A 64 by 48 bitmap filled with one colour is written as a JPEG at quality 90 into the
		// app's files directory; a different colour per slot gives each file different content.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(TestApp.app().getFilesDir(), name);
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Taps the photo slot, takes the album, and returns the file as the picker does (1022, file Uri). */
	private static void pick(AuthenticationNextActivity next, int slot, File f) throws Exception {
		// Sleeps into the next second plus 20 ms so each photo gets a different second. For
		// example, at a clock ending in 700 ms it sleeps 1000 - 700 + 20 = 320 ms.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 20); // the app names photos by the second
		next.findViewById(slot).performClick();
		choose(0);
		// choose(0) takes the album entry, which must start ImagesTkPickerActivity with request
		// code 101.
		IntentForResult album = shadowOf(next).getNextStartedActivityForResult();
		assertEquals(ImagesTkPickerActivity.class.getName(), album.intent.getComponent().getClassName());
		assertEquals(101, album.requestCode);
		shadowOf(next).receiveResult(album.intent, 1022, new Intent().setData(Uri.fromFile(f)));
	}

	@Test
	public void courierApplicationWithPhotosIsSubmittedAndUploaded() throws Exception {
		// Tests using this phone read the server's postman "3".
		TestApp.signIn("13800000003");
		AuthenticationSelectActivity select = Robolectric.buildActivity(AuthenticationSelectActivity.class).setup().get();
		select.findViewById(R.id.shenqingpaoke_v).performClick();
		// Tapping the courier option finishes the select screen and starts the form.
		assertTrue(select.isFinishing());
		AuthenticationActivity form = Robolectric.buildActivity(AuthenticationActivity.class,
				shadowOf(select).getNextStartedActivity()).setup().get();
		// Without the isFW extra the work-years row is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.auth_workLife_v).getVisibility());
		fill(form);
		assertEquals("郑州_金水区", ((TextView) form.findViewById(R.id.auth_city)).getText().toString());
		form.findViewById(R.id.auth_next).performClick();
		Intent toNext = shadowOf(form).getNextStartedActivity();
		assertNotNull("the courier form goes on without work years", toNext);
		// The default of true makes this fail if the extra is missing, not only if it is true.
		assertFalse(toNext.getBooleanExtra("isFW", true));

		AuthenticationNextActivity next = Robolectric.buildActivity(AuthenticationNextActivity.class, toNext).setup().get();
		// The fifth photo slot is hidden for a courier.
		assertEquals(View.GONE, next.findViewById(R.id.identityPic4_v).getVisibility());
		int[] slots = {R.id.user_icon, R.id.identityPic1, R.id.identityPic2, R.id.identityPic3};
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
		for (int i = 0; i < slots.length; i++) {
			pick(next, slots[i], photo("p" + i + ".jpg", colors[i]));
		}
		// Submitting uploads the photos and the profile through xUtils; the tip dialog appears
		// only after the replies run on the main looper.
		next.findViewById(R.id.auth_submit).performClick();
		TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NormalTipDialog);
		Dialog done = ShadowDialog.getLatestDialog();
		assertNotNull(find(done.getWindow().getDecorView(), TextView.class, "恭喜您提交成功，我们会尽快审核您的认证申请~"));

		// All reads of server data in these tests hold its lock.
		synchronized (TestApp.server()) {
			JsonObject p = TestApp.server().postmen().get("3");
			assertEquals("1", p.get("state").getAsString());
			assertEquals("王小跑", p.get("name").getAsString());
			assertEquals("郑州_金水区", p.get("city").getAsString());
			assertFalse(p.has("workLife"));
			// One upload per slot. Each stored URL starts with the server's img/ path followed by
			// 410105, the first six digits of the ID number typed in fill. The rest after img/ is
			// the key the upload was stored under.
			assertEquals(4, TestApp.server().uploads().size());
			String[] keys = {"icon", "identityPic1", "identityPic2", "identityPic3"};
			for (String k : keys) {
				String url = p.get(k).getAsString();
				assertTrue(url, url.startsWith(HttpAsyncUtils.IP + "img/410105/"));
				assertTrue(url, TestApp.server().uploads().containsKey(url.substring((HttpAsyncUtils.IP + "img/").length())));
			}
		}

		// Once submitted, a second tap only shows a toast; it sends no request.
		next.findViewById(R.id.auth_submit).performClick();
		assertEquals("已经提交成功,等待平台确认", toast());
		find(done.getWindow().getDecorView(), TextView.class, "完成").performClick();
		assertFalse(done.isShowing());
		// Closing with 完成 hides the dialog; advancing the looper by 1.1 s lets the delayed finish
		// of the screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(next.isFinishing());
	}

	@Test
	public void courierFormChecksEachFieldInTurn() {
		// No sign-in is needed, because every tap below stops at a local check before any request.
		AuthenticationActivity form = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		View go = form.findViewById(R.id.auth_next);
		// Each tap reports the first failing field in turn: name, ID number, its format, city,
		// password, confirmation, and then a mismatch.
		go.performClick();
		assertEquals("请输入姓名", toast());
		type(form, R.id.auth_name, "王小跑");
		go.performClick();
		assertEquals("请输入身份证号码", toast());
		type(form, R.id.auth_idnum, "41010519900");
		go.performClick();
		assertEquals("您输入的身份证号码不正确", toast());
		type(form, R.id.auth_idnum, "410105199001011234");
		go.performClick();
		assertEquals("请选择您所在的城市", toast());
		form.findViewById(R.id.auth_city).performClick();
		// Items 1 and 3 of the two city dialogs give 北京_海淀区.
		choose(1);
		choose(3);
		assertEquals("北京_海淀区", ((TextView) form.findViewById(R.id.auth_city)).getText().toString());
		go.performClick();
		assertEquals("请输入密码", toast());
		type(form, R.id.auth_psw, "abc123");
		go.performClick();
		assertEquals("请输入密码确认", toast());
		type(form, R.id.auth_psw_affirm, "abc124");
		go.performClick();
		assertEquals("两次输入的密码不相同", toast());
		// None of the refused taps started the next screen.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertFalse(form.isFinishing());
	}

	@Test
	public void photosAreRequiredBeforeSubmitting() throws Exception {
		TestApp.signIn("13800000003");
		// The screen is built directly with only a name extra, skipping the form.
		Intent i = new Intent(TestApp.app(), AuthenticationNextActivity.class).putExtra("name", "王小跑");
		AuthenticationNextActivity next = Robolectric.buildActivity(AuthenticationNextActivity.class, i).setup().get();
		next.findViewById(R.id.auth_submit).performClick();
		// Photos are checked in slot order: with none picked the avatar is reported first, and
		// once it is picked, the ID front.
		assertEquals("请检查头像照片", toast());
		pick(next, R.id.user_icon, photo("a.jpg", Color.RED));
		next.findViewById(R.id.auth_submit).performClick();
		assertEquals("请检查身份证正面照片", toast());
		synchronized (TestApp.server()) {
			// The state stays "0"; a successful submit sets "1", as in the first test.
			assertEquals("0", TestApp.server().postmen().get("3").get("state").getAsString());
		}
	}

	@Test
	public void serviceApplicationChoosesCategoriesThenDemandsWorkYears() throws Exception {
		TestApp.signIn("13800000003");
		FWAuth1Activity fw1 = Robolectric.buildActivity(FWAuth1Activity.class).setup().get();
		GridView cells = fw1.findViewById(R.id.fw1_gridview);
		// The category grid is filled from a server reply, so the adapter is null until that reply
		// has run.
		TestApp.idleUntil(() -> cells.getAdapter() != null);
		assertEquals(2, cells.getAdapter().getCount()); // the first entry, 全部, is left out
		assertEquals("家政服务", ((TextView) cells.getAdapter().getView(0, null, cells).findViewById(R.id.fl_text)).getText().toString());
		// Tapping cell 0 starts FWAuth2Activity for that category; its title shows the category
		// name.
		cells.performItemClick(null, 0, 0);

		FWAuth2Activity fw2 = Robolectric.buildActivity(FWAuth2Activity.class, shadowOf(fw1).getNextStartedActivity()).setup().get();
		assertEquals("家政服务", ((TextView) fw2.findViewById(R.id.title_tetv)).getText().toString());
		// Submitting with no item checked is refused locally.
		fw2.findViewById(R.id.to_tj).performClick();
		assertEquals("请选择分类", toast());
		ListView groups = fw2.findViewById(R.id.fw2_gridview);
		// Rows are built straight from the adapters; each group row holds a nested grid whose
		// cells are checkboxes.
		View group = groups.getAdapter().getView(0, null, groups);
		assertEquals("保洁", ((TextView) group.findViewById(R.id.fw2_item_tv_titlename)).getText().toString());
		GridView items = group.findViewById(R.id.fw2_item_gridView_view);
		CheckBox daily = items.getAdapter().getView(0, null, items).findViewById(R.id.fw2_gridview_item_checkbox_view);
		assertEquals("日常保洁", daily.getText().toString());
		daily.performClick();
		fw2.findViewById(R.id.to_tj).performClick();
		// The submit stores the choice on the server and finishes both category screens before
		// moving on to the form.
		TestApp.idleUntil(fw2::isFinishing);
		assertTrue(fw1.isFinishing());
		synchronized (TestApp.server()) {
			// The server's category field becomes the one-element array shown.
			assertEquals("[11]", TestApp.server().postmen().get("3").get("category").toString());
		}

		Intent toForm = shadowOf(fw2).getNextStartedActivity();
		// isFW true makes the form show the work-years row and require it.
		assertTrue(toForm.getBooleanExtra("isFW", false));
		AuthenticationActivity form = Robolectric.buildActivity(AuthenticationActivity.class, toForm).setup().get();
		assertEquals(View.VISIBLE, form.findViewById(R.id.auth_workLife_v).getVisibility());
		fill(form);
		form.findViewById(R.id.auth_next).performClick();
		assertEquals("请选择从业年限", toast());
		assertNull(shadowOf(form).getNextStartedActivity());
		form.findViewById(R.id.auth_workLife).performClick();
		// Item 2 of the work-years list gives "3年", which is passed on as the workLife extra.
		choose(2);
		form.findViewById(R.id.auth_next).performClick();
		Intent toNext = shadowOf(form).getNextStartedActivity();
		assertEquals("3年", toNext.getStringExtra("workLife"));
		AuthenticationNextActivity next = Robolectric.buildActivity(AuthenticationNextActivity.class, toNext).setup().get();
		// The fifth photo slot is shown for a service applicant.
		assertEquals(View.VISIBLE, next.findViewById(R.id.identityPic4_v).getVisibility());
	}
}
