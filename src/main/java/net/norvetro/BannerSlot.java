/*
 * Pairs banner data with a show counter, which starts from the data's count unless a remaining
 * count is given.
 */
package net.norvetro;

final class BannerSlot {

	public final BannerData data;
	public int shownCount;
	
	public BannerSlot(final BannerData data) {
		this.data = data;
		shownCount = data.count;
	}
	
	public BannerSlot(final BannerData data, final int remainingCycles) {
		this.data = data;
		shownCount = remainingCycles;
	}
	
}
