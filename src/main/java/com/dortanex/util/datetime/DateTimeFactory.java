package com.dortanex.util.datetime;

import com.dortanex.util.duration.DurationUtility;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

public class DateTimeFactory {
	private static DatatypeFactory datatypeFactory;
	
	static {
		// If no DatatypeFactory can be created, the class fails to initialise, and every method
		// here becomes unusable rather than failing per call.
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Failed to initialise installed DatatypeFactory", e);
		}
	}
	
	/**
	 * Get the Duration represented by the given lexical
	 * <a href='http://www.w3.org/TR/xmlschema-2/#duration'>xs:Duration</a> String
	 * representation. The String representation of a Duration looks like:
	 * 
	 * [-]PnYnMnDTnHnMnS
	 * 
	 * See {@link Duration} for more details
	 */
	public static Duration newDuration(String lexicalRepresentation) {
		return datatypeFactory.newDuration(lexicalRepresentation);
	}
	
	/**
	 * Get the XMLGregorianCalendar represented by the given lexical
	 * <a href='http://www.w3.org/TR/xmlschema-2/#dateTime'>xs:XMLGregorianCalendar</a> String
	 * representation. The String representation of a XMLGregorianCalendar looks like this:
	 * CCYY-MM-DDThh:mm:ss with this variant: STimezone bnf ('+' | '-') hh ':' mm
	 * See {@link XMLGregorianCalendar} for more details
	 */
	public static XMLGregorianCalendar newXMLGregorianCalendar(String lexicalRepresentation) {
		return datatypeFactory.newXMLGregorianCalendar(lexicalRepresentation);
	}
	
	/**
	 * Get the GregorianCalendar represented by the given lexical
	 * <a href='http://www.w3.org/TR/xmlschema-2/#dateTime'>xs:XMLGregorianCalendar</a> String
	 * representation. The String representation of a XMLGregorianCalendar looks like this:
	 * CCYY-MM-DDThh:mm:ss with this variant: STimezone bnf ('+' | '-') hh ':' mm
	 * See {@link GregorianCalendar} for more details
	 */
	public static GregorianCalendar newGregorianCalendar(String lexicalRepresentation) {
		return newXMLGregorianCalendar(lexicalRepresentation).toGregorianCalendar();
	}
	
	/**
	 * Get the GregorianCalendar whose time is now offset by the specified String representation of a
	 * <a href='http://www.w3.org/TR/xmlschema-2/#duration'>xs:Duration</a> lexical representation. 
	 * The String representation of a Duration looks like:
	 * [-]PnYnMnDTnHnMnS
	 * See {@link GregorianCalendar} for more details
	 */
	public static GregorianCalendar newGregorianCalendarOffsetBy(String lexicalDuration) {
		// The cast requires the default locale's calendar to be a GregorianCalendar.
		GregorianCalendar calendar  = (GregorianCalendar)Calendar.getInstance();
		// The offset is resolved against the current date, so month and year lengths vary. On 1
		// February of a non-leap year, "P1M" adds 28 days, or 2,419,200,000 ms. A negative
		// duration moves the time back.
		calendar.setTimeInMillis(calendar.getTimeInMillis() + DurationUtility.asMilliseconds(lexicalDuration, calendar));
		return calendar;
	}
	
	
	/**
	 * cal must be a GregorianCalendar, or the cast throws ClassCastException.
	 */
	public static XMLGregorianCalendar newXMLGregorianCalendar(Calendar cal) {
		return datatypeFactory.newXMLGregorianCalendar((GregorianCalendar) cal);
	}
	
	/**
	 * The result is cal2 minus cal1 and is negative when cal2 is earlier. For example, 10:00 to
	 * 11:30 gives 5,400,000 ms.
	 */
	public static Duration calculateDuration(XMLGregorianCalendar cal1, XMLGregorianCalendar cal2) {
		long durationInMilliSeconds = cal2.toGregorianCalendar().getTimeInMillis() - cal1.toGregorianCalendar().getTimeInMillis();
		return datatypeFactory.newDuration(durationInMilliSeconds);
	}
	
	/**
	 * Measures from now until the given time, so a past time yields a negative Duration.
	 */
	public static Duration getDurationTo(XMLGregorianCalendar calendar) {
		return calculateDuration(
			datatypeFactory.newXMLGregorianCalendar(new GregorianCalendar()),
			calendar
		);
	}
	
	public static Duration getDurationTo(Calendar calendar) {
		return calculateDuration(
			datatypeFactory.newXMLGregorianCalendar(new GregorianCalendar()),
			newXMLGregorianCalendar(calendar)
		);
	}
	
	
}
