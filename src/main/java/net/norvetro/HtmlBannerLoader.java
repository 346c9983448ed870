package net.norvetro;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks a bundled HTML banner into the cache directory once and reuses its html5.html while it
 * still exists.
 */
final class HtmlBannerLoader implements BannerLoader {

	@Override
	public final BannerContent load(Context context, ContentData data) throws IOException {
		String name = ((HtmlBannerData) data).name;
		if (!Apricot.contentCache.containsKey(name) || !new File(Apricot.contentCache.get(name)).exists()) {
			File bannerFolder = new File(context.getCacheDir(), "bannercache");
			bannerFolder.mkdirs();
			File destination = new File(bannerFolder, "" + Math.abs(Apricot.random.nextLong()));
			// The page is in the first directory of the archive.
			File htmlData = TarExtractor.extractTar(BannerResources.openResource(name), destination);
			Apricot.contentCache.put(name, new File(htmlData, "html5.html").getAbsolutePath());
		}
		return new HtmlFileContent(Apricot.contentCache.get(name));
	}
}
