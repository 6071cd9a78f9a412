/*
 * Checks the feedback screens end to end: the list loaded from the server, the add form that posts
 * a suggestion, and the detail screen. Tests reach the list's rows through the app's adapter,
 * unwrapped from the header adapter that the pull-to-refresh view adds. Each next screen is built
 * from the intent the previous one started. Every test runs signed in as postman 1 through the
 * @Before step.
 */
package com.gartavia.runner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Feedback list with its tags, adding one, its detail. */
@RunWith(RunnerTestRunner.class)
public class FeedbackTest {

	@Before
	public void signIn() throws Exception {
		TestApp.signIn("13800000001");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView listView(XFBActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.fb_lstv)).getRefreshableView();
	}

	/** The app's adapter behind the pull header, or null before the first load. */
	private static ListAdapter rows(XFBActivity list) {
		// The pull-to-refresh view adds a header, so a set adapter is a HeaderViewListAdapter; the
		// cast relies on that wrap.
		ListAdapter a = listView(list).getAdapter();
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	@Test
	public void listShowsTagsAndAddedFeedbackIsStoredAndShown() throws Exception {
		XFBActivity list = Robolectric.buildActivity(XFBActivity.class).setup().get();
		// Waits for the first load, which is what sets the adapter.
		TestApp.idleUntil(() -> rows(list) != null);
		View seeded = rows(list).getView(0, null, listView(list));
		assertEquals("希望增加夜间补助", text(seeded, R.id.fk_c));
		// The tag view shows each set tag between hash marks.
		assertEquals("#等待客户时间过长#", text(seeded, R.id.fk_c_checkBox));
		PullToRefreshListView p = list.findViewById(R.id.fb_lstv);
		// A drag that returns to 110 before release sends no request, so the progress dialog from
		// the first load stays dismissed.
		GrabHallTest.pull(p, 100, 150, 152, 1100, 110, 110); // back before letting go: no reload
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		GrabHallTest.pull(p); // let go past the point: one reload, and the refresh ends with it
		// The refresh is on right after release and ends when the reload's reply arrives.
		assertTrue(p.isRefreshing());
		TestApp.idleUntil(() -> !p.isRefreshing());

		list.findViewById(R.id.to_addfk).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		XAddFBActivity form = Robolectric.buildActivity(XAddFBActivity.class, add).setup().get();
		((CheckBox) form.findViewById(R.id.btn3)).setChecked(true);
		((EditText) form.findViewById(R.id.proposal)).setText("运费算少了");
		// With btn3 checked, the sent suggestion has distance 1 and touch and validation 0, as
		// checked below.
		form.findViewById(R.id.to_sendfk).performClick();
		TestApp.idleUntil(form::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		synchronized (TestApp.server()) {
			// Index 1 is the added suggestion; index 0 is the one the server starts with.
			JsonObject s = TestApp.server().suggestions().get(1);
			assertEquals("运费算少了", s.get("proposal").getAsString());
			assertEquals("1", s.get("distance").getAsString());
			assertEquals("0", s.get("touch").getAsString());
			assertEquals("0", s.get("validation").getAsString());
		}

		Thread.sleep(1100); // the list's GET reply above expires
		XFBActivity again = Robolectric.buildActivity(XFBActivity.class).setup().get();
		TestApp.idleUntil(() -> rows(again) != null);
		// Two rows: the starting one plus the new one, with the newest first at index 0.
		assertEquals(2, rows(again).getCount());
		View newest = rows(again).getView(0, null, listView(again));
		assertEquals("运费算少了", text(newest, R.id.fk_c));
		assertEquals("#价格计算不准确#", text(newest, R.id.fk_c_checkBox));

		listView(again).performItemClick(newest, 1, 1); // position 0 is the pull header
		Intent detail = shadowOf(again).getNextStartedActivity();
		XFBDetailActivity d = Robolectric.buildActivity(XFBDetailActivity.class, detail).setup().get();
		assertEquals("运费算少了", ((TextView) d.findViewById(R.id.proposal)).getText().toString());
		assertEquals("#价格计算不准确#", ((TextView) d.findViewById(R.id.fk_c_checkBox)).getText().toString());
	}

	@Test
	public void emptyProposalIsNotSent() {
		XAddFBActivity form = Robolectric.buildActivity(XAddFBActivity.class).setup().get();
		((CheckBox) form.findViewById(R.id.btn1)).setChecked(true);
		// A checked tag alone is not enough, because the proposal text is required.
		form.findViewById(R.id.to_sendfk).performClick();
		assertEquals("请输入意见内容", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		synchronized (TestApp.server()) {
			// Still only the suggestion the server starts with.
			assertEquals(1, TestApp.server().suggestions().size());
		}
	}

	@Test
	public void detailShowsAnswerAndEachSetTag() {
		com.gartavia.runner.jsonbean.Suggestion s = new com.google.gson.Gson().fromJson(
				"{\"proposal\":\"p\",\"createAt\":\"2016-05-21 21:00:00\",\"answer\":\"已处理\",\"answerAt\":\"2016-05-22 10:00:00\","
						+ "\"validation\":\"1\",\"touch\":\"1\",\"distance\":\"0\",\"other\":\"0\"}",
				com.gartavia.runner.jsonbean.Suggestion.class);
		// The detail reads a Suggestion from the suggestion extra, with no list or server
		// involved.
		Intent i = new Intent(TestApp.app(), XFBDetailActivity.class).putExtra("suggestion", s);
		XFBDetailActivity d = Robolectric.buildActivity(XFBDetailActivity.class, i).setup().get();
		// touch and validation at 1 give two tags joined back to back, and the fields at 0 add
		// none.
		assertEquals("#等待客户时间过长##客户地址选择误差过大#", ((TextView) d.findViewById(R.id.fk_c_checkBox)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.answer)).getText().toString().contains("已处理"));
		// answerAt shows exactly as given.
		assertEquals("2016-05-22 10:00:00", ((TextView) d.findViewById(R.id.answerAt)).getText().toString());
	}
}
