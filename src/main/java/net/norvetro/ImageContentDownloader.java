/*
 * Turns image content into a local file. A cached path is reused if its file still exists.
 * Otherwise the URL is fetched over HTTP into a randomly named file in the norvetro folder of the
 * app cache directory, and that path is recorded in Apricot's content cache. Any failure, a
 * non-200 status included, is logged and yields null instead of content.
 */
package net.norvetro;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ImageContentDownloader implements BannerLoader {
	
	@Override
	public final BannerContent load(Context context, ContentData data) {
		String imageUrl = ((ImageContent) data).url;
		String path;
		// loading image:
		if (Apricot.contentCache.containsKey(imageUrl) && new File(Apricot.contentCache.get(imageUrl)).exists())
			path = Apricot.contentCache.get(imageUrl);
		else {
			path = null;
			String fileName = "" + Math.abs(Apricot.random.nextLong());
			File cacheDir = new File(context.getCacheDir(), "norvetro");
			cacheDir.mkdirs();
			File targetFile = new File(cacheDir, fileName);
			
			// downloading
			try {
				byte data2[] = new byte[2048];
				BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(targetFile));
		        DefaultHttpClient httpClient = new DefaultHttpClient();
		        try {
			        HttpGet httpGet = new HttpGet(imageUrl);
			        HttpResponse response = httpClient.execute(httpGet);
			        if (response.getStatusLine().getStatusCode() == 200) {
			        	// read data
						HttpEntity entity = response.getEntity();
						BufferedInputStream input = new BufferedInputStream(entity.getContent());
						int bytesRead;
						// copy it to file
						while ((bytesRead = input.read(data2)) != -1) {
							output.write(data2, 0, bytesRead);
						}
						output.flush();
						input.close();
			        } else
			        	throw new Exception("Banner couldn't be downloaded");
		        } finally {
		        	// The file is closed on every path; shutting the manager down closes the
		        	// response stream with its connection.
		        	output.close();
		        	httpClient.getConnectionManager().shutdown();
		        }
		        // The URL is recorded only after a complete 200 download, so a failed attempt
		        // leaves no cache entry to reuse.
		        Apricot.contentCache.put(imageUrl, targetFile.getAbsolutePath());
		        path = targetFile.getAbsolutePath();
			} catch (Throwable t) {
				Log.e("Apricot_ImageContentDownloader", "Image banner couldn't be downloaded: io error", t);
				return null;
			}
		}
		return new ImageFileContent(path);
	}
}
