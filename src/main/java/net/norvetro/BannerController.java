/*
 * Manages banner rotators for named slots. It loads chapters and banners through a task from its
 * DataLoadTaskFactory, builds one BannerRotator per chapter, and attaches rotators to container
 * views. Until the first load completes, show() records slot-to-container requests in pendingViews
 * and posts reloadRunnable on Apricot's handler; the first onLoaded then shows those requests and
 * clears them. Every show and hide reports section enter and leave events through Apricot's stat
 * sender, and onFailed retries the load after one minute.
 */
package net.norvetro;

import android.util.Log;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BannerController implements DataLoadListener {
	/**
	 * The task currently in flight. onLoaded, onFailed and destroy all set it back to null.
	 */
	DataLoadTask loadTask;
	public DataLoadTaskFactory dataLoadTaskFactory;
	/**
	 * Set by the first onLoaded. After that, no new rotators are created and show() attaches
	 * immediately.
	 */
	private boolean dataLoaded;
	
	private List banners;
	
	private Runnable reloadRunnable;
	/**
	 * Slot name mapped to container, for show() calls made before any data has arrived.
	 */
	private Map pendingViews;
	
	BannerController() {
	}
	
	public BannerController(final DataLoadTaskFactory dataLoader) {
		loadTask = null;
		dataLoaded = false;
		banners = new ArrayList();
		reloadRunnable = new LoadBannersTask(this);
		pendingViews = new HashMap();
		if (dataLoader == null)
			throw new IllegalArgumentException("Argument 'dataLoadTaskFactory' must not be null");
		this.dataLoadTaskFactory = dataLoader;
	}
	
	/**
	 * Reads every character in 2048-char chunks using the platform default charset, then closes
	 * the reader, which also closes the stream.
	 */
	public static String readStream(final InputStream is) throws IOException {
		StringWriter sw = new StringWriter();

		char buffer[] = new char[2048];
		int read;
		InputStreamReader reader = new InputStreamReader(new BufferedInputStream(is));

		while ((read = reader.read(buffer)) != -1) {
			sw.write(buffer, 0, read);
		}

		reader.close();

		return sw.toString();
	}
	
	/**
	 * Children are deleted before their directory, because File.delete does not remove a non-empty
	 * directory.
	 */
	public static void deleteRecursively(final File item) {
		if (item.isDirectory())
			for (File child : item.listFiles())
				deleteRecursively(child);
		item.delete();
	}
	
	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, or null for null or empty input and for
	 * any failure.
	 */
	public static String md5(final String string) {
		if (string == null || string.length() == 0)
			return null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(string.getBytes("UTF-8"));
			byte[] md5Bytes = md5.digest();
			if (md5Bytes == null || md5Bytes.length == 0)
				return null;

			StringBuilder md5Str = new StringBuilder();
			for (byte b : md5Bytes)
				for (int i = b >>> 4 & 0x0f, j = 0;; i = b & 0x0f, j++) {
					md5Str.append((char) (i >= 0 && i <= 9 ? '0' + i : 'a'
							+ (i - 10)));
					if (j > 0)
						break;
				}
			return md5Str.toString();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Pauses whichever rotator currently occupies the container and reports a leave for its
	 * chapter, then attaches the rotator found for the slot. If no rotator is found, only a
	 * section-enter event is sent, using the raw slot name.
	 */
	private void showBanner(final ViewGroup container, final String slotName) {
		BannerRotator sbanner = findBanner(slotName);
		BannerRotator cbanner = null;
		for (BannerRotator b : (List<BannerRotator>) banners)
			if (b.getContainer() == container) {
				cbanner = b;
				break;
			}
		if (cbanner != null && !cbanner.isPaused()) {
			cbanner.pause();
			Apricot.getStatSender().sendSectionLeave(cbanner.chapter.id);
		}

		if (sbanner == null)
			Apricot.getStatSender().sendSectionEnter(slotName);
		else {
			sbanner.attach(container);
			
			Apricot.getStatSender().sendSectionEnter(sbanner.chapter.id);
		}
	}

	/**
	 * Looks first for a matching chapter id, then for a matching chapter name, then for a chapter
	 * named "Default". For example, a slot "top" that matches no id or name gets the Default
	 * chapter's rotator, if one exists.
	 */
	private BannerRotator findBanner(final String slot) {
		for (BannerRotator b : (List<BannerRotator>) banners)
			if (b.chapter.id.equals(slot))
				return b;
		for (BannerRotator b : (List<BannerRotator>) banners)
			if (b.chapter.name.equals(slot))
				return b;
		for (BannerRotator b : (List<BannerRotator>) banners)
			if (b.chapter.name.equals("Default"))
				return b;
		return null;
	}

	public final void destroy() {
		for (BannerRotator banner : (List<BannerRotator>) banners)
			banner.detach();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingViews.clear();
	}

	public final void show(final ViewGroup container, final String slot) {
		if (dataLoaded)
			showBanner(container, slot);
		else {
			// Removes earlier entries for the same slot, for the same container, or with a null
			// container. This keeps each slot and each container in at most one pending entry
			// before the new pair is added.
			List toRemove = new ArrayList();
			for (Object o : pendingViews.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (((String) e.getKey()).equals(slot)
						|| e.getValue() == null || e.getValue() == container)
					toRemove.add(e.getKey());
			}
			for (Object o : toRemove)
				pendingViews.remove(o);

			pendingViews.put(slot, container);
			scheduleUpdate();
		}
	}

	@Override
	public final void onLoaded(final Object data) {
		BannerList result = (BannerList) data;
		loadTask = null;
		// Rotators are created only on the first load, and a chapter already present by equals is
		// skipped. Later loads only refresh the banners of existing rotators.
		if (!dataLoaded)
			for (Object o : result.chapters) {
				boolean found = false;
				for (BannerRotator b : (List<BannerRotator>) banners)
					found |= b.chapter.equals(o);

				if (!found)
					banners.add(new BannerRotator((Chapter) o, this));
			}
		
		// Groups banners by their chapter field, a chapter id, so that each rotator receives only
		// its own list. Rotators with no banners in this result are not updated.
		Map bannerData = new HashMap();
		for (Object o : result.banners) {
			BannerData d = (BannerData) o;
			if (bannerData.containsKey(d.chapter))
				((List) bannerData.get(d.chapter)).add(d);
			else {
				List l = new ArrayList();
				l.add(d);
				bannerData.put(d.chapter, l);
			}
		}
		for (BannerRotator rotator : (List<BannerRotator>) banners)
			if (bannerData.containsKey(rotator.chapter.id))
				rotator.updateBanners((Iterable) bannerData.get(rotator.chapter.id));

		// Pending requests are shown only after the rotators have their banners, and only on the
		// first load.
		if (!dataLoaded) {
			dataLoaded = true;

			for (Object o : pendingViews.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				ViewGroup container = (ViewGroup) e.getValue();
				if (container != null)
					showBanner(container, (String) e.getKey());
			}
			pendingViews.clear();
		}
	}

	public final void hide(final String slotName) {
		BannerRotator sbanner = findBanner(slotName);

		if (sbanner == null)
			Apricot.getStatSender().sendSectionLeave(slotName);
		else {
			sbanner.pause();
			Apricot.getStatSender().sendSectionLeave(sbanner.chapter.id);
		}
	}

	public final boolean hasActiveBanners() {
		boolean result = false;
		for (BannerRotator b : (List<BannerRotator>) banners)
			result |= b.isAttached();
		return result;
	}

	/**
	 * Removing the callback first keeps at most one queued run of reloadRunnable.
	 */
	public final void scheduleUpdate() {
		Apricot.getHandler().removeCallbacks(reloadRunnable);
		Apricot.getHandler().post(reloadRunnable);
	}

	public final void hideAll() {
		for (BannerRotator rotator : (List<BannerRotator>) banners) {
			if (!rotator.isPaused())
				rotator.pause();
			Apricot.getStatSender().sendSectionLeave(rotator.chapter.id);
		}
	}
	
	@Override
	public final void onFailed() {
		Log.e("Apricot_ApricotController", "Banners data loading failed");

		// Any queued reload is dropped, and a single retry is posted 60000 ms later.
		loadTask = null;
		Apricot.getHandler().removeCallbacks(reloadRunnable);
		Apricot.getHandler().postDelayed(reloadRunnable, 1000 * 60);
	}
}
