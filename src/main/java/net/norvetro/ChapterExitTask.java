/*
 * When run, records leaving a chapter, and saves a chapter_exit event only if the chapter's entry
 * time is known and not earlier than the app's start date.
 */
package net.norvetro;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class ChapterExitTask implements Runnable {

    private StatSender tracker;
    private String chapter;

    ChapterExitTask(StatSender st, String chapter) {
        tracker = st;
        this.chapter = chapter;
    }

    @Override
    public final void run() {
        Long t0 = tracker.dbHelper.getSectionEntered(chapter);
        tracker.dbHelper.leaveSection(chapter);
        if (t0 != null && t0 >= Apricot.getStartDate().getTime()) {
            long now = new Date().getTime();
            Map evdata = new HashMap();
            evdata.put("chapter", chapter);
            // Whole seconds by integer division: 125400 ms spent gives "125".
            evdata.put("duration", "" + (now - t0) / 1000);
            tracker.dbHelper.saveEvent(new AnalyticsEvent("chapter_exit", evdata));
        }
    }

}
