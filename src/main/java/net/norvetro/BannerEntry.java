/*
 * Describes a banner that is waiting to be shown: its data, the listener for its events, a start
 * delay and its content pair. createView builds a RunningBanner inside the given parent, starts it
 * at once and returns it as the handle. isPersistent always reports false. The constructor rejects
 * null data, a null listener and null content; the delay is stored without any check.
 */
package net.norvetro;

import android.view.ViewGroup;

final class BannerEntry implements SuspendedBanner {

	public final BannerData bannerData;
	public final BannerEventListener listener;
	public final long delayMillis;
	public final ContentPair content;

	BannerEntry(final BannerData bd, final BannerEventListener listener, final long delay, final ContentPair content) {
		this(bd, listener, delay, content, (byte) 0);
	}
	
	private BannerEntry(final BannerData bd, final BannerEventListener listener, final long delay, final ContentPair content, final byte control) {
		if (bd == null)
			throw new IllegalArgumentException("Argument 'mBannerData' must not be null");
		if (listener == null)
			throw new IllegalArgumentException("Argument 'bannerEventListener' must not be null");
		if (content == null)
			throw new IllegalArgumentException("Argument 'content' must not be null");
		bannerData = bd;
		this.listener = listener;
		delayMillis = delay;
		this.content = content;
	}

	@Override
	public final BannerHandle createView(final ViewGroup parent) {
		RunningBanner b = new RunningBanner(parent, this);
		b.start();
		return b;
	}

	@Override
	public final boolean isPersistent() {
		return false;
	}

	@Override
	public final BannerData getBannerData() {
		return bannerData;
	}

}
