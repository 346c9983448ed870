package net.norvetro;

import android.util.Log;

import org.json.JSONObject;

final class DedicatedViewParser implements LocationParser
{
    private static DedicatedViewParser INSTANCE = new DedicatedViewParser();

    private DedicatedViewParser() { }

    public static DedicatedViewParser getInstance()
    {
        return INSTANCE;
    }

    @Override
    public final LocationData parse(JSONObject advData)
    {
        try
        {
            String place = advData.getString("adv_place");
            // Only place "12" is a dedicated view banner.
            if (!place.equals("12"))
                return null;  // It is not dedicated view

            JSONObject data = advData.getJSONObject("adv_data");
            float verticalRatio = -1;
            float horizontalRatio = -1;
            if (data.has("horiz"))
            {
                JSONObject orientationData = data.getJSONObject("horiz");
                horizontalRatio = Float.parseFloat(orientationData.getString("scale"));
            }
            if (data.has("vert"))
            {
                JSONObject orientationData = data.getJSONObject("vert");
                verticalRatio = Float.parseFloat(orientationData.getString("scale"));
            }
            // A missing orientation copies the other ratio. If neither is present, both stay at
            // −1.
            if (!data.has("vert"))  // A missing ratio is taken from the other orientation
                verticalRatio = horizontalRatio;
            else if (!data.has("horiz"))  // A missing ratio is taken from the other orientation
                horizontalRatio = verticalRatio;
            // The view tag is later used by RunningBanner to find the host view.
            return new DedicatedViewLocation(data.getString("view_tag"),
                    new ContentPair(horizontalRatio, verticalRatio));
        }
        catch (Throwable ex)
        {
            // Missing keys or a wrong structure mean malformed data, so the banner is ignored
            Log.w("Apricot_LocationDedicatedViewParser", "Potentially malformed bannerData encountered", ex);
            return null;
        }
    }
}
