/*
 * Replaces one active banner with a waiting one. The old banner is dropped, every other active
 * banner is suspended into the rotator's suspended list, and the new banner becomes the only
 * active one and is started.
 */
package net.norvetro;

import android.util.Log;

import java.util.List;

final class SwapBannerRunnable implements Runnable {

	private BannerRotator rotator;
	private BannerHandle banner;
	private WaitingBanner newBanner;
	
	SwapBannerRunnable(final BannerRotator rotator, final BannerHandle banner, final WaitingBanner newBanner) {
		this.rotator = rotator;
		this.banner = banner;
		this.newBanner = newBanner;
	}
	
	@Override
	public final void run() {
		rotator.activeBanners.remove(banner);
		
		for (BannerHandle b : (List<BannerHandle>) rotator.activeBanners) {
			try {
				// A banner that throws while being suspended is logged and not added to the
				// suspended list; the clear below removes it from the active list either way.
				SuspendedBanner sb = b.suspend(false);
				rotator.suspendedBanners.add(sb);
			} catch (Throwable e) {
				Log.w("Apricot_BannerRotator", "Couldn't suspend banner", e);
			}
		}
		rotator.activeBanners.clear();
		rotator.activeBanners.add(newBanner);
		newBanner.start();
	}

}
