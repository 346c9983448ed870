/*
 * Removes a banner from the rotator's active list and opens its data's URL with an ACTION_VIEW
 * intent from the container's context. It then calls spawnBanners on the rotator.
 */
package net.norvetro;

import android.content.Intent;
import android.net.Uri;

final class OpenUrlRunnable implements Runnable {

	private BannerRotator rotator;
	private BannerHandle banner;
	
	OpenUrlRunnable(final BannerRotator rotator, final BannerHandle banner) {
		this.rotator = rotator;
		this.banner = banner;
	}
	
	public final void run() {
		rotator.activeBanners.remove(banner);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getBannerData().url));
		rotator.container.getContext().startActivity(intent);
		rotator.spawnBanners();
	}
	
}
