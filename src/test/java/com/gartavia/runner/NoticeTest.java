/*
 * Tests the notice center list. list() waits for the three notices the test server returns. rows()
 * unwraps the header adapter the pull-to-refresh list adds, and tap() shifts positions by one for
 * that header. Read state is checked two ways: the colour of each row's to_look label, and the
 * shared preferences file the app writes. Both checks span activities that are destroyed and
 * rebuilt.
 */
package com.gartavia.runner;

import static com.gartavia.runner.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavia.runner.testing.RunnerTestRunner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Notices: the list and its reloads, read marks kept after leaving, the detail screen. */
@RunWith(RunnerTestRunner.class)
public class NoticeTest {

	/**
	 * Full ARGB values compared with getCurrentTextColor: green marks an unread notice, gray a
	 * read one.
	 */
	private static final int GREEN = 0xFF1E9E3A, GRAY = 0xFF999999;

	private static ListView list(NoticeCenterActivity ac) {
		ListView lv = ((PullToRefreshListView) ac.findViewById(R.id.notice_c_lstv)).getRefreshableView();
		idleUntil(() -> rows(lv).getCount() == 3);
		return lv;
	}

	private static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Unwrapping makes indices count data rows only; the raw adapter also counts the pull
		// header and footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static TextView field(ListView lv, int row, int id) {
		return (TextView) rows(lv).getView(row, null, lv).findViewById(id);
	}

	/** Taps data row `row`; the list's pull header takes position 0. */
	private static void tap(ListView lv, int row) {
		lv.performItemClick(null, row + 1, row + 1);
	}

	@Test
	public void openedNoticeShowsItsTextAndStaysReadAfterLeaving() throws Exception {
		signIn("13800000001");
		ActivityController<NoticeCenterActivity> first = Robolectric.buildActivity(NoticeCenterActivity.class).setup();
		ListView lv = list(first.get());
		assertEquals("端午节配送安排", field(lv, 0, R.id.subject_v).getText());
		assertEquals("2016-05-10 07:30:00", field(lv, 2, R.id.createAt_v).getText());
		// Before any tap, every row is unread.
		assertEquals(GREEN, field(lv, 0, R.id.to_look).getCurrentTextColor());

		tap(lv, 0);
		Intent next = shadowOf(first.get()).getNextStartedActivity();
		NoticeCenterDetailActivity detail = Robolectric.buildActivity(NoticeCenterDetailActivity.class, next).setup().get();
		assertEquals("端午节配送安排", ((TextView) detail.findViewById(R.id.notice_d_title)).getText());
		assertEquals("2016-06-01 08:00:00", ((TextView) detail.findViewById(R.id.notice_d_date)).getText());
		assertEquals("端午节期间正常接单，节日补助另行发放。", ((TextView) detail.findViewById(R.id.notice_d_content)).getText());
		// The first screen is fully destroyed, so the second visit must load its read marks from
		// storage rather than from that activity.
		first.pause().stop().destroy();

		ActivityController<NoticeCenterActivity> again = Robolectric.buildActivity(NoticeCenterActivity.class).setup();
		ListView lv2 = list(again.get());
		// Only the notice tapped on the first visit turns gray.
		assertEquals(GRAY, field(lv2, 0, R.id.to_look).getCurrentTextColor());
		assertEquals(GREEN, field(lv2, 1, R.id.to_look).getCurrentTextColor());
		assertEquals(GREEN, field(lv2, 2, R.id.to_look).getCurrentTextColor());

		tap(lv2, 1); // the second visit's mark is written too, so it is there after a restart
		again.pause().stop();
		// The file is read right after stop. It must already hold the createAt text of both tapped
		// rows.
		String file = new String(Files.readAllBytes(new File(app().getDataDir(), "shared_prefs/isReaded.xml").toPath()), "UTF-8");
		assertTrue(file, file.contains(field(lv2, 0, R.id.createAt_v).getText()) && file.contains(field(lv2, 1, R.id.createAt_v).getText()));
	}

	@Test
	public void reloadsLeaveNoStaleOrDoubledRows() throws Exception {
		signIn("13800000001");
		ActivityController<NoticeCenterActivity> c = Robolectric.buildActivity(NoticeCenterActivity.class).setup();
		PullToRefreshListView p = c.get().findViewById(R.id.notice_c_lstv);
		ListView lv = list(c.get());
		// While the lock is held, the reload started by the restart cannot finish. That lets the
		// emptied list and the overlapping pull be seen.
		synchronized (server()) { // replies wait until the block ends
			c.pause().stop().restart().start().resume(); // back from a detail screen
			assertEquals(2, lv.getCount()); // the list knows its rows went: pull header and footer left
			GrabHallTest.pull(p); // a pull while that reload runs
		}
		Thread.sleep(500);
		idleUntil(() -> rows(lv).getCount() >= 3);
		Thread.sleep(500);
		idleUntil(() -> true);
		// After both reloads have ended there must be exactly three rows: no stale rows left and
		// no doubled set.
		assertEquals(3, rows(lv).getCount());
		GrabHallTest.pull(p, 100, 150, 152, 1100, 110, 110); // back before letting go: no reload
		// The latest dialog, left from the earlier reload, must not be showing again after a
		// cancelled pull.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		GrabHallTest.pull(p); // let go past the point: one reload, and the refresh ends with it
		assertTrue(p.isRefreshing());
		idleUntil(() -> !p.isRefreshing());
	}

	@Test
	public void tappingThePullHeaderOpensNothing() throws Exception {
		signIn("13800000001");
		NoticeCenterActivity ac = Robolectric.buildActivity(NoticeCenterActivity.class).setup().get();
		ListView lv = list(ac);
		// Position 0 is the pull header itself, so the first notice must stay unread.
		lv.performItemClick(null, 0, 0);
		assertNull(shadowOf(ac).getNextStartedActivity());
		assertEquals(GREEN, field(lv, 0, R.id.to_look).getCurrentTextColor());
	}
}
