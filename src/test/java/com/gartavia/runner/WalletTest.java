/*
 * Tests BalanceActivity and BalanceDetailActivity against the server's postman records: the
 * balance and card display, the withdrawal dialog's checks, refusals at the limit or without a
 * card, and the bill list with pull to refresh. openBalance plants a marker balance so that a
 * redraw from the server can be told apart from the stored profile. withdraw fills and submits
 * TxCustomEditDialog, and balanceOnServer reads the server under its lock. Between withdrawals the
 * tests clear the xUtils GET cache and wait until the stored user_info holds the new balance,
 * which the next withdrawal starts from.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.x.utils.SPUtils;
import com.x.view.TxCustomEditDialog;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet: balance and card, withdrawals and their refusals, the bill list. */
@RunWith(RunnerTestRunner.class)
public class WalletTest {


	/** Opens the wallet and waits for its reload on resume, which redraws from the server's profile. */
	private static BalanceActivity openBalance() throws Exception {
		// Writes "-1" as the stored balance before the screen starts. The wait below holds until
		// the label no longer shows it, which means the profile from the server has been drawn.
		SPUtils.put(app(), "user_info", new JSONObject(SPUtils.get(app(), "user_info")).put("balance", "-1").toString());
		BalanceActivity ac = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		idleUntil(() -> !text(ac, R.id.zhye_tstv).isEmpty() && !text(ac, R.id.zhye_tstv).contains("-1"));
		return ac;
	}

	private static String text(android.app.Activity ac, int id) {
		return ((TextView) ac.findViewById(id)).getText().toString();
	}

	private static String balanceOnServer(String id) {
		synchronized (server()) {
			return server().postmen().get(id).get("balance").getAsString();
		}
	}

