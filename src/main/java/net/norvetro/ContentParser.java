package net.norvetro;

import org.json.JSONObject;

/**
 * Builds the ContentData of one orientation from the JSON description of a banner.
 */
public interface ContentParser {
	ContentData parse(JSONObject data, int orientation, boolean fullscreen);
}
