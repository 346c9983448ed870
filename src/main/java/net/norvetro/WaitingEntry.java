package net.norvetro;

import android.view.ViewGroup;

/**
 * A banner suspended before it was shown; binding a view makes it wait and load again.
 */
final class WaitingEntry implements SuspendedBanner {

	private final BannerData bannerData;
	private final BannerEventListener listener;
	private final boolean persistent;

	WaitingEntry(final BannerData bd, final BannerEventListener listener, final boolean persistent) {
		bannerData = bd;
		this.listener = listener;
		this.persistent = persistent;
	}

	@Override
	public final BannerHandle createView(final ViewGroup parent) {
		WaitingBanner b = new WaitingBanner(parent, bannerData, listener);
		b.start();
		return b;
	}

	@Override
	public final boolean isPersistent() {
		return persistent;
	}

	@Override
	public final BannerData getBannerData() {
		return bannerData;
	}

}
