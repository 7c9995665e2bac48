package jp.co.sellenix.advsys.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.co.sellenix.androidlib.EngineCore;

/**
 * A view laid over the game screen with the Runnable that fills it in: the activity's main task
 * (runTask) and its pending task (setPendingTask, shown by message 14 or menu item 9). start and
 * stop only set the wanted state; the activity's updateRunnable applies it on the UI thread.
 * While paused the view stays in place but is hidden; once stopped it is taken out, hidden.
 */
class UiTask {
	final AdvActivity activity;
	private View view;
	private Runnable task;
	private volatile boolean active = false;
	private volatile boolean paused = false;
	/** The view now in the root layout and counted in the UI reference count, or null. */
	private View shown = null;

	UiTask(AdvActivity activity) {
		this(activity, null, null);
	}

	UiTask(AdvActivity activity, View view, Runnable task) {
		this.activity = activity;
		this.view = view;
		this.task = task;
	}

	/** Shows view with task in place of what this task showed before. */
	void runTask(View view, Runnable task) {
		this.view = view;
		this.task = task;
		start();
	}

	boolean isActive() {
		return active;
	}

	void start() {
		if (view != null) {
			active = true;
			activity.runOnUiThread(activity.updateRunnable);
		}
	}

	void stop() {
		active = false;
		activity.runOnUiThread(activity.updateRunnable);
	}

	void pause() {
		paused = true;
		activity.runOnUiThread(activity.updateRunnable);
	}

	void resume() {
		paused = false;
		activity.runOnUiThread(activity.updateRunnable);
	}

	/** UI thread: brings the view in line with the wanted state; the Runnable runs when it shows. */
	void apply() {
		final FrameLayout root = activity.getRootLayout();
		if (shown != null && (!active || shown != view)) {
			if (shown.getParent() != null) {
				((ViewGroup) shown.getParent()).removeView(shown);
			}
			shown.setVisibility(View.INVISIBLE);
			shown = null;
			EngineCore.decrementUiRef();
		}
		if (active && shown == null && root != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			root.addView(view);
			shown = view;
			EngineCore.incrementUiRef();
			if (task != null) {
				task.run();
			}
		}
		if (shown != null) {
			shown.setVisibility(paused ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
