package net.norvetro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Entry point of the library. The application calls init from every section, then starts a chapter
 * when a screen shows and stops all chapters when it goes away.
 */
public final class Apricot {
	/** Maps a content URL (or a bundled asset name) to its local file. */
	static final Map<String, String> contentCache = new HashMap<String, String>();
	static final Random random = new Random();

	private static Date startDate = null;
	private static Handler handler = null;
	private static String targetId = null;
	private static boolean debug = false;
	private static StatSender statSender = null;
	private static BannerController controller = null;
	// Read by the sender thread, so every change is seen there at once.
	private static volatile boolean chapterActive = false;

	private Apricot() {
	}

	/**
	 * Sets the library up on the first call; later calls (every section calls it) change nothing.
	 */
	public static void init(final Activity activity, final String targetId) {
		if (handler != null)
			return;
		startDate = new Date();
		handler = new Handler(Looper.getMainLooper());
		Apricot.targetId = targetId;

		Context context = activity.getApplicationContext();
		// Only a debuggable build shows the built-in banner set and keeps its stats in the log.
		debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		BannerDataParser parser = BannerDataParser.getInstance();
		parser.addLocationParser(SideLocationParser.getInstance());
		parser.addLocationParser(DedicatedViewParser.getInstance());
		parser.addLocationParser(FullScreenParser.getInstance());
		parser.addContentParser(ImageContentParser.getInstance());
		parser.addContentParser(HtmlAdParser.getInstance());

		statSender = new StatSender(context, new StatDbHelper(context));
		// The send methods post to the sender's handler, so it must exist before init returns.
		synchronized (statSender) {
			statSender.start();
			try {
				while (statSender.handler == null)
					statSender.wait();
			} catch (InterruptedException e) {
				Log.e("Apricot", "Interrupted while waiting for the stat sender", e);
			}
		}

		controller = new BannerController(new BannerLoadTaskFactory());
	}

	/**
	 * Marks the chapter active and shows its banners over the activity's content.
	 */
	public static void startApplicationChapter(final Activity activity, final String chapter) {
		chapterActive = true;
		controller.show((ViewGroup) activity.findViewById(android.R.id.content), chapter);
	}

	public static void stopAllApplicationChapters() {
		controller.hideAll();
		chapterActive = false;
	}

	static StatSender getStatSender() {
		return statSender;
	}

	static Handler getHandler() {
		return handler;
	}

	static String getTargetId() {
		return targetId;
	}

	static boolean isChapterActive() {
		return chapterActive;
	}

	static boolean isDebug() {
		return debug;
	}

	static Date getStartDate() {
		return startDate;
	}
}
