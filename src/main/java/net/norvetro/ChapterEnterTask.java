/*
 * When run, records entry into the named chapter through the tracker's database helper.
 */
package net.norvetro;

final class ChapterEnterTask implements Runnable {

    private StatSender tracker;
    private String chapterName;

    ChapterEnterTask(StatSender st, String chapterName) {
        tracker = st;
        this.chapterName = chapterName;
    }

    @Override
    public final void run() {
        tracker.dbHelper.enterSection(chapterName);
    }

}
