package jp.co.sellenix.advsys.ui;

/**
 * Posted to the UI thread whenever a task of the activity changes state: shows or removes their
 * views.
 */
class UpdateRunnable implements Runnable {
	final AdvActivity activity;

	UpdateRunnable(AdvActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.mainTask != null) {
			activity.mainTask.apply();
		}
		if (activity.pendingTask != null) {
			activity.pendingTask.apply();
		}
	}
}
