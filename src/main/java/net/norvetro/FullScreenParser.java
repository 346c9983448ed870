/*
 * Singleton location parser that maps a banner's adv_place value to a location.
 */
package net.norvetro;

import android.util.Log;

import org.json.JSONObject;

final class FullScreenParser implements LocationParser {

    private FullScreenParser() {
    }

    private static FullScreenParser instance = new FullScreenParser();

    public static FullScreenParser getInstance() {
        return instance;
    }

    @Override
    public final LocationData parse(JSONObject bannerData) {
        LocationData result = null;
        try {
            String adv_place = bannerData.getString("adv_place");
            // Only the exact string 13 yields a ReadyRotationLocation and other values return
            // null; a missing or unreadable adv_place logs a warning and also returns null.
            if (adv_place.equals("13")) {
                result = new ReadyRotationLocation();
            }
        } catch (Throwable cause) {
            Log.w("Apricot_LocationFullScreenParser", "Potentially malformed bannerData encountered", cause);
        }
        return result;
    }
	
}
