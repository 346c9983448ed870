/*
 * Groups parade items under one day value. Equality and hashing use only day, and the list is kept
 * as the very reference passed in.
 */
package ru.solnonix.tvcenter.domain;

import java.util.List;

public class ParadeDay {
	
	public final long day;
	public final List<ParadeItem> items;
	
	public ParadeDay(long day, List<ParadeItem> items) {
		this.day = day;
		this.items = items;
	}
	
	//-------------------------------------------------------------------------
	
	@Override
	public int hashCode() {
		return (int)(day % Integer.MAX_VALUE);
	}
	
	@Override
	public boolean equals (Object obj) {
		return (obj instanceof ParadeDay) && (((ParadeDay)obj).day == this.day); 
	}
	
	@Override
	public String toString() {
		return "Day [" + day + "]";
	}

}
