package net.norvetro;

final class ControllerTask implements Runnable {
	private RunningBanner controller;

	ControllerTask(RunningBanner controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		// Sets the state before hiding and notifying, so the listener sees the destroyed state.
		controller.state = 4;
		controller.hideBanner();
		controller.eventListener.onBannerDestroyed(controller);
	}
}
