/*
 * Checks that a scene which starts a child scene inside its own execute steps in lockstep with
 * that child, one loop pass per ResourceCache update, with the child 32 layers below it. It also
 * checks that stopping only the parent ends both scenes and leaves the cache empty.
 */
package jp.co.sellenix.androidlib.coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.sellenix.androidlib.scene.BaseScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A scene and the child it starts each step once per frame, and stopping the parent ends both. */
@RunWith(RobolectricTestRunner.class)
public class SceneFrameTest {

	static class CountingScene extends BaseScene {
		volatile int frames;
		volatile CountingScene child;
		private final boolean startsChild;

		CountingScene(BaseScene parent, boolean startsChild) {
			super(parent);
			this.startsChild = startsChild;
		}

		@Override
		protected void execute() {
			if (startsChild) {
				child = new CountingScene(this, false);
				child.start();
			}
			// Each pass counts one frame and yields, so the five updates below must give each
			// scene exactly five passes.
			while (canContinue()) {
				frames++;
				yieldNode();
			}
		}
	}

	@Test
	public void childStepsWithParentAndStopsWithIt() throws Exception {
		CountingScene parent = new CountingScene(null, true);
		assertTrue(parent.start());

		// GameLoop2 runs one update per frame.
		for (int i = 0; i < 5; i++) {
			ResourceCache.instance.update();
		}
		CountingScene child = parent.child;
		assertEquals(5, parent.frames);
		assertEquals(5, child.frames);
		assertEquals(-32, child.getLayer() - parent.getLayer());

		parent.stop();
		// Stopping may take several updates to reach both scenes, so this polls for up to about a
		// second.
		for (int i = 0; i < 200 && (parent.isActive() || child.isActive()); i++) {
			ResourceCache.instance.update();
			Thread.sleep(5);
		}
		assertFalse(parent.isActive());
		assertFalse(child.isActive());
		assertEquals(0, ResourceCache.instance.size());
	}
}
