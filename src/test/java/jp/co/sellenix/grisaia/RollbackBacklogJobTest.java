package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ScriptState;
import jp.co.sellenix.advsys.backlog.BackLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rolling back pages takes them out of the backlog, so reading on lists each page once. */
@RunWith(RobolectricTestRunner.class)
public class RollbackBacklogJobTest extends GameJob {
	private BackLogManager log() {
		return AdvEngine.current.getBackLogManager();
	}

	/** Entries in the backlog: the ring reads none past the oldest. */
	private int entries() {
		int n = 0;
		while (log().getEntry(n) != null) {
			n++;
		}
		return n;
	}

	/** Taps until the script waits on a page that meets done. */
	private boolean tapUntil(BooleanSupplier done) {
		for (int i = 0; i < 20; i++) {
			host.tap(400, 240);
			if (host.settle(() -> AdvEngine.current.getExecState() == ScriptState.WAITBUTTON && done.getAsBoolean(), 500)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void rolledBackPagesLeaveTheBacklog() throws Exception {
		host = new GameHost(tmp.getRoot());
		new GameScript().page(1, "one").page(2, "two").page(3, "three").op(0x0A).write(host.files, "scr/op.psb");
		host.toTitle();
		host.tapTitleItem(0, 0);
		assertTrue(host.settle(() -> AdvEngine.current != null && AdvEngine.current.getExecState() == ScriptState.WAITBUTTON, 15000));
		assertTrue("page three", tapUntil(() -> entries() == 2));
		// two rollbacks (key up) go back to page one, whose backlog is empty
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue("back on page two", host.settle(() -> entries() == 1, 3000));
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue("back on page one", host.settle(() -> entries() == 0, 3000));
		assertTrue("page two again", tapUntil(() -> entries() == 1));
		assertTrue("page three again", tapUntil(() -> entries() == 2));
		assertEquals("two", log().getEntry(0).getValue(0));
		assertEquals("one", log().getEntry(1).getValue(0));
		assertEquals("each page once", 2, entries());
	}
}
