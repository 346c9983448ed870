/*
 * One parade entry. The constructor requires an air time, a non-blank title and a non-null
 * description. Equality and hashing delegate to AirTime's packed value, so two entries at the same
 * slot are equal whatever their titles.
 */
package ru.solnonix.tvcenter.domain;

public class ParadeItem {
	
	public final AirTime airTime;
	public final String title;
	public final String description;
	public final String pictureUrl;
	public final String previewUrl;

	public ParadeItem(AirTime airTime, String title, String description, String pictureUrl, String previewUrl) {
		if (title == null || "".equals(title.trim()))
			throw new IllegalArgumentException("Argument 'title' must not be empty");
		if (description == null)
			throw new IllegalArgumentException("Argument 'description' must not be null");
		if (airTime == null)
			throw new IllegalArgumentException("Argument 'airTime' must not be null");
		
		this.airTime = airTime;
		this.title = title;
		this.description = description;
		this.pictureUrl = pictureUrl;
		this.previewUrl = previewUrl;
	}

	//-------------------------------------------------------------------------
	
	@Override
	public int hashCode() {
		return airTime.hashCode();
	}
	
	@Override
	public boolean equals (Object obj) {
		return (obj instanceof ParadeItem) && ((ParadeItem)obj).airTime.equals(airTime); 
	}
	
	@Override
	public String toString() {
		return "ParadeItem [" + airTime +"] " + title;
	}

}
