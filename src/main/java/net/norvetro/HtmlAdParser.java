/*
 * Singleton content parser that pulls an HTML content reference from a banner's adv_data for one
 * orientation.
 */
package net.norvetro;

import org.json.JSONObject;

final class HtmlAdParser implements ContentParser {

    private HtmlAdParser() {
    }

    private static HtmlAdParser instance = new HtmlAdParser();

    public static HtmlAdParser getInstance() {
        return instance;
    }

    @Override
    public final ContentData parse(JSONObject ad, int orientation, boolean fullscreenOnly) {
        String htmlKey = "html5";
        if (fullscreenOnly) {
            htmlKey = "html5_fs";
        }
        try {
            JSONObject adv = ad.getJSONObject("adv_data");
            // HORIZ reads the horiz object and any other orientation reads vert; a missing
            // adv_data or aspect object throws and ends in null.
            JSONObject aspect = adv.getJSONObject(orientation == ContentPair.HORIZ ? "horiz" : "vert");
            if (aspect.has(htmlKey)) {
                String ahtml = aspect.getString(htmlKey);
                // Values starting with a slash get a fixed host prefixed, and other values are
                // used as given.
                if (ahtml.startsWith("/")) {
                    ahtml = "http://ads.example" + ahtml;
                }
                return new HtmlContent(ahtml);
            }
        }
        catch (Throwable cause) {
        }
        return null;
    }

}
