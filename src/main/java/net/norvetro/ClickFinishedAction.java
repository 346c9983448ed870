package net.norvetro;

final class ClickFinishedAction implements Runnable {
	private RunningBanner banner;

	ClickFinishedAction(RunningBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		// Sets the state before hiding and notifying, so the listener sees the hidden state.
		banner.state = 4;
		banner.hideBanner();
		banner.eventListener.onBannerOpened(banner);
	}
}
