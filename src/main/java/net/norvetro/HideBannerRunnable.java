/*
 * Removes one banner from the rotator's active list, then calls spawnBanners on the rotator.
 */
package net.norvetro;

final class HideBannerRunnable implements Runnable {

	private BannerRotator rotator;
	private BannerHandle banner;
	
	HideBannerRunnable(final BannerRotator rotator, final BannerHandle banner) {
		this.rotator = rotator;
		this.banner = banner;
	}
	
	@Override
	public final void run() {
		rotator.activeBanners.remove(banner);
		rotator.spawnBanners();
	}

}
