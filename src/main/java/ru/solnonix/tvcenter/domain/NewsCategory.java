/*
 * A news category with a non-blank id and title. The id is lowercased, and equality and hashing
 * use the id alone.
 */
package ru.solnonix.tvcenter.domain;

public final class NewsCategory {

	public final String id;
	public final String title;

	//-------------------------------------------------------------------------

	public NewsCategory(String id, String title) {
		if (id == null || "".equals(id.trim()))
			throw new IllegalArgumentException("Argument 'id' must not be empty");
		if (title == null || "".equals(title.trim()))
			throw new IllegalArgumentException("Argument 'title' must not be empty");
		
		this.id = id.toLowerCase();
		this.title = title;
	}

	//-------------------------------------------------------------------------
	
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
	
	@Override
	public boolean equals (Object obj) {
		return (obj instanceof NewsCategory) && (((NewsCategory)obj).id.equals(this.id)); 
	}
	
}
