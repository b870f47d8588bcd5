/*
 * Calls TimeHelper.CountTime directly: a full date-time 400 days old gives "1年前", and a date or
 * time missing parts gives "".
 */
package com.raltafen.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** TimeHelper's own logic, called directly. */
public class TimeHelperTest {

	@Test
	public void countTimeShowsHowLongAgoAndNothingForATimeNotInFullForm() {
		// 400 days back is more than one full year and less than two, so the result is exactly one
		// year ago.
		assertEquals("1年前", TimeHelper.CountTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000))));
		assertEquals("", TimeHelper.CountTime("2024-01-01"));
		assertEquals("", TimeHelper.CountTime("2024-01-01 10:00"));
	}
}
