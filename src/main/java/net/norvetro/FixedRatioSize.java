package net.norvetro;

final class FixedRatioSize extends LocationData {
	
	public final String key;
	
	public FixedRatioSize(final String protoId, final ContentPair ratio) {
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
		if (otherParams instanceof FixedRatioSize) {
			return this.key.equals(((FixedRatioSize) otherParams).key);
		} else
			return false;
	}

}
