/*
 * A background thread with its own Looper that records and uploads analytics. Each send method
 * posts a task to its handler, so run must have created the handler before any of them is called;
 * callers can wait for that through the notify on the thread object. On start, run waits for
 * PhoneIdTask to set the phone id, saves a first-start or start event, and starts the periodic
 * upload one second later.
 */
package net.norvetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

final class StatSender extends Thread {
	final Context context;
	final StatDbHelper dbHelper;
    /**
     * Written by PhoneIdTask on Apricot's handler; the wait on lock in run orders that write
     * before any upload reads it.
     */
    String phoneId;
    final Object lock = new Object();
    Handler handler;
    final Runnable statSendTask = new PeriodicStatTask(this);

	public StatSender(Context context, StatDbHelper dbHelper)	{
		this.context = context;
		this.dbHelper = dbHelper;
	}
	
	public final void sendSectionEnter(String sectionName) {
		handler.post(new ChapterEnterTask(this, sectionName));
	}
	
	public final void sendAppError(String errName, String errDescr, Map<String, String> extraParams) {
		handler.post(new AppErrorTask(this, errName, errDescr, extraParams));
	}
	
	public final void sendEvent(String eventName, Map<String, String> extraParams) {
		handler.post(new UserEventTask(this, eventName, extraParams));
	}
	
	public final void sendSectionLeave(String sectionName) {
		handler.post(new ChapterExitTask(this, sectionName));
	}
	
	public final void sendBannerShow(BannerData data) {
		handler.post(new BannerShowTracker(this, data));
	}

	public final void sendStoreTap(BannerData data) {
        handler.post(new StoreTapTracker(this, data));
	}
	
	public final void sendFullscreenTap(BannerData data) {
		handler.post(new FullscreenTapTracker(this, data));
	}

	public final void sendOrientation(boolean landscape) {
		handler.post(new OrientationTask(this, landscape));
	}
	
	@Override
	public final void run() {
        try {
            Looper.prepare();
            handler = new Handler();

            synchronized (this) {
                this.notifyAll();
            }

            // waits until the phone id has been computed on the main handler
            synchronized (lock) {
                // Posting while holding lock keeps PhoneIdTask from notifying before wait has
                // released the lock, so the wake-up can't be missed.
                Apricot.getHandler().post(new PhoneIdTask(this));
                lock.wait();
            }

            // Sending first start event once, start event afterwards
            if (!dbHelper.isFirstRunSent()) {
                dbHelper.saveEvent(new AnalyticsEvent("app_firststart", (String) null));
                dbHelper.markFirstRunSent();
            } else
                dbHelper.saveEvent(new AnalyticsEvent("app_start", (String) null));

            handler.postDelayed(statSendTask, 1000);
            Looper.loop();
        } catch (Throwable t) {
            Log.e("Apricot_StatSenderThread", "Halted due to an error ", t);
        }
	}
}
