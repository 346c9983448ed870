/*
 * Identifies an air slot as a calendar day plus minutes after that day's midnight, packed into one
 * long. One group of constructors builds the packing from a date and an offset, and another
 * unpacks it. Both derive the millisecond instants day and time through a Calendar, which they
 * modify. Equality and hashing depend only on the packed value.
 */
package ru.solnonix.tvcenter.domain;

import java.util.Calendar;
import java.util.Date;

public class AirTime {

	public final long day;
	public final long time;
	/**
	 * Packing is ((year * 100 + zero-based month) * 100 + day of month) * 100000 + minutes. For
	 * example, 15 March 2013 (MONTH 2) with offset 90 gives 2013021500090.
	 */
	public final long encodedTime;
	
	private static final long MONTH_LEN = 100;
	private static final long DAY_LEN = 100;
	private static final long MINUTES_OFFSET_LEN = 100000;
	
	public AirTime(Date day, long minutesOffset, Calendar calendarToUse) {
		// Offsets run from 0 to 2879, so time can fall on the following day. For example, 1500 is
		// 25:00, which is 01:00 the next day.
		if (minutesOffset < 0 || minutesOffset >= 2880) 
			throw new IllegalArgumentException("Argument 'minutesOffset' must be non negative and less than 2 days");
		
		Calendar cal;
		if (calendarToUse == null)
			cal = Calendar.getInstance();
		else
			cal = calendarToUse;
			
		// The passed calendar is overwritten. A caller reusing it sees the final state, with the
		// air instant set.
		cal.setTime(day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		this.day = cal.getTimeInMillis();
		
		// Encoded as YYYYMMDD followed by a five-digit minutes offset
		encodedTime =
			(
				(cal.get(Calendar.YEAR) * MONTH_LEN
					+ cal.get(Calendar.MONTH)) * DAY_LEN
					+ cal.get(Calendar.DAY_OF_MONTH)
			) * MINUTES_OFFSET_LEN
				+ minutesOffset;
		
		// Within this constructor the remainder equals minutesOffset, so the air instant is
		// midnight plus the offset.
		cal.add(Calendar.MINUTE, (int)(encodedTime % MINUTES_OFFSET_LEN));

		this.time = cal.getTimeInMillis();
	}

	public AirTime(Date day, long minutesOffset) {
		this(day, minutesOffset, null);
	}

	public AirTime(long day, long minutesOffset, Calendar calendarToUse) {
		this(new Date(day), minutesOffset, calendarToUse);
	}
	
	public AirTime(long day, long minutesOffset) {
		this(day, minutesOffset, null);
	}
	
	/**
	 * This constructor does no range check. The calendar is lenient by default, so out-of-range
	 * parts roll over into the next field.
	 */
	public AirTime(long encodedTime, Calendar calendarToUse) {
		this.encodedTime = encodedTime;
		
		Calendar cal;
		if (calendarToUse == null)
			cal = Calendar.getInstance();
		else
			cal = calendarToUse;
			
		// Unpacking 2013021500090 gives the day part 20130215, so year 2013, month 2 (March), day
		// 15, and 90 minutes from the remainder.
		long encodedDay = encodedTime / MINUTES_OFFSET_LEN;
		
		cal.set(Calendar.YEAR, (int)(encodedDay / DAY_LEN / MONTH_LEN));
		
		cal.set(Calendar.MONTH, (int)(encodedDay / DAY_LEN % MONTH_LEN));
		
		cal.set(Calendar.DAY_OF_MONTH, (int)(encodedDay % DAY_LEN));
		
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		this.day = cal.getTimeInMillis();
		
		cal.add(Calendar.MINUTE, (int)(encodedTime % MINUTES_OFFSET_LEN));

		this.time = cal.getTimeInMillis();
	}
	
	public AirTime(long encodedTime) {
		this(encodedTime, null);
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public int hashCode() {
		// Reducing the value modulo Integer.MAX_VALUE keeps it inside int range before the cast.
		return (int)(encodedTime % Integer.MAX_VALUE);
	}
	
	@Override
	public boolean equals (Object obj) {
		return (obj instanceof AirTime) && (((AirTime)obj).encodedTime == this.encodedTime); 
	}
	
	@Override
	public String toString() {
		return "AirTime [" + encodedTime + "]";
	}

}
