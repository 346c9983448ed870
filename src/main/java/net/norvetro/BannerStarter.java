package net.norvetro;

import android.util.Log;

/**
 * Replaces a loaded waiting banner by the banner that shows it.
 */
final class BannerStarter implements Runnable {

	private BannerRotator rotator;
	private WaitingBanner waiting;

	BannerStarter(final BannerRotator rotator, final WaitingBanner waiting) {
		this.rotator = rotator;
		this.waiting = waiting;
	}

	@Override
	public final void run() {
		// A banner suspended or dropped while it was loading is no longer active and is not shown.
		int index = rotator.activeBanners.indexOf(waiting);
		if (index < 0)
			return;
		RunningBanner banner;
		try {
			banner = new RunningBanner(waiting.container, waiting.getBannerData(), rotator, waiting.loadedContent);
		} catch (Throwable e) {
			Log.e("Apricot_BannerRotator", "Couldn't create banner", e);
			rotator.onBannerFailed(waiting);
			return;
		}
		rotator.activeBanners.set(index, banner);
		banner.start();
	}

}
