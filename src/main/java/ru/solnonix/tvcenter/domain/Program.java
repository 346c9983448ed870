/*
 * A program record with a non-blank id and title and a non-null description and archive URL. The
 * id is lowercased, and equality uses it alone; SetProgramArchiveListAsyncTask relies on this when
 * comparing with the program tagged on a view.
 */
package ru.solnonix.tvcenter.domain;

public class Program {

	public final String id;
	public final String title;
	public final String description;
	public final String pictureUrl;
	public final String previewUrl;
	public final String archiveUrl;

	//-------------------------------------------------------------------------
	
	public Program(String id, String title, String description, String archiveUrl, String pictureUrl, String previewUrl) {
		if (id == null || "".equals(id.trim()))
			throw new IllegalArgumentException("Argument 'id' must not be empty");
		if (title == null || "".equals(title.trim()))
			throw new IllegalArgumentException("Argument 'title' must not be empty");
		if (description == null)
			throw new IllegalArgumentException("Argument 'description' must not be null");
		if (archiveUrl == null)
			throw new IllegalArgumentException("Argument 'archiveUrl' must not be null");

		this.id = id.toLowerCase();
		this.title = title;
		this.description = description;
		this.pictureUrl = pictureUrl;
		this.previewUrl = previewUrl;
		this.archiveUrl = archiveUrl;
	}

	//-------------------------------------------------------------------------
	
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
	
	@Override
	public boolean equals (Object obj) {
		return (obj instanceof Program) && (((Program)obj).id.equals(this.id)); 
	}
	
	@Override
	public String toString() {
		return "Program [" + this.id +"] " + this.title;
	}

}
