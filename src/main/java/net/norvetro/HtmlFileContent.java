/*
 * Banner content backed by the path of a local HTML file.
 */
package net.norvetro;

final class HtmlFileContent extends BannerContent {
	public HtmlFileContent(final String filename) {
		super(filename);
	}
}
