package net.norvetro;

final class FullscreenSize extends ChapterBase {

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	protected final boolean isSameAs(final ChapterBase otherParams) {
		return false;
	}
}
