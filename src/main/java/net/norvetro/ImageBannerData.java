package net.norvetro;

/**
 * Content data naming an image bundled with the library.
 */
final class ImageBannerData extends ContentData {
	public final String name;

	public ImageBannerData(String name) {
		this.name = name;
	}
}
