package net.norvetro;

import org.json.JSONObject;

/**
 * Builds a LocationData from the JSON description of a banner.
 */
public interface LocationParser {
	LocationData parse(JSONObject data);
}
