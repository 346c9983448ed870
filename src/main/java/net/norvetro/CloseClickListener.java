/*
 * Passes a click on the close button to RunningBanner.onCloseClicked for the banner given at
 * construction.
 */
package net.norvetro;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	private RunningBanner banner;

	CloseClickListener(final RunningBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void onClick(final View v) {
		RunningBanner.onCloseClicked(banner);
	}

}
