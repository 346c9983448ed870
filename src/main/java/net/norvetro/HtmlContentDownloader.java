/*
 * Downloads an HTML banner archive over HTTP, extracts it into the cache directory and returns its
 * html5.html as content. Later loads of the same URL reuse the cached path while that file still
 * exists.
 */
package net.norvetro;

import android.content.Context;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class HtmlContentDownloader implements BannerLoader {

	@Override
	public final BannerContent load(final Context context, final ContentData data) {
		try {
			final String uri = ((HtmlContent) data).url;
			if (!Apricot.contentCache.containsKey(uri)
					|| !new File(Apricot.contentCache.get(uri)).exists()) {
				final long pseudoRandomCode = Math.abs(Apricot.random.nextLong());
				final File bannerFolder = new File(context.getCacheDir(), "bannercache");
				bannerFolder.mkdirs();
				final File destination = new File(bannerFolder, "" + pseudoRandomCode);

				// downloading
				final HttpResponse response = (new DefaultHttpClient()).execute(new HttpGet(uri));
				if (response.getStatusLine().getStatusCode() != 200) {
					// error
					throw new Exception("Banner couldn't be downloaded");
				} else {
					// download ok, extracting
					final HttpEntity inread = response.getEntity();
					final File htmlData = TarExtractor.extractTar(inread.getContent(),
							destination);
					// The cache maps the URL to the entry page, not to the archive folder, and is
					// filled only after a successful extraction.
					Apricot.contentCache.put(uri, new File(htmlData, "html5.html").getAbsolutePath());
				}
			}

			return new HtmlFileContent(Apricot.contentCache.get(uri));
		} catch (Throwable e) {
			// Checked exceptions leave this method unwrapped, so callers see the original
			// exception type.
			throw sneakyThrow(e);
		}
	}

	// rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
