package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.ScriptState;
import jp.co.sellenix.advsys.backlog.BackLogManager;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rolling back pages takes them out of the backlog, so reading on lists each page once; auto mode
 * turns the pages after the config's waits.
 */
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

	/** Milliseconds page n (1-based) waits in auto mode: from its text shown whole to the next page. */
	private long autoWaitOf(int page) {
		assertTrue(host.settle(() -> entries() == page - 1 && !AdvEngine.current.getTextWindow().isSettled(), 15000));
		long shown = System.nanoTime();
		assertTrue(host.settle(() -> entries() == page, 15000));
		return (System.nanoTime() - shown) / 1000000;
	}

	@Test
	public void autoModeWaitsTheConfigsWaits() throws Exception {
		host = GameHost.licensed();
		new GameScript().page(1, "0123456789").page(2, "0123456789").page(3, "0123456789").page(4, "end")
				.op(0x0A).write(host.files, "scr/op.psb");
		host.toTitleLicensed();
		SaveData config = SysSaveData.getInstance().footer;
		host.tapTitleItem(0, 0);
		assertTrue(host.settle(() -> AdvEngine.current != null && AdvEngine.current.getExecState() == ScriptState.WAITBUTTON, 15000));
		// START turns auto mode on; 10 characters of 50 ms and 500 ms: 1 s a page
		config.waitTime = 50;
		config.autoWaitTime = 500;
		host.key(KeyEvent.KEYCODE_BUTTON_START);
		long first = autoWaitOf(2);
		// 150 ms and 1500 ms: 3 s
		config.waitTime = 150;
		config.autoWaitTime = 1500;
		long second = autoWaitOf(3);
		assertTrue(first + " ms then " + second + " ms", second > first * 2 && second < first * 4);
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
