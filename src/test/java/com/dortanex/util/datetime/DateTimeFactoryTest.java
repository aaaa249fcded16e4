/*
 * Checks DateTimeFactory's conversions between ISO 8601 text, XML calendars, Gregorian calendars
 * and durations. This includes values offset from the current time and durations measured up to a
 * given time.
 */
package com.dortanex.util.datetime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;

import javax.xml.datatype.Duration;

import org.junit.jupiter.api.Test;

public class DateTimeFactoryTest {

	@Test
	public void durationBetweenParsedTimes() {
		Duration d = DateTimeFactory.calculateDuration(DateTimeFactory.newXMLGregorianCalendar("2026-03-01T10:00:00Z"),
				DateTimeFactory.newXMLGregorianCalendar("2026-03-01T11:30:00Z"));
		// 10:00 to 11:30 is 90 minutes, and 90 × 60 000 = 5 400 000 ms.
		assertEquals(5400000L, d.getTimeInMillis(new GregorianCalendar()));
		assertEquals(1, DateTimeFactory.newGregorianCalendar("2026-03-01T10:00:00Z").get(GregorianCalendar.DAY_OF_MONTH));
	}

	@Test
	public void nowOffsetAndDurationUntil() {
		// The clock is read before and after the call, so the offset result must fall within that
		// window shifted by one hour.
		long before = System.currentTimeMillis();
		GregorianCalendar inAnHour = DateTimeFactory.newGregorianCalendarOffsetBy("PT1H");
		long after = System.currentTimeMillis();
		assertTrue(inAnHour.getTimeInMillis() >= before + 3600000L && inAnHour.getTimeInMillis() <= after + 3600000L);

		long until = DateTimeFactory.getDurationTo(inAnHour).getTimeInMillis(new GregorianCalendar());
		// Some time passes after creation, so the remaining duration is at most an hour; the lower
		// bound allows up to a minute of slack.
		assertTrue(until <= 3600000L && until > 3600000L - 60000L, "until " + until);
		// The same check through the overload that takes an XML calendar.
		long untilXml = DateTimeFactory.getDurationTo(DateTimeFactory.newXMLGregorianCalendar(inAnHour)).getTimeInMillis(new GregorianCalendar());
		assertTrue(untilXml <= 3600000L && untilXml > 3600000L - 60000L, "until " + untilXml);
	}
}
