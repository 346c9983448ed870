/*
 * Rotates banners that match one reference location. setBanners stores a batch, and nextBanner
 * moves that batch into a queue of slots the first time the queue runs dry. It then hands the
 * slots out in turn, putting each back at the end until its count is used up. pushBanner puts a
 * banner ahead of the rest. Once the queue and the batch are both empty, nextBanner tells the
 * listener to stop and returns null.
 */
package net.norvetro;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class BannerPool {
	private final List<BannerData> banners;
	private final LinkedList<BannerSlot> queue;
	public final LocationData referenceLocation;
	private Stoppable listener;

	public BannerPool(LocationData referenceLocation) {
		this.listener = null;
		banners = new ArrayList<BannerData>();
		queue = new LinkedList<BannerSlot>();
		this.referenceLocation = referenceLocation;
	}

	public final void setBanners(Iterable<BannerData> banners) {
		this.banners.clear();
		for (BannerData data : banners) {
			// A banner of another type is skipped; the later matching ones are still taken.
			if (referenceLocation.isSameAs(data.type))
				this.banners.add(data);
			else {
				Log.e("Apricot_BannerPool", "BannerData does not correspond to the reference locationData. Skipping");
				continue;
			}
		}
	}

	/**
	 * Pushes the banner to the top of the queue. It will be shown the next time.
	 * @param bannerData data for banner to push
	 */
	public final void pushBanner(BannerData bannerData, boolean countInQueue) {
		BannerSlot slot = null;

		if (queue.size() > 0) slot = queue.getFirst();

		// Pushing the banner that is already at the front raises its count instead of adding a
		// slot. After two pushes its count is 2, so nextBanner returns it, moves it to the back
		// with count 1, and returns it once more later.
		if (slot != null && slot.data.equals(bannerData)) {
			slot.shownCount++;
		} else
			queue.addFirst(new BannerSlot(bannerData, 1));
	}
	
	public final void setListener(Stoppable listener) {
		this.listener = listener;
	}
	
	public final boolean isEmpty() {
		return queue.isEmpty() && banners.isEmpty();
	}
	
	public final BannerData nextBanner() {
		BannerSlot slot = null;
		if (queue.isEmpty()) {
			if (banners.isEmpty()) {
				if (listener != null) {
					listener.stop();
				}
				return null;
			}
			for (BannerData data : banners)
				queue.offer(new BannerSlot(data));
			// The batch is moved rather than copied, so the queue is refilled from it only once
			// per setBanners call.
			banners.clear();
		}
		slot = queue.poll();
		slot.shownCount--;
		if (slot.shownCount > 0)
			queue.offer(slot);
		return slot.data;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof BannerPool) && ((BannerPool)o).referenceLocation.isSameAs(this.referenceLocation);
	}
}
