/*
 * Drives the account-centre screens under Robolectric and checks both the app's toasts and what
 * the server or local store then holds. Each test signs in a courier account the server already
 * holds, builds the activity and clicks through its views. It then waits with idleUntil for the
 * toast that marks the end of the request before reading server state. The helpers cover the
 * common steps: enter fills the latest edit dialog, next takes the next started activity, and
 * stored reads a postman field under the server's lock.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.gartavia.runner.utils.FmPtUtils;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.x.async.utils.HttpAsyncUtils;
import com.x.singleimgpicker.ImagePickerTest;
import com.x.singleimgpicker.ImagesTkPickerActivity;
import com.x.utils.DialogUtils;
import com.x.utils.SPUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account centre: the password gate, a password change, an avatar change, binding a bank card. */
@RunWith(RunnerTestRunner.class)
public class AccountCentreTest {

	/** Fills the open edit dialog's field and presses its OK button. */
	private static void enter(String value) {
		// Takes the most recent dialog, so the click that opens the edit dialog must come just
		// before; an empty value is set too, leaving the check to the app.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_editv)).setText(value);
		d.findViewById(R.id.tv_exit).performClick();
	}

	private static String stored(String id, String key) {
		// Locks on the server object like every other access here, since the app's requests change
		// the same maps.
		synchronized (server()) {
			return server().postmen().get(id).get(key).getAsString();
		}
	}

	private static Intent next(Activity ac) {
		// Consumes the queued start, so a second call returns the one after it, or null when none
		// was started.
		return shadowOf(ac).getNextStartedActivity();
	}

	@Test
	public void passwordGateOpensAccountCentre() throws Exception {
		signIn("13800000001");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.mine_v).performClick();
		// 123456 is postman 1's password on the server, as the last test also checks, so the gate
		// accepts it.
		enter("123456");
		idleUntil(() -> "验证成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MCenterActivity.class.getName(), next(mine).getComponent().getClassName());
	}

