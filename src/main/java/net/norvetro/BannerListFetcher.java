/*
 * Fetches the banner list as a background DataLoadTask. It posts a form with the protocol version,
 * the request type and Apricot's target id, reads the JSON reply, and builds a BannerList of
 * chapters and parsed banners. Any failure, including a status other than 200, is rethrown
 * unchanged from load. The HTTP client's connection manager is shut down whether or not the load
 * succeeds.
 */
package net.norvetro;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class BannerListFetcher extends DataLoadTask {

	public BannerListFetcher(final DataLoadListener listener) {
		super(listener);
	}

	@Override
	protected final Object load(final Object[] data) {
		final DefaultHttpClient client = new DefaultHttpClient();
		try {
			final HttpPost request = new HttpPost("http://adserver.example/req.php");
			final List params = new ArrayList();
			params.add(new BasicNameValuePair("prot_ver", "1"));
			params.add(new BasicNameValuePair("req", "1"));
			params.add(new BasicNameValuePair("target_id", Apricot.getTargetId()));
			request.setEntity(new UrlEncodedFormEntity(params));
			final HttpResponse response = client.execute(request);
		
			if (response.getStatusLine().getStatusCode() != 200)
				throw new Exception("Banners couldn't be loaded: http status is not OK");
		
			final StringWriter sw = new StringWriter();
			final char buffer[] = new char[2048];
			int read;
			// The body is decoded with the platform default charset.
			final InputStreamReader reader = new InputStreamReader(new BufferedInputStream(response.getEntity().getContent()));
			while ((read = reader.read(buffer)) != -1)
				sw.write(buffer, 0, read);
			final JSONObject object = new JSONObject(sw.toString());
		
			final BannerList result = new BannerList();
			final JSONArray chapters = object.getJSONArray("chapters");
			for (int i = 0; i < chapters.length(); i++) {
				final JSONObject h = chapters.getJSONObject(i);
				// chapter_name is optional, but chapter_id is required; if it is missing, a
				// JSONException ends the whole load.
				if (h.has("chapter_name"))
					result.chapters.add(new Chapter(h.getString("chapter_id"), h.getString("chapter_name")));
				else
					result.chapters.add(new Chapter(h.getString("chapter_id")));
			}
			final JSONArray advs = object.getJSONArray("advs");
			for (int i = 0; i < advs.length(); i++) {
				// Entries for which the parser returns null are skipped, and the load continues.
				final BannerData b = BannerDataParser.getInstance().parse(advs.getJSONObject(i));
				if (b != null)
					result.banners.add(b);
			}
			return result;
		} catch (Throwable e) {
			// Lets checked exceptions such as IOException or JSONException leave load unwrapped,
			// even though load declares none.
			throw sneakyThrow(e);
		} finally {
			// Shutting the manager down closes the response stream with its connection.
			client.getConnectionManager().shutdown();
		}
	}

	// rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
		// RuntimeException return type exists only so callers can write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
