/*
 * Runs a movie replay end to end. It writes a replay script that starts event 0, registers the
 * movie's path with the host MediaPlayer as 2000 ms long, and then goes from the title to the
 * replay list and taps an entry. The fake surface raises no callbacks by itself, so the test
 * creates the movie view's surface and reports the video size. It then advances the looper past
 * the movie's length and taps until the list returns.
 */
package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.movie.MoviePlayer;
import jp.co.sellenix.androidlib.movie.MovieSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The movie replay list starts the replay script, whose opening-movie event plays the
 * movie through MoviePlayer on the host's MediaPlayer; at its end the list comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieJobTest extends GameJob {
	/**
	 * Depth-first search of the view tree; returns the first MovieSurfaceView found, or null if
	 * there is none.
	 */
	private static MovieSurfaceView find(View view) {
		if (view instanceof MovieSurfaceView) {
			return (MovieSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MovieSurfaceView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void replayedMoviePlaysAndReturnsToList() throws Exception {
		host = new GameHost(tmp.getRoot());
		// the replay script starts event 0 (the opening movie) and then shows a page
		host.files.script("scr/scene_replay_movie.psb", 0, "after the movie");
		SysSaveData.getInstance().slots[612] = 1;
		String movie = EngineCore.sdDataPath + "op.mp4";
		// MediaInfo(2000, 0) is a 2000 ms movie with no preparation delay. The path must be the
		// one MoviePlayer opens, sdDataPath plus op.mp4, or the shadow has no info for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(2000, 0));
		AtomicReference<MediaPlayer> player = new AtomicReference<MediaPlayer>();
		// Keeps the MediaPlayer that MoviePlayer creates, so that onVideoSizeChanged below can be
		// handed that same player.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(mp));
		host.toTitle();
		// Page 1, slot 3 of TITLE_ITEMS is the centre (648, 412), reached after the arrow at the
		// right edge.
		host.tapTitleItem(1, 3);
		assertTrue(host.settle(() -> host.running("ReplayScene"), 8000));
		// About 3 s (90 frames) for the list to appear before its entry at (161, 125) is tapped.
		host.waitFrames(90);
		host.tap(161, 125);
		assertTrue("the replay script runs", host.opened("scr/scene_replay_movie.psb", 8000));
		// the movie view shows; the host then creates its surface
		MovieSurfaceView view = find(host.activity.getRootLayout());
		assertTrue(host.settle(() -> view.getVisibility() == View.VISIBLE, 8000));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(1, 800, 480);
		assertTrue("MoviePlayer opens the movie", host.settle(() -> MoviePlayer.getInstance().isPrepared(), 8000));
		// the decoder reports the frame size, and playback starts
		MoviePlayer.getInstance().onVideoSizeChanged(player.get(), 800, 480);
		assertTrue("it plays", host.settle(() -> MoviePlayer.getInstance().isPlaying(), 5000));
		// Moves the looper clock 2100 ms, past the 2000 ms duration, so the shadow player reaches
		// its completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue("and completes", host.settle(() -> MoviePlayer.getInstance().isCompleted() || !host.running("OpeningMovieEvent"), 8000));
		// Up to 60 taps, 10 frames apart, get past the script's "after the movie" page and its
		// end, back to the list.
		for (int i = 0; i < 60 && !host.running("ReplayScene"); i++) {
			host.tap(400, 240);
			host.waitFrames(10);
		}
		assertTrue("the replay list comes back", host.settle(() -> host.running("ReplayScene"), 10000));
	}
}
