/*
 * Shared singleton that builds a ContentDownloadTask with one loader per orientation, chosen by
 * the runtime class of each ContentData.
 */
package net.norvetro;

import android.content.Context;

final class ContentDownloadTaskFactory {
	private static ContentDownloadTaskFactory instance = new ContentDownloadTaskFactory();

	private ContentDownloadTaskFactory() {
	}

	public static ContentDownloadTaskFactory getInstance() {
		return instance;
	}

	/**
	 * Bundled banner data gets a copying loader and server content gets a downloader; an unknown
	 * type or null gives a null loader.
	 */
	private static BannerLoader loaderFor(final ContentData data) {
		if (data instanceof ImageBannerData)
			return new ImageBannerLoader();
		else if (data instanceof HtmlBannerData)
			return new HtmlBannerLoader();
		else if (data instanceof ImageContent)
			return new ImageContentDownloader();
		else if (data instanceof HtmlContent)
			return new HtmlContentDownloader();
		else
			return null;
	}

	public final DataLoadTask createTask(final Context context, final ContentPair data,
			final DataLoadListener listener) {
		return new ContentDownloadTask(context, new ContentPair(loaderFor((ContentData) data.horizontal),
				loaderFor((ContentData) data.vertical)), listener);
	}
}
