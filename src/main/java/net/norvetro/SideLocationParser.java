package net.norvetro;

import android.util.Log;

import org.json.JSONObject;

/**
 * Parses side banner placement; places 1 to 4 match the side codes in SideLocation.
 */
final class SideLocationParser implements LocationParser
{
    private static SideLocationParser INSTANCE = new SideLocationParser();

    private SideLocationParser()
    { }

    public static SideLocationParser getInstance()
    {
        return INSTANCE;
    }


    @Override
    public final LocationData parse(JSONObject advData)
    {
        try
        {
            String place = advData.getString("adv_place");
            // Returning null lets another parser try the same data.
            if (!place.equals("1") && !place.equals("2") && !place.equals("3") && !place.equals("4"))
                return null;  // It is not side location

            JSONObject data = advData.getJSONObject("adv_data");
            float verticalRatio = -1;
            float horizontalRatio = -1;
            if (data.has("horiz"))
            {
                JSONObject orientationData = data.getJSONObject("horiz");
                // The scale is stored as a string, so a non-numeric value throws and is caught
                // below.
                horizontalRatio = Float.parseFloat(orientationData.getString("scale"));
            }
            if (data.has("vert"))
            {
                JSONObject orientationData = data.getJSONObject("vert");
                verticalRatio = Float.parseFloat(orientationData.getString("scale"));
            }
            // If both are missing, both stay at −1, and SideLocation rejects them, which also ends
            // in the catch.
            if (!data.has("vert"))  // A missing ratio is taken from the other orientation
                verticalRatio = horizontalRatio;
            else if (!data.has("horiz"))  // A missing ratio is taken from the other orientation
                horizontalRatio = verticalRatio;
            return new SideLocation(Integer.parseInt(place),
                    new ContentPair(horizontalRatio, verticalRatio));
        }
        catch (Throwable ex)
        {
            // Missing keys or a wrong structure mean malformed data, so the banner is ignored
            Log.w("Apricot_LocationSideParser", "Potentially malformed bannerData encountered", ex);
            return null;
        }
    }
}
