package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.event.EventManager;
import jp.co.sellenix.androidlib.coroutine.ResourceCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The story starts the particle event (event table entry 5); it loads its parts and runs. */
@RunWith(RobolectricTestRunner.class)
public class ParticleEventJobTest extends GameJob {
	@Test
	public void storyStartsParticleEvent() throws Exception {
		host = new GameHost(tmp.getRoot());
		host.files.script("scr/op.psb", 5, "particles");
		host.toTitle();
		host.tapTitleItem(0, 0);
		assertTrue(host.opened("scr/op.psb", 8000));
		for (int i = 1; i <= 3; i++) {
			assertTrue("part " + i, host.opened("cg/parts_rekkanoizu01" + i + ".png", 8000));
		}
		// the engine runs its events in a queue of its own
		Field manager = AdvEngine.class.getDeclaredField("eventManager");
		Field queue = EventManager.class.getDeclaredField("actionQueue");
		manager.setAccessible(true);
		queue.setAccessible(true);
		ResourceCache events = (ResourceCache) queue.get(manager.get(AdvEngine.current));
		assertTrue("the event runs", host.settle(() -> host.running(events, "ParticleEvent"), 5000));
	}
}
