/*
 * Fullscreen place that blocks other banners while shown and shares no pool.
 */
package net.norvetro;

final class FullscreenLocation extends LocationData {

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	protected final boolean isSameAs(final LocationData otherParams) {
		return false;
	}
}
