/*
 * Starts the manifest's launcher activity and gives it a second to come up. It then applies each
 * step of start.input in order and waits 500 ms after every step. Finally it runs for
 * start.seconds and prints the activity, the showing dialogs, the latest toast and the window's
 * texts, then saves a PNG. Every wait goes through run, which sleeps in real time and advances the
 * main looper by the same amount. press, find and topDialog work out which button a "button:" step
 * clicks, and print and texts report the visible text.
 */
package jp.co.sellenix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: runs the manifest's launcher activity in Robolectric, the Android host here.
 * It lets the main looper and the program's threads run, passes the given taps, keys and button presses,
 * prints what the screen shows and saves a PNG of the window. The program's own classes do the rest.
 *
 * Properties: start.seconds (how long to run after the input, default 5), start.input (space-separated:
 * tap:X,Y key:CODE button:TEXT wait:SECONDS), start.png (default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest; its component names the activity class, which
		// is then loaded by name and started with that same intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// An installed app always has a signing certificate; Robolectric's package has none.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 0x30, 0x01, 0x02 }) };
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives the activity through create, start and resume before any input is sent.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		run(1000);
		// Steps are split on whitespace, for example "tap:100,200 key:4 wait:1.5". An unset
		// property yields a single empty string, which the check below skips.
		for (String step : System.getProperty("start.input", "").trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			// The value is whatever follows the first colon. A step with no colon keeps its whole
			// text, matches no branch and only gets the 500 ms wait.
			String value = step.substring(step.indexOf(':') + 1);
			if (step.startsWith("tap:")) {
				String[] xy = value.split(",");
				// A tap is a down event, 50 ms of running, then an up event at the same point.
				touch(activity, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				run(50);
				touch(activity, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else if (step.startsWith("key:")) {
				int code = Integer.parseInt(value);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				run(50);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			} else if (step.startsWith("button:")) {
				press(activity, value);
			} else if (step.startsWith("wait:")) {
				// Seconds may be fractional: "wait:1.5" runs for 1500 ms.
				run((long) (Double.parseDouble(value) * 1000));
			}
			run(500);
		}
		// The default of 5 gives 5000 ms of running before the report.
		run(Long.getLong("start.seconds", 5) * 1000);
		print(activity);
	}

	/** Lets the program's threads work in real time and the main looper follow. */
	private static void run(long millis) throws InterruptedException {
		// Time advances in 20 ms slices, so the total is rounded up to a whole slice: run(50)
		// loops for t = 0, 20 and 40, which is 60 ms. The real sleep lets the program's own
		// threads progress, and idleFor moves the looper clock the same distance so delayed posts
		// come due.
		for (long t = 0; t < millis; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state; the event goes back to the
		// pool once it is dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses the button with the given text: in the dialog on top, else in the activity's window. */
	private static void press(Activity activity, String text) {
		Dialog dialog = topDialog();
		if (dialog instanceof AlertDialog) {
			// Only the three standard buttons are tried, and only a visible one whose text matches
			// exactly is clicked.
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
					button.performClick();
					return;
				}
			}
		}
		// With no matching standard button, the search covers the top dialog's views if a dialog
		// is showing, and the activity's window only when none is.
		View view = find(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), text);
		if (view != null) {
			view.performClick();
		} else {
			System.out.println("  no button \"" + text + "\"");
		}
	}

	private static View find(View view, String text) {
		// Depth-first search that returns the first shown TextView whose text matches exactly; a
		// Button is a TextView, so buttons are found this way too.
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Dialog topDialog() {
		// The last dialog still showing, in the order the shadow's list gives, counts as the top
		// one.
		Dialog top = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				top = dialog;
			}
		}
		return top;
	}

	private static void print(Activity activity) throws Exception {
		System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) {
				continue;
			}
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
			if (dialog instanceof AlertDialog) {
				System.out.println("  message: " + shadowOf((AlertDialog) dialog).getMessage());
			}
			texts(dialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("window:");
		View decor = activity.getWindow().getDecorView();
		texts(decor, "  ");
		// A window that was never laid out reports zero size, so the image falls back to 800x480.
		int width = decor.getWidth() > 0 ? decor.getWidth() : 800;
		int height = decor.getHeight() > 0 ? decor.getHeight() : 480;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String png = System.getProperty("start.png", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png);
	}

	private static void texts(View view, String indent) {
		// A hidden view ends the walk for its whole subtree; children print with the same indent
		// as their parent, so the list comes out flat.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
