/*
 * Turns a banner's JSON description into image content for one orientation, or returns null when
 * that image is missing or the JSON does not have the expected shape.
 */
package net.norvetro;

import org.json.JSONObject;

final class ImageContentParser implements ContentParser
{
    private static ImageContentParser INSTANCE = new ImageContentParser();

    private ImageContentParser() { }

    public static ImageContentParser getInstance()
    {
        return INSTANCE;
    }

    @Override
    public final ContentData parse(JSONObject advData, int orientation, boolean fullscreen)
    {
        // Fullscreen requests read "img_fs" and other requests read "img", both from the same
        // orientation object.
        String imgKey = fullscreen ? "img_fs" : "img";

        String path = null;
        try
        {
            JSONObject data = advData.getJSONObject("adv_data");
            JSONObject orientationData = data.getJSONObject(orientation == ContentPair.HORIZ ?
                            "horiz" : "vert");
            if (orientationData.has(imgKey))
                path = orientationData.getString(imgKey);
            else
                return null;  // No image for this orientation
            // A path starting with "/" is made absolute by putting a fixed host in front of it;
            // any other path is kept as given.
            if (path.startsWith("/"))
                path = "http://banner-host.example" + path;
            return new ImageContent(path);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }
}
