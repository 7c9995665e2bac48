/*
 * Runs layer animations for the script engine as a frame-driven state machine, keeping one motion
 * group per layer id in a sorted map. Requests arrive through the integer slot array from
 * getSlotData. The onFinish loop either queues a motion, handles a control kind, advances the
 * running groups, stops them or fades them out. A slide with a positive wait time is held as a
 * text command and replayed in a later step by applyPhase. saveSize writes each group's
 * description strings plus a small header, and load rebuilds the groups from them and then
 * reapplies the layer state kept by storeCommand. getInstance must run first, because it creates
 * the map and the command list that every other method uses.
 */
package jp.co.sellenix.grisaia.billing;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.graphics.RenderMode;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.util.ByteUtils;
import jp.co.sellenix.androidlib.util.LogUtil;

public class MotionPlayer extends BaseEvent
{
	/**
	 * Pool with a single drawable, used as a full-screen black overlay during the fade state. It
	 * is created in getInstance and released in onInit.
	 */
	ResourcePool scene = null;
	boolean running;
	boolean initialized;

	private int phase = 0;
	/**
	 * When true, onFinish advances motions by orDefault(8) instead of orDefault(5), the same delta
	 * used while skipping.
	 */
	private boolean waiting = false;
	/**
	 * Writes into the static keyBytes array, which saveSize then copies from. All instances share
	 * that 512-byte array.
	 */
	private BufferOutputStream buffer = new BufferOutputStream(keyBytes);
	private DataOutputStream writer = null;
	private DataInputStream reader = null;
	private static byte keyBytes[] = new byte[256 * 2];

	/**
	 * TreeMap keyed by the boxed layer id, so every pass over the groups runs in ascending key
	 * order.
	 */
	private SortedMap motions;
	/**
	 * Deferred command strings in the form "key kind a2 a3 a4 a5 a6 a7", where field 7 is the step
	 * in which the command is replayed.
	 */
	private ArrayList commands;
	int state;

	@Override
	public boolean getInstance()
	{
		onInit();

		// onInit must run first, so that the previous pool and map are released before new ones
		// are made.
		scene = new ResourcePool(1, 1);
		scene.allocate();
		running = false;
		initialized = false;
		this.state = 0;
		this.motions = null;
		this.motions = new TreeMap();
		this.commands = null;
		this.commands = new ArrayList();
		this.phase = 0;

		return true;
	}

