/*
 * Thin blocking helpers around the Apache HTTP client: one builds a form-encoded query string, and
 * the other two execute a request on a fresh client, treat any status other than 200 as an
 * IOException, and return the body as a string or a parsed property list.
 */
package ru.solnonix.shared;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/** Функции-оболочки для простых операций отправки HTTP-запросов */
public final class HttpUtils {
	
	/** Формирует строку с параметрами для отправки
	 * HTTP GET-запроса
	 * @param params параметры в следующем виде: [pName, pVal, pName, pval, ...]
	 * @return строка с параметрами в кодировке UTF-8
	 * @throws IllegalArgumentException если число параметров нечетное или указано пустое имя параметра
	 */
	public static String constructHttpGetParams(String... params) {
		// Names and values come in pairs, so an odd count such as three strings is rejected before
		// anything is built.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Argument 'params' must be provided in the following form: pName, pVal, pName, pVal, ...");
		}
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2) {
			if (params[i] == null || params[i].equals("")) {
				throw new IllegalArgumentException("ParamName must not be empty");
			}
			// A pair with a null value is skipped, so ("q", "a b", "page", null) yields q=a+b; an
			// empty array yields an empty string.
			if (params[i + 1] != null) {
				paramList.add(new BasicNameValuePair(params[i], params[i + 1]));				
			}
		}
		return URLEncodedUtils.format(paramList, "utf-8");
	}
	
	@SuppressWarnings("deprecation")
	public static String readHttpResponseAsString(HttpUriRequest request) throws IOException {
		HttpResponse res = new DefaultHttpClient().execute(request);
		// Even 201 or 204 count as errors here; the entity is consumed first so the connection is
		// released before throwing.
		if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (res.getEntity() != null) {
				res.getEntity().consumeContent();				
			}
			throw new IOException("Server returned error: " +
					"http status was " + res.getStatusLine().getStatusCode() +
					": " + res.getStatusLine().getReasonPhrase());
		}
		return StreamUtils.readStreamAsStringAndClose(res.getEntity().getContent());
	}
	
	@SuppressWarnings("deprecation")
	public static NSObject readHttpResponseAsPlist(HttpUriRequest request) throws IOException {
		HttpResponse res = new DefaultHttpClient().execute(request);
		if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (res.getEntity() != null) {
				res.getEntity().consumeContent();				
			}
			throw new IOException("Server returned error: " +
					"http status was " + res.getStatusLine().getStatusCode() +
					": " + res.getStatusLine().getReasonPhrase());
		}
		// Any parser failure, whatever its type, is wrapped as an IOException so callers handle
		// one exception type, after draining the remaining body.
		try {
			return PropertyListParser.parse(res.getEntity().getContent());
		} catch (Exception e) {
			if (res.getEntity() != null) {
				res.getEntity().consumeContent();
			}
			throw new IOException("Error reading response as a property list", e);
		}
	}
	
}
