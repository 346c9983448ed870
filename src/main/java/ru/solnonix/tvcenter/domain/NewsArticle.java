/*
 * An immutable news article record. The constructor requires a non-blank id and title and a
 * non-null textUrl, while the other fields may be null. The id is lowercased on entry, and
 * equality and hashing use only the id, so ids differing only in case compare equal.
 */
package ru.solnonix.tvcenter.domain;

public class NewsArticle {

	public final String id;
	public final long date;
	public final String title;
	public final String description;
	public final String textUrl;
	public final String shareUrl;
	public final String pictureUrl;
	public final String previewUrl;
	public final String videoUrl;

	//-------------------------------------------------------------------------

	public NewsArticle(String id, long date, String title, String description, String textUrl, String shareUrl, String pictureUrl, String previewUrl, String videoUrl) {
		if (id == null || "".equals(id.trim()))
			throw new IllegalArgumentException("Argument 'id' must not be empty");
		if (title == null || "".equals(title.trim()))
			throw new IllegalArgumentException("Argument 'title' must not be empty");
		if (textUrl == null)
			throw new IllegalArgumentException("Argument 'textUrl' must not be null");
		
		// Lowercased with the default locale, so equals and hashCode treat input case as
		// irrelevant.
		this.id = id.toLowerCase();
		this.date = date;
		this.title = title;
		this.description = description;
		this.textUrl = textUrl;
		this.shareUrl = shareUrl;
		this.pictureUrl = pictureUrl;
		this.previewUrl = previewUrl;
		this.videoUrl = videoUrl;
	}

	//-------------------------------------------------------------------------
	
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
	
	@Override
	public boolean equals (Object obj) {
		// Two articles with the same id are equal even when their other fields differ.
		return (obj instanceof NewsArticle) && (((NewsArticle)obj).id.equals(this.id)); 
	}
	
	@Override
	public String toString() {
		return "NewsArticle [" + this.id + "] " + this.title;
	}

}
