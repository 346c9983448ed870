/*
 * Loads a running banner's content. On any throwable it logs the error, hides the banner and
 * reports the failure to the banner's listener.
 */
package net.norvetro;

import android.util.Log;

final class ContentCreateRunnable implements Runnable {
	
	private RunningBanner banner;

	ContentCreateRunnable(RunningBanner banner) {
		this.banner = banner;
	}
	
	public void run() {
		try {
			banner.loadContent();
		} catch (Throwable e) {
			Log.e("Apricot_RunningBanner", "Couldn't create content view", e);
			banner.hideBanner();
			banner.eventListener.onBannerFailed(banner);
		}
	}
}
