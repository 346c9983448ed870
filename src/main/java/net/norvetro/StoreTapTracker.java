/*
 * Records a "banner_tap_go" analytics event carrying the banner key as "adv_id", saved through the
 * sink's database helper each time run is called.
 */
package net.norvetro;

import java.util.HashMap;
import java.util.Map;

final class StoreTapTracker implements Runnable
{
    private BannerData bannerData;
    private StatSender eventSink;

    StoreTapTracker(StatSender eventSink, BannerData bannerData)
    {
        this.eventSink = eventSink;
        this.bannerData = bannerData;
    }

    @Override
    public final void run()
    {
        Map<String, Object> params = new HashMap<>();
        params.put("adv_id", bannerData.key);
        eventSink.dbHelper.saveEvent(new AnalyticsEvent("banner_tap_go", params));
    }
}
