package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.sellenix.grisaia.data.FileList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In the CG gallery a CG seen before (set in the system save) opens; a locked one does not. */
@RunWith(RobolectricTestRunner.class)
public class CgGalleryJobTest extends GameJob {
	@Test
	public void unlockedCgShowsAndLockedDoesNot() throws Exception {
		host = new GameHost(tmp.getRoot());
		// the first CG of the first character was seen; the second was not
		FileList.instance.load();
		FileList.instance.setFlag("cg/yum018a.png");
		host.toTitle();
		host.tapTitleItem(1, 0);
		assertTrue(host.settle(() -> host.running("CgSelectScreen"), 8000));
		host.waitFrames(90);
		// the first character's cell, then its CG grid
		host.tap(140, 166);
		assertTrue("the character's CG page", host.opened("syscg/EX_CG_PT01.png", 8000));
		host.waitFrames(60);
		host.tap(320, 103);
		host.waitFrames(60);
		assertFalse("a locked CG does not open", host.running("CgViewer"));
		assertFalse(host.opened("cg/yum005a.png", 100));
		host.tap(160, 103);
		assertTrue("the unlocked CG opens in the viewer", host.settle(() -> host.running("CgViewer"), 8000));
		assertTrue(host.opened("cg/yum018a.png", 8000));
	}
}
