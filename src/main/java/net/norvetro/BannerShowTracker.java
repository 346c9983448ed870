/*
 * Records a banner show: run stores an analytics event named "banner_show" whose single "adv_id"
 * parameter is the banner key, through the sink's database helper.
 */
package net.norvetro;

import java.util.HashMap;
import java.util.Map;

final class BannerShowTracker implements Runnable
{
    private BannerData bannerData;
    private StatSender eventSink;

    BannerShowTracker(StatSender eventSink, BannerData bannerData)
    {
        this.eventSink = eventSink;
        this.bannerData = bannerData;
    }

    @Override
    public final void run()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("adv_id", bannerData.key);
        eventSink.dbHelper.saveEvent(new AnalyticsEvent("banner_show", params));
    }
}
