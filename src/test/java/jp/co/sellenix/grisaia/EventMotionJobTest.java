package jp.co.sellenix.grisaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.InputFlags;
import jp.co.sellenix.advsys.ScriptState;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.grisaia.billing.EventTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A script starts the game's motion event (event table entry 2) in an event slot with
 * EVENT_EXEC and hands it a fade request and then the start request through the slot's words
 * (EVENT_MEMWRITE), as ScriptRunner's engine with the game's EventTable runs it frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
public class EventMotionJobTest {
	private final ByteArrayOutputStream code = new ByteArrayOutputStream();

	/** Pushes each value (PUSH int), then the opcode. */
	private void op(int opcode, int... values) {
		for (int v : values) {
			code.write(0xF0);
			code.write(0);
			code.write(5);
			code.write(1);
			for (int shift = 24; shift >= 0; shift -= 8) {
				code.write(v >>> shift);
			}
		}
		code.write(opcode);
	}

	/** EVENT_MEMWRITE: slot 0's word index takes value. */
	private void write(int index, int value) {
		op(0x4A, value, index, 0);
	}

	/** A motion request: layer key, kind and its arguments from word 19, then the request flag. */
	private void request(int key, int kind, int... args) {
		write(16, key);
		write(17, kind);
		write(18, args.length);
		for (int i = 0; i < args.length; i++) {
			write(19 + i, args[i]);
		}
		write(1, 1);
	}

	@Test
	public void fadeRequestFadesTheLayerAndTheSlotComesBackReady() throws InterruptedException {
		// the touch state the motion player reads, as the activity sets it up
		GestureManager.getInstance().init(RuntimeEnvironment.getApplication());
		AdvEngine engine = new AdvEngine(new BaseScene(null) {
			@Override
			protected void execute() {
			}
		}, 1000);
		EventTable table = new EventTable();
		table.isFinished();
		engine.attach(table);
		// EVENT_EXEC: event 2 (the motion player) in slot 0
		op(0x4B, 2, 0);
		// layer 0 fades from 255 to 64 over 20 (halved by the motion: 10 frames), once
		request(0, 9, 20, 255, 64, 0);
		op(0x0F, 0, 100);
		request(0, 99);
		op(0x0F, 0, 100);
		// EVENT_MEMREAD: slot 0's word 0 (3 while playing) into variable 20, and again at the end
		op(0x49, 20, 0, 0);
		op(0x0F, 0, 1000);
		op(0x49, 21, 0, 0);
		op(0x0A);
		byte[] body = code.toByteArray();
		byte[] script = new byte[16 + body.length];
		script[1] = 16;
		script[7] = 16;
		System.arraycopy(body, 0, script, 16, body.length);
		engine.loadScript("motion.psb", script.length, script);
		engine.reset();

		InputFlags input = new InputFlags();
		List<Integer> alphas = new ArrayList<Integer>();
		// Frames run on a thread of their own, as the game's script scene runs them: an event body
		// that throws never hands the frame back, and the test then fails instead of hanging.
		Thread frames = new Thread(() -> {
			for (int i = 0; i < 200 && engine.execute(input, false) != ScriptState.EOF; i++) {
				if (alphas.isEmpty() || alphas.get(alphas.size() - 1) != engine.getLayerAlpha(0)) {
					alphas.add(engine.getLayerAlpha(0));
				}
			}
		});
		frames.setDaemon(true);
		frames.start();
		frames.join(60000);
		assertFalse("the frames stall", frames.isAlive());
		assertEquals(ScriptState.EOF, engine.getExecState());
		assertEquals("the motion plays", 3, engine.getValue(20));
		assertEquals("and the slot is ready again", 1, engine.getValue(21));
		assertEquals(Integer.valueOf(255), alphas.get(0));
		assertEquals(Integer.valueOf(64), alphas.get(alphas.size() - 1));
		assertEquals("a step a frame over the halved duration " + alphas, 11, alphas.size());
	}
}
