package net.norvetro;

import org.json.JSONObject;

/**
 * Builds a ChapterBase from the JSON description of a banner.
 */
public interface LocationParser {
	ChapterBase parse(JSONObject data);
}
