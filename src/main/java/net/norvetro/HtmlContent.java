package net.norvetro;

/**
 * Content data carrying the URL of a gzipped tar of an HTML banner to download.
 */
final class HtmlContent extends ContentData {
	public final String url;

	public HtmlContent(String url) {
		this.url = url;
	}
}
