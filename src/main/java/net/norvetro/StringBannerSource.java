package net.norvetro;

final class StringBannerSource extends BannerContent {
	public StringBannerSource(final String filename) {
		super(filename);
	}
}
