/*
 * Turns one banner's JSON object into BannerData. It asks the registered location parsers and
 * content parsers in the order they were added, and the first non-null result wins. It then reads
 * the timing and id fields. Any failure is logged and gives null instead of an exception.
 */
package net.norvetro;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class BannerDataParser {

	private static BannerDataParser instance = new BannerDataParser();

	private final List locationParsers;
	private final List contentParsers;

	private BannerDataParser() {
		locationParsers = new ArrayList();
		contentParsers = new ArrayList();
	}

	public static BannerDataParser getInstance() {
		return instance;
	}

	public final BannerData parse(final JSONObject object) {
		LocationData location = null;
		for (Object o : locationParsers) {
			if ((location = ((LocationParser) o).parse(object)) != null)
				break;
		}
		// Without a location the banner cannot be placed, so the whole entry is rejected.
		if (location == null) {
			Log.e("Apricot_BannerParser", "Malformed bannerData encountered: locationData couldn't be parsed");
			return null;
		}

		// parsing content sources
		ContentData portraitDefLayout[] = new ContentData[2];
		ContentData landscapeDefLayout[] = new ContentData[2];
		// Each orientation runs the content parsers twice, once with the fullscreen flag off and
		// once with it on.
		for (int i : new int[] { ContentPair.HORIZ, ContentPair.VERT }) {
			
			// looking for the appropriate content parser
			for (Object parser : contentParsers) {
				portraitDefLayout[i] = ((ContentParser) parser).parse(object, i, false);
				if (portraitDefLayout[i] != null)
					break; // found a matching parser
			}

			for (Object parser : contentParsers) {
				landscapeDefLayout[i] = ((ContentParser) parser).parse(object, i, true);
				if (landscapeDefLayout[i] != null)
					break; // found a matching parser
			}
		}
		
		// A missing orientation borrows the other one, so one piece of content serves both; if
		// both are missing, both stay null.
		if (portraitDefLayout[ContentPair.VERT] == null)
			portraitDefLayout[ContentPair.VERT] = portraitDefLayout[ContentPair.HORIZ];
		if (portraitDefLayout[ContentPair.HORIZ] == null)
			portraitDefLayout[ContentPair.HORIZ] = portraitDefLayout[ContentPair.VERT];
		if (landscapeDefLayout[ContentPair.VERT] == null)
			landscapeDefLayout[ContentPair.VERT] = landscapeDefLayout[ContentPair.HORIZ];
		if (landscapeDefLayout[ContentPair.HORIZ] == null)
			landscapeDefLayout[ContentPair.HORIZ] = landscapeDefLayout[ContentPair.VERT];
		
		ContentPair portraitDef = new ContentPair(portraitDefLayout);
		ContentPair landscapeDef;
		// The fullscreen pair is null only when no parser matched either orientation, while the
		// default pair is built even from two nulls.
		if (landscapeDefLayout[ContentPair.VERT] == null && landscapeDefLayout[ContentPair.HORIZ] == null)
			landscapeDef = null;
		else
			landscapeDef = new ContentPair(landscapeDefLayout);
		
		try {
			// other parameters
			int showInterval = object.has("show") ? Math.round(Float
					.parseFloat(object.getString("show")) * 1000) : 2000;

			int cycleInterval = object.has("wait") ? Math.round(Float
					.parseFloat(object.getString("wait")) * 1000) : 30000;

			int repeatCount = object.has("count") ? Integer.parseInt(object
					.getString("count")) : 1;

			// The entry blocks only when "aclose" parses to exactly 1.
			boolean blocking = (object.has("aclose")) ? (Integer.parseInt(object
					.getString("aclose")) == 1) : false;

			JSONObject attachedData = object.getJSONObject("adv_data");
			return new BannerData(object.getString("adv_id"), object
					.getString("chapter"), attachedData.getString("adv_url"), showInterval,
					cycleInterval, repeatCount, blocking, location, portraitDef, landscapeDef);
			
		} catch (Throwable e) {
			Log.e("Apricot_BannerParser",
					"Malformed bannerData encountered: parsing failed due to an error", e);
			return null;
		}
	}

	public final void addContentParser(final ContentParser parser) {
		contentParsers.add(parser);
	}
	
	public final void addLocationParser(final LocationParser parser) {
		locationParsers.add(parser);
	}

}
