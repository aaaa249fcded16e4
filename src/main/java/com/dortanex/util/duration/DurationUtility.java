/*
 * Converts xs:duration values to milliseconds measured from a calendar reference point, and
 * renders a duration as a short approximate phrase taken from its largest non-zero field. Both
 * paths share one DatatypeFactory that is created when the class loads.
 */
package com.dortanex.util.duration;

import java.util.Calendar;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

public class DurationUtility {
	private static DatatypeFactory DATATYPE_FACTORY;
	
	static {
		try {
			DATATYPE_FACTORY = DatatypeFactory.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Failed to create an XML DatatypeFactory", e);
		}
	}

	/**
	 * Ordered from largest to smallest and kept parallel to fieldNames, so index i in one array
	 * matches index i in the other.
	 */
	private static DatatypeConstants.Field[] fields = new DatatypeConstants.Field[]{
		DatatypeConstants.YEARS, DatatypeConstants.MONTHS, DatatypeConstants.DAYS, DatatypeConstants.HOURS, DatatypeConstants.MINUTES, DatatypeConstants.SECONDS
	};
	
	private static String[] fieldNames = new String[] {
		"yr/s","mth/s","day/s","hr/s","min/s","sec"
	};
	private static final String NO_DURATION = "a moment";
	
	public static long asMilliseconds(Object isoDuration) throws IllegalArgumentException {
		return asMilliseconds(isoDuration, Calendar.getInstance());
	}
		
	/**
	 * The reference point matters because months and years have no fixed length: P1M measured from
	 * a 28-day month gives fewer milliseconds than P1M measured from a 31-day month. Any argument
	 * that is not a Duration is parsed from its toString().
	 */
	public static long asMilliseconds(Object isoDuration, Calendar referencePoint) throws IllegalArgumentException {
		Duration duration;
		
		if(isoDuration == null) {
			throw new IllegalArgumentException("No Duration provided");
		}
		
		try {
			if (isoDuration instanceof Duration) {
				duration = (Duration)isoDuration;
			} else {
				duration = DATATYPE_FACTORY.newDuration(isoDuration.toString());
			}
			
			return duration.getTimeInMillis(referencePoint);
			
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Not a valid ISO8601 duration: " + e.getMessage());
		}
	}	
	
	
	/**
	 * Only the first non-zero field, truncated to an int, is reported: P1Y2M gives "1 yr", P3D
	 * gives "3 days", and PT0.5S truncates to 0 seconds and so falls through to "a moment".
	 * Duration fields carry no sign, so -P2D also gives "2 days".
	 */
	public static String renderShortApproxDuration(Duration duration) { 
		if(duration == null) {
			return null;
		}
		for (int i = 0; i < fields.length; i++) {
			DatatypeConstants.Field field = fields[i];
			if (duration.getField(field) == null) {
				continue;
			}
			int size = duration.getField(field).intValue();
			if (size == 0) {
				continue;
			}
			
			String desc = fieldNames[i];
			if (desc.endsWith("/s")) {
				if (size != 1) {
					desc = desc.replaceAll("/s", "s");
				} else {
					desc = desc.replaceAll("/s", "");
				}
			}
			
			return "" + size + " " + desc;
		}
		return NO_DURATION;
	}
}
