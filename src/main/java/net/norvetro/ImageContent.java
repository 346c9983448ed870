/*
 * Holds the image URL that ImageContentDownloader downloads and caches.
 */
package net.norvetro;

final class ImageContent extends ContentData {
	public final String url;

	public ImageContent(String url) {
		this.url = url;
	}
}
