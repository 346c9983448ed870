package net.norvetro;

import android.view.View;

final class BannerClickListener2 implements View.OnClickListener {

	private RunningBanner banner;

	BannerClickListener2(final RunningBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void onClick(final View v) {
		RunningBanner.onCloseClicked(banner);
	}

}
