/*
 * Place tied to a view by key; two such places share a pool only when their keys are equal, and
 * this place never blocks others.
 */
package net.norvetro;

final class DedicatedViewLocation extends LocationData {
	
	public final String key;
	
	/**
	 * Both ratio values must be positive Floats; the ratio is only checked, not stored.
	 */
	public DedicatedViewLocation(final String protoId, final ContentPair ratio) {
		if ((Float) ratio.horizontal <= 0 || (Float) ratio.vertical <= 0)
			throw new IllegalArgumentException("Argument 'widthToHeightRatio' must be greater then zero");
		this.key = protoId;
	}
	
	@Override
	public final boolean isActive() {
		return false;
	}

	@Override
	protected final boolean isSameAs(final LocationData otherParams) {
		if (otherParams instanceof DedicatedViewLocation) {
			return this.key.equals(((DedicatedViewLocation) otherParams).key);
		} else
			return false;
	}

}
