/*
 * Blocking place that counts as the same place as side locations and other places of this kind.
 */
package net.norvetro;

final class ReadyRotationLocation extends LocationData {

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	protected final boolean isSameAs(final LocationData otherParams) {
		if (otherParams instanceof SideLocation || otherParams instanceof ReadyRotationLocation) {
			return true;
		} else
			return false;
	}

}
