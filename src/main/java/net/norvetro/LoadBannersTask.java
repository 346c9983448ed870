package net.norvetro;

/**
 * Loads the banner list unless a load is already running; the controller is told the outcome.
 */
final class LoadBannersTask implements Runnable {
	private BannerController controller;

	LoadBannersTask(BannerController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if (controller.loadTask == null) {
			controller.loadTask = controller.dataLoadTaskFactory.createTask(controller);
			controller.loadTask.execute();
		}
	}
}
