/*
 * Passes a click on a banner's content view to RunningBanner.onContentClicked, with the banner and
 * content given at construction.
 */
package net.norvetro;

import android.view.View;

final class BannerClickListener implements View.OnClickListener {

	private RunningBanner banner;
	private BannerContent content;

	BannerClickListener(final RunningBanner banner, final BannerContent content) {
		this.banner = banner;
		this.content = content;
	}

	@Override
	public final void onClick(final View v) {
		RunningBanner.onContentClicked(banner, content);
	}

}
