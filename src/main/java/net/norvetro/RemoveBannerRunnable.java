/*
 * Removes one banner from the rotator's active list, then calls spawnBanners on the rotator.
 */
package net.norvetro;

final class RemoveBannerRunnable implements Runnable {

	private BannerRotator rotator;
	private BannerHandle banner;
	
	RemoveBannerRunnable(final BannerRotator rotator, final BannerHandle banner) {
		this.rotator = rotator;
		this.banner = banner;
	}
	
	public final void run() {
		rotator.activeBanners.remove(banner);
		rotator.spawnBanners();
	}
	
}
