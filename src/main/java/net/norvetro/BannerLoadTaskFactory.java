package net.norvetro;

/**
 * Makes the task that loads the banner list: the ad server's list, or the built-in set in debug mode.
 */
final class BannerLoadTaskFactory implements DataLoadTaskFactory {

	@Override
	public final DataLoadTask createTask(final DataLoadListener listener) {
		if (Apricot.isDebug())
			return new TestDataLoadTask(listener);
		else
			return new BannerListFetcher(listener);
	}
}
