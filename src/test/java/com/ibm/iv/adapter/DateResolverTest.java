/*
 * Checks where each resolver gets "now": SystemDateResolver from the system clock, DBDateResolver
 * from whatever its supplier returns.
 */
package com.ibm.iv.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.iv.adapter.common.time.impl.DBDateResolver;
import com.ibm.iv.adapter.common.time.impl.SystemDateResolver;

import java.util.Date;

import org.junit.Test;

/** Now-date resolution from the system clock and from the host's database clock. */
public class DateResolverTest {
	@Test
	public void nowComesFromTheChosenClock() {
		long before = System.currentTimeMillis();
		long now = new SystemDateResolver().getNow().getTime();
		// The resolved time must lie between two clock reads taken before and after the call.
		assertTrue(before <= now && now <= System.currentTimeMillis());

		Date databaseNow = new Date(1234567890000L);
		// The supplier returns a fixed date, and the resolver must give an equal one.
		assertEquals(databaseNow, new DBDateResolver(() -> databaseNow).getNow());
	}
}
