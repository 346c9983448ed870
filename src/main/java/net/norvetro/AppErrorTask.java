/*
 * Records an application error as an analytics event when run: the error name and description go
 * into the event data map under err_name and err_descr, and the caller's extras are passed along
 * as given.
 */
package net.norvetro;

import java.util.HashMap;
import java.util.Map;

final class AppErrorTask implements Runnable {

    private StatSender tracker;
    private String errName;
    private String errDescr;
    private Map extras;


    AppErrorTask(StatSender st, String errName, String errDescr, Map extras) {
        tracker = st;
        this.errName = errName;
        this.errDescr = errDescr;
        this.extras = extras;
    }

    @Override
    public final void run() {
        Map evdata = new HashMap();
        evdata.put("err_name", errName);
        evdata.put("err_descr", errDescr);
        tracker.dbHelper.saveEvent(new AnalyticsEvent("app_error", evdata, extras));
    }

}