	public boolean applyMotion(int key, int kind, ArrayList motionLabel, boolean macro)
	{
		boolean ret = true;

		// The group is fetched or created before the check, so a deferred motion still leaves an
		// empty group for its key.
		MotionGroup group = this.getOrCreateMotion(key);
		// With macro set, the deferral check is skipped and the motion is always built. Without
		// it, checkMotion returning true means the motion was recorded for later, and the result
		// stays true without adding anything.
		if (macro || !this.checkMotion(key, kind, motionLabel, macro))
		{
			Motion motion = this.createMotion(key, kind, motionLabel, macro);
			if (motion != null)
			{
				group.addMotion(motion);
			}
			else
			{
				// createMotion returns null only for kinds it has no case for. onFinish relies on
				// this false result to reach its control-kind switch.
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Starts every group from the engine's current layer state, and records that state as a
	 * nine-field label (key x y scaleX scaleY flags rot alpha pri) that restoreMotions parses
	 * back. It returns true if any group blocks, and in that case switches the viewport to 3D
	 * drawing.
	 */
	public boolean updateAll(AdvEngine engine)
	{
		int tmpPos[] = new int[2];
		boolean ret = false;

		for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
		{
			MotionGroup group = (MotionGroup)i.next();
			if (SceneUtil.isValidSlot(group.layerId))
			{
				engine.getLayerPosition(group.layerId, tmpPos);
				// The float scale is truncated to an int for both scale fields, so a scale of 99.9
				// is stored as 99.
				float scale = engine.getLayerScale(group.layerId);
				int rot = engine.getLayerRotation(group.layerId);
				int alpha = engine.getLayerAlpha(group.layerId);
				int pri = engine.getLayer(group.layerId);
				int flags = engine.getAnimFlags(group.layerId);
				group.resizeAll(
					(int)tmpPos[0], (int)tmpPos[1], (int)scale, flags, pri);
				group.setPosition(
					(int)tmpPos[0], (int)tmpPos[1], (int)scale, (int)scale, flags, rot, (int)alpha, pri);
				String comm = group.layerId + " " + (int)tmpPos[0] + " " + (int)tmpPos[1] + " " +
					 (int)scale + " " + (int)scale + " " + flags + " " + rot + " " + (int)alpha + " " + pri;
				this.storeCommand(group.layerId, comm);
			}
			else
			{
				// Slots the engine does not treat as valid use the group's base position with
				// scale 100 and zero flags, rotation, alpha and priority.
				tmpPos[0] = (int)group.basePos.posX;
				tmpPos[1] = (int)group.basePos.posY;
				String comm = group.layerId + " " + (int)tmpPos[0] + " " + (int)tmpPos[1] + " " +
					100 + " " + 100 + " " + 0 + " " + 0 + " " + 0 + " " + 0;
				this.storeCommand(group.layerId, comm);
				group.markReady();
				group.resizeAll(tmpPos[0], tmpPos[1], 100, 0, 0);
				group.saveSlots(engine);
			}
			group.start();

			// The argument false is passed on unchanged; play state 1 calls hasBlocking(true)
			// instead to count modal groups.
			if (group.hasBlocking(false))
				ret = true;
		}

		if (ret)
			EngineCore.viewport.setRenderMode(RenderMode.Draw3d);

		return ret;
	}

	public Motion createMotion(int key, int kind, ArrayList motionLabel, boolean macro)
	{
		Motion motion = null;

		switch (kind)
		{
		case 1:
		{
			// slide
			int waitTime = macro ? 0 : ((Integer)motionLabel.get(7)).intValue();
			// Arguments start at index 2, because index 0 is the key and index 1 is the kind. For
			// a replayed slide the wait time is forced to 0.
			motion = new SlideMotion(kind,
				((Integer)motionLabel.get(2)).intValue(),
				((Integer)motionLabel.get(3)).intValue(),
				((Integer)motionLabel.get(4)).intValue(),
				0,
				((Integer)motionLabel.get(5)).intValue(),
				((Integer)motionLabel.get(6)).intValue(),
				waitTime);
			break;
		}
		case 2:
			motion = new CompositeMotion(kind,
				((Integer)motionLabel.get(2)).intValue(),
				((Integer)motionLabel.get(3)).intValue(),
				((Integer)motionLabel.get(4)).intValue(),
				0,
				((Integer)motionLabel.get(5)).intValue(),
				((Integer)motionLabel.get(6)).intValue(),
				((Integer)motionLabel.get(7)).intValue());
			break;
		case 3:
			// rotate
			motion = new RotationMotion(kind,
				((Integer)motionLabel.get(2)).intValue(),
				((Integer)motionLabel.get(3)).intValue(),
				((Integer)motionLabel.get(4)).intValue(),
				((Integer)motionLabel.get(5)).intValue(),
				((Integer)motionLabel.get(6)).intValue(),
				((Integer)motionLabel.get(7)).intValue(),
				((Integer)motionLabel.get(8)).intValue());
			break;
		case 4:
		case 5:
			motion = new FlipMotion(kind,
				((Integer)motionLabel.get(2)).intValue(),
				((Integer)motionLabel.get(3)).intValue(),
				((Integer)motionLabel.get(4)).intValue(),
				((Integer)motionLabel.get(5)).intValue(),
				((Integer)motionLabel.get(6)).intValue(),
				((Integer)motionLabel.get(7)).intValue());
			break;
		case 6:
			motion = new ShakeMotion(kind,
				((Integer)motionLabel.get(2)).intValue(),
				((Integer)motionLabel.get(3)).intValue(),
				((Integer)motionLabel.get(4)).intValue(),
				((Integer)motionLabel.get(5)).intValue(),
				((Integer)motionLabel.get(6)).intValue(),
				((Integer)motionLabel.get(7)).intValue());
			break;
		case 7:
			motion = new Rotation3DMotion(kind,
				((Integer)motionLabel.get(2)).intValue(),
				((Integer)motionLabel.get(3)).intValue(),
				((Integer)motionLabel.get(4)).intValue(),
				((Integer)motionLabel.get(5)).intValue(),
				((Integer)motionLabel.get(6)).intValue());
			break;
		case 8:
		{
			// Keys of 30 and above take eight arguments (indices 2 to 9); lower keys take five.
			// For example, key 30 gives 0 <= 0 and so takes the long form.
			if ( 0 <= (key - 30) ) {
				motion = new TranslateMotion(kind,
					((Integer)motionLabel.get(2)).intValue(),
					((Integer)motionLabel.get(3)).intValue(),
					((Integer)motionLabel.get(4)).intValue(),
					((Integer)motionLabel.get(5)).intValue(),
					((Integer)motionLabel.get(6)).intValue(),
					((Integer)motionLabel.get(7)).intValue(),
					((Integer)motionLabel.get(8)).intValue(),
					((Integer)motionLabel.get(9)).intValue());
			} else
			{
				motion = new TranslateMotion(kind,
					((Integer)motionLabel.get(2)).intValue(),
					((Integer)motionLabel.get(3)).intValue(),
					((Integer)motionLabel.get(4)).intValue(),
					((Integer)motionLabel.get(5)).intValue(),
					((Integer)motionLabel.get(6)).intValue());
			}
			break;
		}
		case 9:
			motion = new FadeMotion(kind,
				((Integer)motionLabel.get(2)).intValue(),
				((Integer)motionLabel.get(3)).intValue(),
				((Integer)motionLabel.get(4)).intValue(),
				((Integer)motionLabel.get(5)).intValue());
			break;
		// Argument 2 is a label index that is resolved to text through the engine; argument 3 is
		// passed through as it is.
		case 10:
		{
			// path
			motion = new PathMotion(kind,
				this.getEngine().getLabel(((Integer)motionLabel.get(2)).intValue()),
				((Integer)motionLabel.get(3)).intValue());
			break;
		}
		case 11:
			motion = new ZoomMotion(kind,
				((Integer)motionLabel.get(2)).intValue(),
				((Integer)motionLabel.get(3)).intValue(),
				((Integer)motionLabel.get(4)).intValue(),
				((Integer)motionLabel.get(5)).intValue(),
				((Integer)motionLabel.get(6)).intValue(),
				((Integer)motionLabel.get(7)).intValue(),
				((Integer)motionLabel.get(8)).intValue(),
				((Integer)motionLabel.get(9)).intValue(),
				((Integer)motionLabel.get(10)).intValue(),
				((Integer)motionLabel.get(11)).intValue());
			break;
		// Any other kind leaves motion null, which makes applyMotion return false.
		default:
			break;
		}

		return motion;
	}

	@Override
	public void onInit()
	{
		// Leaves commands untouched; only the pool, the map and the stream references are dropped.
		if (this.scene != null)
			this.scene.release();
		this.scene = null;

		if (this.motions != null)
		{
			this.motions.clear();
			this.motions = null;
		}

		this.writer = null;
		this.reader = null;
	}

	public void storeCommand(int key, String comm)
	{
		// Stores the text under label index key; getCommand reads the same index back.
		this.setLabel(0 + key, comm);
	}
	public void appendCommand(String comm)
	{
		this.commands.add(comm);
	}

	@Override
	public boolean load(byte aux[])
	{
		// Each existing group is reset before the map is cleared, so no group keeps its engine
		// state from before the load.
		for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
			((MotionGroup)i.next()).reset();

		this.motions.clear();
		this.commands.removeAll(this.commands);
		this.waiting = false;

		// The layout is the one saveSize writes: byte 0 holds the count, byte 1 the state, byte 2
		// the phase, bytes 4 to 7 the data size, and the UTF strings start at offset 8.
		int count = (int)aux[0];
		int size = ByteUtils.readInt(aux, 4);
		ByteArrayInputStream stream = new ByteArrayInputStream(aux, 8, size);
		this.reader = new DataInputStream(stream);

		try
		{
			for (int i = 0; i < count; i++)
			{
				String comm = this.reader.readUTF();

				if (comm != null && comm.length() > 0)
				{
					String tokens[] = comm.split(" ");
					int key = Integer.parseInt(tokens[0]);
					int kind = Integer.parseInt(tokens[1]);

					// Path text can contain spaces, so tokens 2 onward are joined back with single
					// spaces instead of being parsed as integers.
					if (kind == 10)
					{
						MotionGroup group = this.getOrCreateMotion(key);
						String motionLabel2 = "";

						for (int j = 2; j < tokens.length; j += 1)
						{
							if (motionLabel2 == "")
							{
								motionLabel2 += tokens[j];
							}
							else
							{
								motionLabel2 += " " + tokens[j];
							}
						}

						Motion motion = new PathMotion(kind, motionLabel2, -1);
						if (motion != null)
						{
							group.addMotion(motion);
						}
					}
					else
					{
						// Non-path strings go through applyMotion without macro, so a slide with a
						// positive wait is queued into commands again.
						ArrayList motionLabel = parseArgs(comm);
						if (motionLabel != null)
						{
							this.applyMotion(((Integer)motionLabel.get(0)).intValue(),
								((Integer)motionLabel.get(1)).intValue(),
								motionLabel, false);
						}
					}
				}
			}
		}
		catch (IOException exception)
		{
			LogUtil.error("InputDataStream:" + exception);
		}
		finally
		{
			try
			{
				this.reader.close();
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
			}
		}

		this.reader = null;
		// Runs after every string is replayed, so each group gets the layer values stored by
		// storeCommand; state and phase are then taken from the header.
		this.restoreMotions();
		this.state = (int)aux[1];
		this.phase = (int)aux[2];

		return true;
	}

	@Override
	public void onFinish()
	{
		// Byte 0 of the slot array is set to 3 while the loop runs; it is set to 1 when a request
		// has been handled or a motion sequence ends.
		this.setActive(true);
		int aux[] = this.getSlotData();
		if (aux != null)
			aux[0] = 3;
		this.running = true;

		if (this.isFinished())
			return;

		// The overlay is sized to the logical viewport once per instance, placed just below the
		// depth that queryValue(23) returns, and kept hidden until a fade.
		Sprite drawable = this.scene.drawables[0];
		if (!this.initialized)
		{
			drawable.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(),
				this.queryValue(23) - 10);
			drawable.setRgb(0, 0, 0);
			drawable.setOffset(0, 0);
			drawable.setAlpha(0);
			drawable.setEnabled(false);
			this.initialized = true;
		}
		this.setActive(false);
		this.waiting = false;

		boolean end = false;
		int timeCounter = 0;
		// phase counter of the deferred commands
		int step = 0;
		int totalTime = 0;
		while (this.isActive() && !end)
		{
			AdvEngine engine = this.getEngine();
			// A valid touch during play either stops the motions when nothing is deferred, or sets
			// waiting so the rest plays at the faster delta.
			if (GestureManager.getInstance().getState().position.valid)
			{
				if (this.state == 1)
				{
					boolean f = false;
					if (this.commands.size() > 0)
						f = true;

					if (!f)
						this.state = 3;
					else
						this.waiting = true;
				}
			}

			int delta = this.orDefault(5);
			if (this.isSkipping() || this.waiting)
			{
				delta = this.orDefault(8);
			}

			switch (this.state)
			{
			case 0: // ready
			{
				if (aux != null)
				{
					if (aux[1] != 0)
					{
						// Request layout: index 16 holds the key, 17 the kind, 18 the argument
						// count, and the arguments start at 19. A nonzero value at index 1 marks a
						// pending request.
						int key = aux[16];
						int kind = aux[17];
						int motionCount = aux[18];

						ArrayList motionLabel = new ArrayList();
						// Fetched before the switch so kind 21 can write the base position. This
						// also means a group exists for the key even for the other control kinds.
						MotionGroup group = this.getOrCreateMotion(key);
						motionLabel.add(0, key);
						motionLabel.add(1, kind);
						for (int i = 0; i < motionCount; i += 1)
						{
							motionLabel.add(2 + i, aux[19 + i]);
						}

						boolean applied;
						if (this.applyMotion(key, kind, motionLabel, false))
						{
							applied = true;
						}
						else
						{
							switch (kind)
							{
							// Kinds below reach this switch only when applyMotion returned false,
							// that is, when createMotion had no motion for them.
							case -1:
								aux[0] = 1;
								end = true;
								applied = false;
								break;
							case 20:
								applied = false;
								break;
							case 21:
								// Sets the base position that updateAll and restoreMotions use for
								// keys whose slot is not valid.
								group.basePos.posX = aux[19];
								group.basePos.posY = aux[20];
								applied = true;
								break;
							case 30:
								this.state = 3;
								// This is cleared before continue. Otherwise the same request
								// would be handled again, since continue jumps to the loop top and
								// skips the frame wait, the stop check and the time counter at its end.
								aux[1] = 0;
								continue;
							case 31:
								applied = false;
								break;
							case 50:
								aux[0] = 1;
								applied = true;
								break;
							case 51:
								aux[0] = 1;
								applied = true;
								break;
							// aux[32] is the fade length. When it is positive the fade state runs
							// first and then hands over to state 2; otherwise state 2 runs at
							// once.
							case 98:
								aux[0] = 3;
								aux[1] = 0;
								aux[2] = 1;
								if (aux[32] > 0)
								{
									totalTime = aux[32];
									this.state = 4;
									this.sendTrigger(AdvEngine.EVENT_FADE_START);
								}
								else
								{
									this.state = 2;
								}
								LogUtil.error("*** Motion Stop ***");
								continue;
							// Phase is reset and every queued group is started, and step restarts
							// at 0 for applyPhase. Setting applied to false moves the loop into
							// play state 1.
							case 99:
								phase = 0;
								LogUtil.info("*** Motion Start ***");
								this.updateAll(engine);
								step = 0;
								applied = false;
								break;
							default:
								LogUtil.error("\u672a\u5b9a\u7fa9\u306e\u30e2\u30fc\u30b7\u30e7\u30f3\u3067\u3059 motion[" + kind + "]");
								applied = false;
								break;
							}
						}

						// Queued motions and handled controls report done through index 0 and stay
						// in state 0, while the not-applied kinds switch to playing. Either way
						// the request is cleared through index 1.
						if (applied)
						{
							aux[5] = 0;
							aux[0] = 1;
						}
						else
						{
							aux[0] = 3;
							this.state = 1;
						}
						aux[1] = 0;
						aux[2] = 1;
						continue;
					}
					else
					{
						// With no pending request, only groups that are still running advance,
						// each by the normal delta.
						for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
						{
							MotionGroup group = (MotionGroup)i.next();
							if (group.isRunning())
							{
								int elapsed = this.orDefault(5);
								group.advanceLoop(this.getEngine(), elapsed);
							}
						}
					}
				}
				break;
			}
			case 1: // play  モーション実行中
			{
				// A group counts as finished when advance returns true or when it is no longer
				// running, and as waiting when it is paused for a trigger.
				int count = 0, finishCount = 0, waitCount = 0, modalCount = 0;
				for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
				{
					MotionGroup group = (MotionGroup)i.next();
					if (group.isRunning())
					{
						if (group.advance(this.getEngine(), delta))
						{
							finishCount += 1;
						}
						else if (group.isWaitingForTrigger())
						{
							waitCount += 1;
							if (group.hasBlocking(true))
								modalCount += 1;
						}
					}
					else
					{
						finishCount += 1;
					}
					count += 1;
				}

				if (count == finishCount)
				{
					LogUtil.info("*** Motion Finish ***");
					for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
					{
						MotionGroup group = (MotionGroup)i.next();
						group.update(this.getEngine());
						group.reset();
					}
					this.motions.clear();
					// Steps through the deferred commands. For example, with commands waiting 1
					// and 2, the first finish applies the wait-1 commands, the next applies the
					// wait-2 ones, and step 3 matches nothing, which ends the sequence.
					step = step + 1;
					if ( this.applyPhase(step) )
					{
						this.updateAll(engine);
						this.state = 1;
					}
					else
					{
						this.commands.removeAll(this.commands);
						this.waiting = false;
						if (aux != null)
							aux[0] = 1;
						EngineCore.viewport.setRenderMode(RenderMode.Normal);
						this.state = 0;
						step = 0;
					}
				}
				else if (count == finishCount + waitCount)
				{
					// Every unfinished group is waiting for a trigger, so control returns to the
					// ready state. The 3D mode is kept while any of these groups is modal.
					this.state = 0;
					aux[0] = 1;
					if (modalCount == 0)
						EngineCore.viewport.setRenderMode(RenderMode.Normal);
				}
				break;
			}
			// Runs the same finish-and-next-step path as play state 1, but without checking
			// whether groups are done; kind 98 and the fade state lead here.
			case 2:
			{
				LogUtil.info("*** Motion Finish old ***");
				for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
				{
					MotionGroup group = (MotionGroup)i.next();
					group.update(this.getEngine());
					group.reset();
				}
				this.motions.clear();
				step = step + 1;
				boolean f = false;
				if ( this.applyPhase(step) )
				{
					f = true;
				}
				if ( f )
				{
					this.updateAll(engine);
					this.state = 1;
				}
				else
				{
					this.commands.removeAll(this.commands);
					this.waiting = false;
					if (aux != null)
						aux[0] = 1;
					EngineCore.viewport.setRenderMode(RenderMode.Normal);
					this.state = 0;
					step = 0;
				}
				break;
			}
			case 3: // stop
			{
				// Finished keys are collected first and removed after the loop, because removing
				// from the TreeMap while iterating its values would make the iterator throw.
				ArrayList finishList = new ArrayList();

				for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
				{
					MotionGroup group = (MotionGroup)i.next();
					int groupKey = group.advanceAndCount(this.getEngine(), delta);
					if (groupKey == 0)
					{
						finishList.add(group.layerId);
					}
				}

				for (int i = 0; i < finishList.size(); i += 1)
				{
					this.motions.remove(finishList.get(i));
				}
				if (aux != null)
					aux[0] = 1;
				this.state = 0;
				break;
			}
			case 4: // fade
			{
				// The state is set to 2 before fading, so the next outer pass completes the
				// motions and applies the next step.
				if (aux != null)
					this.state = 2;
				drawable.setAlpha(0);
				drawable.setEnabled(true);
				int overTime = totalTime;
				float ratio = overTime;

				while (true)
				{
					delta = this.orDefault(5);
					totalTime -= delta;
					int ratio2 = 0;
					// The value falls linearly from 255 toward 0 as time runs out. For example,
					// with a total of 1000 and 984 left, (int)(255.0 / 1000 * 984) is 250, so the
					// overlay alpha is 5.
					if (totalTime > 0)
						ratio2 = (int)(255.0F / ratio * totalTime);
					for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
					{
						MotionGroup group = (MotionGroup)i.next();
						if (group.isRunning())
						{
							drawable.setAlpha(255 - ratio2);
							group.advanceOnce(this.getEngine(), delta, ratio2);
						}
					}

					// The fade ends once the remaining time drops below zero, or when a stop is
					// requested, which also ends the outer loop.
					if (totalTime < 0 && aux != null)
						break;

					this.yieldNode();
					if (this.shouldStop())
					{
						end = true;
						totalTime = 0;
						break;
					}
				}

				this.sendTrigger(AdvEngine.EVENT_FADE_END);
				drawable.setAlpha(0);
				drawable.setEnabled(false);
				break;
			}
			}

			delta = this.orDefault(5);
			timeCounter += delta;
			// The counter is wrapped back to 0 before it can overflow an int.
			if (timeCounter > 0x7FFFFFFA)
				timeCounter = 0;
			this.yieldNode();
			if (this.shouldStop())
				end = true;
		}
	}

	// ---------------------------------------------------------------------------
	// 引数の検査
	// ---------------------------------------------------------------------------
	public boolean checkMotion(int key, int kind, ArrayList motionLabel, boolean macro)
	{
		boolean ret = false;

		// Only non-macro calls are checked, so motions replayed by applyPhase are never deferred
		// again.
		if (!macro)
		{
			switch (kind)
			{
			case 1: // slide
			{
				int waitTime = ((Integer)motionLabel.get(7)).intValue();
				// 記録する
				if (waitTime > 0)
				{
					// Returning true tells applyMotion the slide was recorded instead of built.
					// Field 7 of the string is the wait time that applyPhase matches against the
					// step.
					this.appendCommand(key + " " + kind + " " +
						motionLabel.get(2) + " " + motionLabel.get(3) + " " +
						motionLabel.get(4) + " " + motionLabel.get(5) + " " +
						motionLabel.get(6) + " " + motionLabel.get(7));
					ret = true;
				}
				break;
			}
			case 2:
				ret = false;
				break;
			case 3: // rotate
				ret = false;
				break;
			case 4:
			case 5:
				ret = false;
				break;
			case 6: // shake
				ret = false;
				break;
			case 7:  // Rotate3D
				ret = false;
				break;
			case 8:  // TranslateMotion
				ret = false;
				break;
			case 9:
				ret = false;
				break;
			case 11:
				ret = false;
				break;
			// Kind 80 only stores argument 4 as the phase and still returns false.
			case 80:
				this.phase = ((Integer)motionLabel.get(4)).intValue();
				break;
			default:
				break;
			}
		}

		return ret;
	}

	// ---------------------------------------------------------------------------
	// コマンドの取得
	// ---------------------------------------------------------------------------
	public String getCommand(int key)
	{
		return getLabel(0 + key);
	}

	// ---------------------------------------------------------------------------
	// コマンドの適用
	// ---------------------------------------------------------------------------
	public boolean applyPhase(int phase)
	{
		// Commands are not removed when applied; the list is cleared only when a sequence ends in
		// onFinish. The method returns true if at least one command matched the given step.
		boolean ret = false;
		for (int i = 0, size = this.commands.size(); size > i; i += 1)
		{
			String comm = (String)this.commands.get(i);
			if (comm != null && comm.length() > 0)
			{
				ArrayList motionLabel = parseArgs(comm);
				// Every stored command has at least eight fields, because checkMotion writes
				// exactly eight.
				int waitTime = ((Integer)motionLabel.get(7)).intValue();
				if (waitTime == phase)
				{
					this.applyMotion(((Integer)motionLabel.get(0)).intValue(),
						((Integer)motionLabel.get(1)).intValue(), motionLabel, true);
					ret = true;
				}
			}
		}

		return ret;
	}

	// ---------------------------------------------------------------------------
	// アニメーション情報の取得
	// ---------------------------------------------------------------------------
	public MotionGroup getOrCreateMotion(int key)
	{
		MotionGroup group = null;
		// A negative key returns null and creates nothing.
		if (key >= 0)
		{
			if (this.motions.containsKey(key))
				group = (MotionGroup)this.motions.get(key);
			else
			{
				group = new MotionGroup(key);
				this.motions.put(key, group);
			}
		}

		return group;
	}

	// ---------------------------------------------------------------------------
	// 引数を解析する
	// ---------------------------------------------------------------------------
	public ArrayList parseArgs(String motion)
	{
		// Tokens are split on single spaces and each must be an integer; a non-numeric or empty
		// token makes parseInt throw NumberFormatException to the caller.
		if (motion == null || motion.length() == 0)
			return null;

		String[] argBufs = motion.split(" ");
		ArrayList args = new ArrayList();

		for (int i = 0; i < argBufs.length; i += 1)
		{
			args.add(Integer.parseInt(argBufs[i]));
		}
		return args;
	}

	// ---------------------------------------------------------------------------
	// 戻す
	// ---------------------------------------------------------------------------
	public void restoreMotions()
	{
		// Reapplies the nine-field labels that updateAll stored (key x y scaleX scaleY flags rot
		// alpha pri) to the engine layers and the groups, then starts each group as updateAll
		// does.
		boolean f = false;

		for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
		{
			MotionGroup group = (MotionGroup)i.next();
			AdvEngine engine = this.getEngine();
			int groupKey = group.layerId; // キー
			ArrayList motionLabel = this.parseArgs(this.getCommand(groupKey));

			// A group with no stored label ends the whole method, so later groups are not started
			// and the render mode is left unchanged.
			if (motionLabel == null)
				return;

			// Engine state is written only for keys from 0 up to below the CG buffer count.
			if (AdvEngine.getCgBufferCount() > groupKey && -1 < groupKey)
			{
				engine.setLayerPosition(groupKey,
					((Integer)motionLabel.get(1)).intValue(), ((Integer)motionLabel.get(2)).intValue() );

				// Only field 3 is used for the engine scale; field 4 reaches the group through
				// setPosition.
				engine.setLayerScale(groupKey, ((Integer)motionLabel.get(3)).intValue());
				engine.setLayerFlags(groupKey, ((Integer)motionLabel.get(5)).intValue());
				engine.setLayerAlpha(groupKey, ((Integer)motionLabel.get(7)).intValue());
				engine.setLayerRotation(groupKey, ((Integer)motionLabel.get(6)).intValue());
			}
			group.setPosition(
				((Integer)motionLabel.get(1)).intValue(), ((Integer)motionLabel.get(2)).intValue(),
				((Integer)motionLabel.get(3)).intValue(), ((Integer)motionLabel.get(4)).intValue(),
				((Integer)motionLabel.get(5)).intValue(), ((Integer)motionLabel.get(6)).intValue(),
				((Integer)motionLabel.get(7)).intValue(), ((Integer)motionLabel.get(8)).intValue());

			int[] pos = new int[2];
			if (SceneUtil.isValidSlot(group.layerId))
			{
				group.resizeAll(
					((Integer)motionLabel.get(1)).intValue(), ((Integer)motionLabel.get(2)).intValue(),
					((Integer) motionLabel.get(3)).intValue(), ((Integer)motionLabel.get(5)).intValue(),
					((Integer) motionLabel.get(8)).intValue());
			}
			else
			{
				group.resizeAll(
					(int)group.basePos.posX, (int)group.basePos.posY, 100, 0, 0);
				group.saveSlots(engine);
			}
			group.start();

			if (group.hasBlocking(false))
				f = true;

			LogUtil.error("MotionRestore: [ " + group.layerId + "]");
		}

		if (f)
			EngineCore.viewport.setRenderMode(RenderMode.Draw3d);
	}

	@Override
	public int saveSize(byte[] aux)
	{
		// With a null array this only measures, returning 4 plus the string bytes; with an array
		// it also writes the header and data and returns 8 plus the string bytes.
		int ret = 0;
		int count = 0;
		boolean saveData = false;

		// header: count, state, phase, reserved, then the data size and the stored strings
		if (aux != null)
		{
			aux[0] = 0;
			aux[1] = (byte)this.state;
			aux[2] = (byte)this.phase;
			aux[3] = 0;
		}

		// The buffer is reset before each write, so the data always starts at offset 0 of
		// keyBytes.
		this.buffer.reset();
		this.writer = new DataOutputStream(this.buffer);

		try
		{
			for (Iterator i = this.motions.values().iterator(); i.hasNext(); )
			{
				MotionGroup group = (MotionGroup)i.next();
				ArrayList motionLabels = group.collectDescriptions();

				for (int j = 0; j < motionLabels.size(); j += 1)
				{
					String label = (String)motionLabels.get(j);
					if (label != null)
					{
						// writeUTF adds a two-byte length before the modified UTF-8 bytes. For
						// example, two 10-character ASCII strings give 24 bytes, and with an array
						// the method returns 32.
						this.writer.writeUTF(label);
						count += 1;
					}
				}
			}
			this.buffer.flush();
		}
		catch (IOException exception)
		{
			LogUtil.error("IO Error " + exception);
			exception.printStackTrace();
		}
		finally
		{
			// Runs after an IO error as well, so the size written so far is still counted and
			// copied.
			int size = this.writer.size();
			if (aux != null)
			{
				ByteUtils.writeInt(size, aux, 4);
				System.arraycopy(keyBytes, 0, aux, 8, size);
				// The count is stored in a single byte, which load reads back as its loop bound.
				aux[0] = (byte)count;
				saveData = true;
				ret += 8;
			}
			else
			{
				ret += 4;
			}

			try
			{
				this.writer.close();
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
			}

			ret += size;
		}

		if (aux != null)
		{
			if (!saveData)
			{
				ByteUtils.writeInt(0, aux, ret);
				ret += 4;
			}
		}

		return ret;
	}
}
