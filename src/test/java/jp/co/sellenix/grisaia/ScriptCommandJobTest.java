/*
 * Runs one story whose script issues each command under test, then checks each effect through the
 * engine's parts: the glyph cache, the files read, the shadow vibrator's pattern, the first
 * glyph's attributes, the movie player, the engine's vertical screen offset and variable 30 after
 * a choice. The page, movie, shake and choice come in that order, so each check waits for the exec
 * state its command leaves the script in.
 */
package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ScriptState;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.movie.MoviePlayer;
import jp.co.sellenix.androidlib.movie.MovieSurfaceView;
import jp.co.sellenix.androidlib.util.CharAttributes;
import jp.co.sellenix.androidlib.vibration.VibrationControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The script commands the engine carries out through the game's parts: PREFONT (glyph cache),
 * PRELOAD (script cache), VIBRATION (presets), MSGCOLOR and MSGSIZE (the window's text), MOVPLAY
 * (the movie player), EF_SHAKE's strength and duration, and a choice's default item.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptCommandJobTest extends GameJob {
	/**
	 * Looks only in the object's own runtime class; a field inherited from a superclass is not
	 * found and the call throws.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Depth-first search from view, children in order, for the first MovieSurfaceView; null when
	 * the tree holds none.
	 */
	private static MovieSurfaceView find(View view) {
		if (view instanceof MovieSurfaceView) {
			return (MovieSurfaceView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MovieSurfaceView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private boolean state(ScriptState state) {
		return host.settle(() -> AdvEngine.current != null && AdvEngine.current.getExecState() == state, 10000);
	}

	@Test
	public void commandsActThroughTheGamesParts() throws Exception {
		host = new GameHost(tmp.getRoot());
		// twice the default strength, 3% of the view's height, doubles the shake's offsets
		int strength = EngineCore.viewport.getLogicalHeight() * 3 / 100 * 2;
		// One main script with each command before, between and after its single page, ending with
		// a far call into sub.psb and 0x0A; sub.psb holds one page of its own.
		new GameScript().op(0x07, "\u9b31").op(0x08, "scr/sub.psb").op(0x41, 12, 0)
				.op(0x15, 0xFFFF0000).op(0x17, 40).page(1, "\u8d64")
				.op(0x44, "mv.mp4", 0).op(0x40, 4, strength, 1500)
				.op(0x1F, 30, 1, 2, 200, "A", 201, "B")
				.op(0x09, "scr/sub.psb", 0).op(0x0A).write(host.files, "scr/op.psb");
		new GameScript().page(2, "sub").op(0x0A).write(host.files, "scr/sub.psb");
		String movie = EngineCore.sdDataPath + "mv.mp4";
		// The fake player reports a 2000 ms duration for the movie's path, and each MediaPlayer
		// created is captured so the video size can be fed to it later.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(2000, 0));
		AtomicReference<MediaPlayer> player = new AtomicReference<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(mp));
		host.toTitle();
		// the config's vibration switch on, as the activity's resume applies it
		SysSaveData.getInstance().footer.flagOne = true;
		VibrationControl.getInstance().setPaused(false);
		host.tapTitleItem(0, 0);
		assertTrue("the first page", state(ScriptState.WAITBUTTON));

		// A non-negative entry for a character means it has a slot in the glyph cache.
		short[] cached = (short[]) field(EngineCore.fontCache, "charIndex");
		assertTrue("PREFONT draws its characters into the glyph cache", cached['\u9b31'] >= 0);
		assertTrue("PRELOAD reads the script before its far call", host.opened("scr/sub.psb", 1000));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue("VIBRATION plays preset 12: level 0.75, 10 ms off and 50 on", host.settle(() -> {
			long[] pattern = shadowOf(vibrator).getPattern();
			return pattern != null && pattern[0] == 10 && pattern[1] == 50;
		}, 5000));
		// MSGCOLOR's value is read back from the first glyph's ascent field and MSGSIZE's from its
		// size.
		Object line = ((Object[]) field(AdvEngine.current.getTextWindow(), "textLines"))[0];
		CharAttributes glyph = ((CharAttributes[]) field(line, "glyphs"))[0];
		assertEquals("MSGCOLOR", 0xFFFF0000, glyph.ascent);
		assertEquals("MSGSIZE", 40, glyph.size);

		// Up to ten taps, ten frames apart, until the page stops waiting for a tap and the script
		// moves on to the movie.
		for (int i = 0; i < 10 && AdvEngine.current.getExecState() == ScriptState.WAITBUTTON; i++) {
			host.tap(400, 240);
			host.waitFrames(10);
		}
		// the movie view shows and plays the file; the script waits for its end
		MovieSurfaceView view = find(host.activity.getRootLayout());
		assertTrue("MOVPLAY shows the movie view", host.settle(() -> view.getVisibility() == View.VISIBLE, 8000));
		// The test itself calls surfaceCreated on each callback the view registered and then
		// reports an 800x480 surface change, as a real surface would.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(1, 800, 480);
		assertTrue("MOVPLAY opens the movie", host.settle(() -> MoviePlayer.getInstance().isPrepared(), 8000));
		MoviePlayer.getInstance().onVideoSizeChanged(player.get(), 800, 480);
		assertTrue("it plays", host.settle(() -> MoviePlayer.getInstance().isPlaying(), 5000));
		assertEquals(ScriptState.WAITMOVIE, AdvEngine.current.getExecState());
		// Idling the main looper 2100 ms runs past the 2000 ms duration given above, so the movie
		// ends and the script can go on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

		// the shake: the script waits its duration, the screen moves by the strength
		assertTrue("the shake after the movie", state(ScriptState.WAITSHAKE));
		long start = System.currentTimeMillis();
		// A one-element array, so the lambda can keep the largest absolute vertical offset seen
		// while the shake runs.
		int[] most = new int[1];
		assertTrue(host.settle(() -> {
			try {
				most[0] = Math.max(most[0], Math.abs((Integer) field(AdvEngine.current, "screenOffsetY")));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			return AdvEngine.current.getExecState() == ScriptState.MSGSEL;
		}, 10000));
		// The command asks for 1500 ms; the check bounds it only from below, at 1000 ms.
		assertTrue("EF_SHAKE's duration holds the script", System.currentTimeMillis() - start >= 1000);
		assertEquals("EF_SHAKE's strength doubles the pattern's 8", 16, most[0]);

		// the choice: the first direction key puts the cursor on the default item, which OK picks
		assertTrue(host.settle(() -> host.running("SelectionScene"), 5000));
		host.waitFrames(20);
		// Down then OK: the first key puts the cursor on the default item and OK picks it, so
		// variable 30 is expected to read 1.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("the far call's page", state(ScriptState.WAITBUTTON));
		assertEquals("the default item is picked", 1, AdvEngine.current.getValue(30));
		// One read of sub.psb in all, the PRELOAD's, means the far call took the cached script;
		// the message lists every file opened.
		assertEquals("the far call takes the preloaded script " + Arrays.toString(host.opened.toArray()), 1,
				host.count("scr/sub.psb"));
	}
}
