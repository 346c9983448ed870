/*
 * A Runnable that, when run, calls setVisible on its owning WaitingBanner.
 */
package net.norvetro;

final class WaitTimeOverTask implements Runnable {
	private WaitingBanner owner;

	WaitTimeOverTask(WaitingBanner owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.setVisible();
	}
}
