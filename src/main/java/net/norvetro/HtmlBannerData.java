package net.norvetro;

/**
 * Content data naming a gzipped tar of an HTML banner bundled with the library.
 */
final class HtmlBannerData extends ContentData {
	public final String name;

	public HtmlBannerData(String name) {
		this.name = name;
	}
}
