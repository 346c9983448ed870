package net.norvetro;

final class ReadyRotationSize extends LocationData {

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	protected final boolean isSameAs(final LocationData otherParams) {
		if (otherParams instanceof SideLocation || otherParams instanceof ReadyRotationSize) {
			return true;
		} else
			return false;
	}

}
