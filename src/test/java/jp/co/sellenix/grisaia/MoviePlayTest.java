package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.movie.MoviePlayer;
import jp.co.sellenix.grisaia.gallery.MovieScene;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J05: the game's demo movie (MovieScene over MoviePlayer) in the launcher's MovieSurfaceView, licence refused. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	GameHost host;

	@After
	public void tearDown() {
		ShadowMediaPlayer.setCreateListener(null);
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void demoMoviePlaysToItsEnd() {
		// An earlier test's launcher, finished but never destroyed, may leave the engine loop running
		// and its surface set, which would let the host go on before this launch's engine starts.
		EngineCore.uiLock.stop();
		EngineCore.glSurfaceView = null;
		host = new GameHost(tmp.getRoot());
		// The movie file as the platform reports it: 800x480 (the size the player accepts), 2 s.
		String path = EngineCore.sdDataPath + "op.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 800);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
		});
		// The launcher's movie view gets its surface.
		SurfaceView view = ReflectionHelpers.getField(host.activity, "movieView");
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}

		MovieScene scene = new MovieScene(null);
		scene.start();
		MoviePlayer movie = MoviePlayer.getInstance();
		assertTrue("the movie view shows", host.settle(() -> view.getVisibility() == View.VISIBLE, 8000));
		assertTrue("the movie plays", host.settle(movie::isPlaying, 8000));
		assertFalse(movie.isCompleted());
		assertTrue("it completes", host.settle(movie::isCompleted, 15000));
		assertFalse(movie.isPlaying());
		scene.stop();
	}
}
