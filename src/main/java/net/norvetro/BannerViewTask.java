package net.norvetro;

/**
 * Runnable that calls setVisible on the banner it was created with.
 */
final class BannerViewTask implements Runnable {
	private WaitingBanner owner;

	BannerViewTask(WaitingBanner owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.setVisible();
	}
}
