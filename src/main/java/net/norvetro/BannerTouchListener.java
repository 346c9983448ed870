package net.norvetro;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes a tap on an HTML banner: the finger lifted counts as a click on the content.
 */
final class BannerTouchListener implements View.OnTouchListener {

	private RunningBanner banner;
	private BannerContent content;

	BannerTouchListener(final RunningBanner banner, final BannerContent content) {
		this.banner = banner;
		this.content = content;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			RunningBanner.onContentClicked(banner, content);
			return true;
		}
		return false;
	}

}
