package net.norvetro;

import android.view.ViewGroup;

/**
 * Handle of a banner that is not shown yet: its content is downloaded while its wait time runs,
 * and once both are done the listener is told that it is loaded.
 */
final class WaitingBanner implements BannerHandle, DataLoadListener {
	final ViewGroup container;
	private final BannerData data;
	private final BannerEventListener listener;
	private final Runnable viewTask = new WaitTimeOverTask(this);
	private DataLoadTask loadTask = null;
	private boolean visible = false;
	/** The downloaded content for both orientations, kept for the banner that shows it. */
	ContentPair loadedContent = null;

	WaitingBanner(final ViewGroup container, final BannerData data, final BannerEventListener listener) {
		this.container = container;
		this.data = data;
		this.listener = listener;
	}

	@Override
	public final void start() {
		loadTask = ContentDownloadTaskFactory.getInstance().createTask(container.getContext(), data.content, this);
		// ContentDownloadTask reads the content data from its first parameter.
		loadTask.execute((Object[]) new ContentPair[] { data.content });
		Apricot.getHandler().postDelayed(viewTask, data.waitTime);
	}

	// Called by WaitTimeOverTask when the wait time is over
	final void setVisible() {
		visible = true;
		if (loadedContent != null)
			listener.onBannerLoaded(this);
	}

	@Override
	public final void onLoaded(final Object content) {
		loadTask = null;
		loadedContent = (ContentPair) content;
		if (visible)
			listener.onBannerLoaded(this);
	}

	@Override
	public final void onFailed() {
		loadTask = null;
		listener.onBannerFailed(this);
	}

	@Override
	public final SuspendedBanner suspend(final boolean persistent) {
		// Nothing is shown yet, so the download and the wait are dropped and start again later.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		Apricot.getHandler().removeCallbacks(viewTask);
		return new WaitingEntry(data, listener, persistent);
	}

	@Override
	public final BannerData getBannerData() {
		return data;
	}

	@Override
	public final boolean isVisible() {
		return visible;
	}

	@Override
	public final boolean isInteractive() {
		return false;
	}
}
