/*
 * Exercises FmptDBService's order queue on the app's database: insert or update by order id,
 * lookup, listing in insertion order, the ignored flag and deletion, then a dropped database.
 */
package com.gartavia.runner.db;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pushed-order queue, on the app's real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class FmptDBServiceTest {

	@Test
	public void queueKeepsEachOrderOnceAndForgetsDeletedOnes() {
		FmptDBService db = new FmptDBService(RuntimeEnvironment.getApplication());
		assertFalse(db.checkOrderID("7"));
		assertTrue(db.insertOrUpDateUserOrder("7", "0"));
		assertTrue(db.insertOrUpDateUserOrder("8", "0"));
		// Inserting "7" again updates its row instead of adding one, so "7" is listed once and
		// "-1" marks it as ignored.
		assertTrue(db.insertOrUpDateUserOrder("7", "-1"));
		assertTrue(db.checkOrderID("7"));
		assertEquals(Arrays.asList("7", "8"), db.queryOrders());
		assertTrue(db.isIgnoreOrder("7"));
		assertFalse(db.isIgnoreOrder("8"));
		assertTrue(db.delOrder("7"));
		assertFalse(db.delOrder("7"));
		assertFalse(db.checkOrderID("7"));
		assertEquals(Arrays.asList("8"), db.queryOrders());
		// After dropDB the same service reads an empty list and can still insert.
		new FmptDbHelper(RuntimeEnvironment.getApplication()).dropDB();
		assertEquals(Arrays.asList(), db.queryOrders());
		assertTrue(db.insertOrUpDateUserOrder("9", "0"));
	}
}
