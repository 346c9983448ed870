package net.norvetro;

final class OrientationTask implements Runnable {

    private StatSender tracker;
    private boolean landscape;

    OrientationTask(StatSender st, boolean landscape) {
        tracker = st;
        this.landscape = landscape;
    }

    @Override
    public final void run() {
        // Records the current orientation of the screen a banner is shown on.
        tracker.dbHelper.setOrientation(landscape ? "horizontal" : "vertical");
    }

}
