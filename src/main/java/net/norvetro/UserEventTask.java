/*
 * When run, saves a user-defined event whose name gets a user_ prefix, so purchase becomes
 * user_purchase, with no event data and the params as extras.
 */
package net.norvetro;

import java.util.Map;

final class UserEventTask implements Runnable {

    private StatSender tracker;
    private String eventName;
    private Map params;

    UserEventTask(StatSender st, String eventName, Map params) {
        tracker = st;
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    public final void run() {
        tracker.dbHelper.saveEvent(new AnalyticsEvent("user_" + eventName, null, params));
    }
    
}
