/*
 * One archive entry as built by SetProgramArchiveListAsyncTask, whose dates are already shifted by
 * the local offset. Only the title is validated, and without equals the entries compare by
 * identity.
 */
package ru.solnonix.tvcenter.domain;

public class ProgramArchiveItem {
	
	public final long date;
	public final String title;
	public final String description;
	public final String pictureUrl;
	public final String previewUrl;
	public final String videoUrl;
	public final String shareUrl;

	public ProgramArchiveItem(long date, String title, String description, String pictureUrl, String previewUrl, String videoUrl, String shareUrl) {
		// Only a null or whitespace-only title is rejected. Description and every URL may be null.
		if (title == null || "".equals(title.trim()))
			throw new IllegalArgumentException("Argument 'title' must not be empty");
		
		this.date = date;
		this.title = title;
		this.description = description;
		this.pictureUrl = pictureUrl;
		this.previewUrl = previewUrl;
		this.videoUrl = videoUrl;
		this.shareUrl = shareUrl;
	}
	
}
