package net.norvetro;

final class ReadyRotationSize extends ChapterBase {

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	protected final boolean isSameAs(final ChapterBase otherParams) {
		if (otherParams instanceof SideLocation || otherParams instanceof ReadyRotationSize) {
			return true;
		} else
			return false;
	}

}
