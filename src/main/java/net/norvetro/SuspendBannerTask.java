package net.norvetro;

final class SuspendBannerTask implements Runnable {

	private BannerRotator rotator;
	private BannerHandle banner;

	SuspendBannerTask(final BannerRotator rotator, final BannerHandle banner) {
		this.rotator = rotator;
		this.banner = banner;
	}

	@Override
	public final void run() {
		// The failed banner is dropped and its place goes to the next one.
		rotator.activeBanners.remove(banner);
		rotator.spawnBanners();
	}

}
