package net.norvetro;

/**
 * Content data carrying an HTML string for a banner.
 */
final class HtmlContent extends ContentData {
	public final String html;

	public HtmlContent(String html) {
		this.html = html;
	}
}
