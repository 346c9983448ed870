/*
 * Bundled image resources become cache files, and their paths are returned as ImageFileContent,
 * keyed in Apricot.contentCache by resource name.
 */
package net.norvetro;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a bundled image banner into the cache directory once and reuses the file by name while
 * it still exists.
 */
final class ImageBannerLoader implements BannerLoader {

	@Override
	public final BannerContent load(Context context, ContentData data) throws IOException {
		String name = ((ImageBannerData) data).name;
		// A cache entry whose file has been removed counts as a miss, and the image is copied
		// again under a new random name.
		if (!Apricot.contentCache.containsKey(name) || !new File(Apricot.contentCache.get(name)).exists()) {
			File cacheDir = new File(context.getCacheDir(), "norvetro");
			cacheDir.mkdirs();
			File targetFile = new File(cacheDir, "" + Math.abs(Apricot.random.nextLong()));

			byte data2[] = new byte[2048];
			BufferedInputStream input = new BufferedInputStream(BannerResources.openResource(name));
			BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(targetFile));
			int bytesRead;
			while ((bytesRead = input.read(data2)) != -1)
				output.write(data2, 0, bytesRead);
			output.flush();
			output.close();
			input.close();
			// The entry is stored only after the copy finishes, so a failed copy leaves no entry
			// and the next call copies again.
			Apricot.contentCache.put(name, targetFile.getAbsolutePath());
		}
		return new ImageFileContent(Apricot.contentCache.get(name));
	}
}