	@Test
	public void passwordChangeReachesTheServer() throws Exception {
		signIn("13800000001");
		MCenterActivity ac = Robolectric.buildActivity(MCenterActivity.class).setup().get();
		ac.findViewById(R.id.xgmm_v).performClick();
		enter("888888");
		idleUntil(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		// stored reads the server record, so this shows the change was sent and not only kept
		// locally.
		assertEquals("888888", stored("1", "password"));
	}

	@Test
	public void pickedAvatarIsSavedAndUploaded() throws Exception {
		JSONObject me = signIn("13800000001");
		me.remove("icon"); // a user who never set an avatar
		// The edited profile is written back before the activity is built, so the centre starts
		// with no icon field.
		SPUtils.put(app(), "user_info", me.toString());
		MCenterActivity ac = Robolectric.buildActivity(MCenterActivity.class).setup().get();
		ac.findViewById(R.id.ggtx_v).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof ActionSheetDialog);
		// Item 0 of the sheet's list is the choice that starts ImagesTkPickerActivity for a
		// result.
		find(sheet.getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(ac).getNextStartedActivityForResult();
		assertEquals(ImagesTkPickerActivity.class.getName(), pick.intent.getComponent().getClassName());

		File img = new File(app().getCacheDir(), "face.jpg");
		// A real 300x240 JPEG, so the app has actual bytes to upload.
		ImageIO.write(new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB), "jpg", img);
		// Delivers the file Uri as the picker's result, with result code 1022.
		shadowOf(ac).receiveResult(pick.intent, 1022, new Intent().setData(Uri.fromFile(img)));
		idleUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));

		String key;
		synchronized (server()) {
			// Exactly one upload, and its content is not empty.
			assertEquals(1, server().uploads().size());
			key = server().uploads().keySet().iterator().next();
			assertTrue(server().uploads().get(key).length > 0);
		}
		// The key is checked by shape only: the 410105 folder, an eight-digit and a fourteen-digit
		// segment, and the signed-in phone number.
		assertTrue(key, key.matches("410105/\\d{8}/410105_\\d{14}_1_13800000001\\.jpg"));
		// The stored icon is the upload key under the app's server address plus img/.
		assertEquals(HttpAsyncUtils.IP + "img/" + key, stored("1", "icon"));
	}

	@Test
	public void cameraPhotoStaysFullSizeAndNoUploadDialogStays() throws Exception {
		signIn("13800000001");
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// Registers ImagePickerTest's MediaStoreProvider under the MediaStore authority so the
		// camera path's calls to it resolve.
		Robolectric.buildContentProvider(ImagePickerTest.MediaStoreProvider.class).create(media);
		MCenterActivity ac = Robolectric.buildActivity(MCenterActivity.class).setup().get();
		ac.findViewById(R.id.ggtx_v).performClick();
		// Item 1 starts the camera capture, which names its output file in EXTRA_OUTPUT.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult shot = shadowOf(ac).getNextStartedActivityForResult();
		File photo = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		byte[] taken = Files.readAllBytes(photo.toPath());
		// The reply's data extra holds only a 30x24 bitmap.
		Intent preview = new Intent().putExtra("data", Bitmap.createBitmap(30, 24, Bitmap.Config.ARGB_8888));
		ac.onActivityResult(shot.requestCode, Activity.RESULT_OK, preview);
		// Unchanged bytes show the app did not write the small bitmap over the full photo.
		assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
		idleUntil(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		DialogUtils.progressDialogShow(ac); // two loads at once
		DialogUtils.progressDialogShow(ac);
		// One cancel must hide both, so no progress dialog is left showing.
		DialogUtils.cancel();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void bankCardIsBoundAndStored() throws Exception {
		signIn("13800000003");
		MCenterActivity centre = Robolectric.buildActivity(MCenterActivity.class).setup().get();
		centre.findViewById(R.id.bdyhk_v).performClick();
		Intent toCard = next(centre);
		assertEquals(BankCardActivity.class.getName(), toCard.getComponent().getClassName());
		// Built from the intent the centre started, so its extras reach the card screen.
		BankCardActivity ac = Robolectric.buildActivity(BankCardActivity.class, toCard).setup().get();
		((EditText) ac.findViewById(R.id.xm_edtv)).setText("示例银行");
		((EditText) ac.findViewById(R.id.kh_edtv)).setText("6222000000005678");
		ac.findViewById(R.id.to_bd).performClick();
		idleUntil(() -> "绑定银行卡成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ac.isFinishing());
		assertEquals("6222000000005678", stored("3", "bankNumber"));
		assertEquals("示例银行", stored("3", "bankName"));
		// The local profile is updated too, not only the server.
		assertEquals("6222000000005678", FmPtUtils.getUserInfo(app()).getBankNumber());
	}

	@Test
	public void emptyOrWrongEntriesChangeNothing() throws Exception {
		signIn("13800000001");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.mine_v).performClick();
		enter("");
		// The toast is read without waiting, so the empty entry is rejected before any request.
		assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
		mine.findViewById(R.id.mine_v).performClick();
		enter("000000");
		idleUntil(() -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password gets a failure toast and starts no activity.
		assertNull(next(mine));

		MCenterActivity centre = Robolectric.buildActivity(MCenterActivity.class).setup().get();
		centre.findViewById(R.id.xgmm_v).performClick();
		enter("");
		assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
		// The empty entry left the server password at its starting 123456.
		assertEquals("123456", stored("1", "password"));

		BankCardActivity card = Robolectric.buildActivity(BankCardActivity.class).setup().get();
		((EditText) card.findViewById(R.id.kh_edtv)).setText("6222000000005678");
		card.findViewById(R.id.to_bd).performClick();
		// The name is checked first; the card number is checked only once a name is set.
		assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.xm_edtv)).setText("示例银行");
		((EditText) card.findViewById(R.id.kh_edtv)).setText("");
		card.findViewById(R.id.to_bd).performClick();
		assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
		// Postman 1's starting card number on the server is untouched.
		assertEquals("6222000000001234", stored("1", "bankNumber"));
	}

	/**
	 * Collects the view and all its descendants of the given type, depth first in tree order; the
	 * root itself counts.
	 */
	private static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
		}
		return out;
	}
}
