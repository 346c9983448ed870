package net.norvetro;

/**
 * Makes the task that loads the banner list: the ad server's list, or the built-in set in debug mode.
 */
final class BannerLoadTaskFactory implements DataLoadTaskFactory {

	@Override
	public final DataLoadTask createTask(final BannerListener bannerListener) {
		if (Apricot.isDebug())
			return new TestDataLoadTask(bannerListener);
		else
			return new BannerListFetcher(bannerListener);
	}
}
