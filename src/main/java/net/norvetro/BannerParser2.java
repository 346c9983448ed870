package net.norvetro;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class BannerParser2 {

	private static BannerParser2 instance = new BannerParser2();

	private final List locationParsers;
	private final List sizeParsers;

	private BannerParser2() {
		locationParsers = new ArrayList();
		sizeParsers = new ArrayList();
	}

	public static BannerParser2 getInstance() {
		return instance;
	}

	public final BannerData parse(final JSONObject object) {
		ChapterBase layout = null;
		for (Object o : locationParsers) {
			if ((layout = ((BannerParser) o).parse(object)) != null)
				break;
		}
		if (layout == null) {
			Log.e("Apricot_BannerParser", "Malformed bannerData encountered: locationData couldn't be parsed");
			return null;
		}

		// parsing content sources
		ContentData portraitDefLayout[] = new ContentData[2];
		ContentData landscapeDefLayout[] = new ContentData[2];
		for (int i : new int[] { ContentPair.HORIZ, 0 }) {
			
			// looking for the appropriate content parser
			for (Object parser : sizeParsers) {
				portraitDefLayout[i] = ((BannerDataParser) parser).parse(object, i, false);
				if (portraitDefLayout[i] != null)
					break; // found a matching parser
			}

			for (Object parser : sizeParsers) {
				landscapeDefLayout[i] = ((BannerDataParser) parser).parse(object, i, true);
				if (landscapeDefLayout[i] != null)
					break; // found a matching parser
			}
		}
		
		if (portraitDefLayout[0] == null)
			portraitDefLayout[0] = portraitDefLayout[1];
		if (portraitDefLayout[1] == null)
			portraitDefLayout[1] = portraitDefLayout[0];
		if (landscapeDefLayout[0] == null)
			landscapeDefLayout[0] = landscapeDefLayout[1];
		if (landscapeDefLayout[1] == null)
			landscapeDefLayout[1] = landscapeDefLayout[0];
		
		ContentPair portraitDef = new ContentPair(portraitDefLayout);
		ContentPair landscapeDef;
		if (landscapeDefLayout[0] == null && landscapeDefLayout[1] == null)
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

			boolean autoClick = (object.has("aclose")) ? (Integer.parseInt(object
					.getString("aclose")) == 1) : false;

			JSONObject attachedData = object.getJSONObject("adv_data");
			return new BannerData(object.getString("adv_id"), object
					.getString("chapter"), attachedData.getString("adv_url"), showInterval,
					cycleInterval, repeatCount, autoClick, layout, portraitDef, landscapeDef);
			
		} catch (Throwable e) {
			Log.e("Apricot_BannerParser",
					"Malformed bannerData encountered: parsing failed due to an error", e);
			return null;
		}
	}

	public final void addSizeParser(final BannerDataParser parser) {
		sizeParsers.add(parser);
	}
	
	public final void addLocationParser(final BannerParser parser) {
		locationParsers.add(parser);
	}

}
