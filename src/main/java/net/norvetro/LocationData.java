package net.norvetro;

/**
 * Where a banner is placed. Banners whose places are the same share one pool, and a banner on an
 * active place blocks the others while it is shown.
 */
public abstract class LocationData {

	public abstract boolean isActive();

	protected abstract boolean isSameAs(LocationData otherParams);
}
