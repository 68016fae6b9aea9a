/*
 * Checks that PerformanceLogger ignores splits made before start(), times each split from the one
 * before it, and names an unnamed split "EventNo" followed by a number.
 */
package org.belsatia.browse.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class PerformanceLoggerTest {

	@Test
	public void eachSplitIsTimedFromTheOneBefore() throws Exception {
		PerformanceLogger logger = new PerformanceLogger();
		// Comes before start(), so this split must be missing from the stats; the last assertion
		// checks that.
		logger.split("ignored before start");
		logger.start();
		Thread.sleep(300);
		logger.split("first");
		Thread.sleep(20);
		logger.split();
		logger.stop();
		String stats = logger.getStats();
		Matcher first = Pattern.compile("first: (\\d+) millisecs").matcher(stats);
		Matcher second = Pattern.compile("EventNo1: (\\d+) millisecs").matcher(stats);
		assertTrue(stats, first.find() && second.find());
		assertTrue(stats, Long.parseLong(first.group(1)) >= 300);
		// A time under 300 shows that the second split is counted from "first", not from start().
		assertTrue(stats, Long.parseLong(second.group(1)) < 300);
		assertEquals(stats, -1, stats.indexOf("ignored"));
	}
}