	/**
	 * Tapping to_tx must open the dialog; tapping tv_exit then submits the password and the amount
	 * typed, as the toasts in the tests show.
	 */
	private static void withdraw(BalanceActivity ac, String password, String amount) {
		ac.findViewById(R.id.to_tx).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof TxCustomEditDialog);
		((EditText) d.findViewById(R.id.dialog_editv)).setText(password);
		((EditText) d.findViewById(R.id.dialog_editv2)).setText(amount);
		d.findViewById(R.id.tv_exit).performClick();
	}

	@Test
	public void withdrawalLowersTheBalance() throws Exception {
		signIn("13800000001");
		BalanceActivity ac = openBalance();
		// The server's "268.50" is shown as it stands, the card number is masked down to its last
		// four digits, and the bind button is hidden.
		assertEquals("账户余额：268.50元", text(ac, R.id.zhye_tstv));
		assertEquals("**** **** **** 1234", text(ac, R.id.yhk_tstv));
		assertEquals(View.GONE, ac.findViewById(R.id.to_bangd).getVisibility());

		freshGets(); // the profile read after it is not the one cached on opening
		withdraw(ac, "123456", "100");
		idleUntil(() -> "提现申请成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps two decimals, while the label shows the result as a plain number:
		// 268.50 - 100 is drawn as 168.5.
		assertEquals("168.50", balanceOnServer("1"));
		assertEquals("账户余额：168.5元", text(ac, R.id.zhye_tstv));

		// a second one on the same screen starts from the balance stored after the first
		idleUntil(() -> SPUtils.get(app(), "user_info").contains("\"balance\":\"168.50\""));
		// Without this reset the wait below would pass at once on the first withdrawal's toast.
		ShadowToast.reset();
		freshGets();
		withdraw(ac, "123456", "100");
		idleUntil(() -> "提现申请成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("68.50", balanceOnServer("1"));
		assertEquals("账户余额：68.5元", text(ac, R.id.zhye_tstv));
		idleUntil(() -> SPUtils.get(app(), "user_info").contains("\"balance\":\"68.50\""));
		ac.findViewById(R.id.to_tx).performClick();
		// At 68.50 the tap is refused before any dialog opens.
		assertEquals("提现限制，需要余额大于或等于100", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withdrawalWithWrongPasswordOrEmptyFieldsLeavesTheBalance() throws Exception {
		signIn("13800000001");
		BalanceActivity ac = openBalance();
		// Empty fields are refused locally with an immediate toast. A wrong password goes to the
		// server, whose refusal arrives as a toast and leaves both balances at 268.50.
		withdraw(ac, "", "100");
		assertEquals("请输入提现密码", ShadowToast.getTextOfLatestToast());
		withdraw(ac, "123456", "");
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		withdraw(ac, "000000", "100");
		idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("268.50", balanceOnServer("1"));
		assertEquals("账户余额：268.50元", text(ac, R.id.zhye_tstv));
	}

	@Test
	public void withdrawalAtOrBelowHundredIsRefused() throws Exception {
		signIn("13800000001");
		synchronized (server()) {
			// Exactly 100.00 on the server is shown with two decimals and refused; no withdrawal
			// dialog opens.
			server().postmen().get("1").addProperty("balance", "100.00");
		}
		BalanceActivity ac = openBalance();
		idleUntil(() -> text(ac, R.id.zhye_tstv).equals("账户余额：100.00元"));
		ac.findViewById(R.id.to_tx).performClick();
		assertEquals("提现限制，需要余额大于或等于100", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof TxCustomEditDialog);
	}

	@Test
	public void withdrawalWithoutCardGoesToCardBinding() throws Exception {
		// Postman "3" has no card: the label shows 未绑定, the bind button is visible, and the
		// withdraw tap starts BankCardActivity instead of the dialog.
		signIn("13800000003");
		BalanceActivity ac = openBalance();
		assertEquals("未绑定", text(ac, R.id.yhk_tstv));
		assertEquals(View.VISIBLE, ac.findViewById(R.id.to_bangd).getVisibility());
		ac.findViewById(R.id.to_tx).performClick();
		Intent next = shadowOf(ac).getNextStartedActivity();
		assertEquals(BankCardActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog() instanceof TxCustomEditDialog);
	}

	@Test
	public void billListShowsOneSignPerRow() throws Exception {
		signIn("13800000001");
		BalanceActivity balance = openBalance();
		balance.findViewById(R.id.activity_balance_tv_turn).performClick();
		Intent next = shadowOf(balance).getNextStartedActivity();
		BalanceDetailActivity ac = Robolectric.buildActivity(BalanceDetailActivity.class, next).setup().get();
		ListView lv = ((PullToRefreshListView) ac.findViewById(R.id.wdetail_lstv)).getRefreshableView();
		// The bills arrive from the server; rows unwraps the adapter the pull-to-refresh list
		// wraps in a header adapter, so counting is over bill rows only.
		idleUntil(() -> lv.getAdapter() != null && rows(lv).getCount() == 4);
		ListAdapter rows = rows(lv);
		// Each row shows exactly one sign, whether the amount is an expense or an income.
		String[] want = {"-100.00", "+50.00", "+10.00", "+9.00"};
		for (int i = 0; i < want.length; i++) {
			assertEquals(want[i], amount(rows.getView(i, null, lv)));
			assertEquals(want[i], amount(rows.getView(i, null, lv))); // drawn again: still one sign
		}
		assertEquals("平台补助", ((TextView) rows.getView(1, null, lv).findViewById(R.id.bill_content)).getText());
		PullToRefreshListView p = ac.findViewById(R.id.wdetail_lstv);
		GrabHallTest.pull(p, 100, 150, 152, 1100, 110, 110); // back before letting go: no reload
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		GrabHallTest.pull(p); // let go past the point: one reload, and the refresh ends with it
		assertTrue(p.isRefreshing());
		idleUntil(() -> !p.isRefreshing());
	}


	/**
	 * The refreshable list gets a HeaderViewListAdapter once headers are added; the wrapped
	 * adapter holds only the data rows.
	 */
	private static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String amount(View row) {
		return ((TextView) row.findViewById(R.id.amount)).getText().toString();
	}
}
