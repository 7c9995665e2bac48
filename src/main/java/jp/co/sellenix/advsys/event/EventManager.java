/*
 * Keeps an array of event slots, each with its own int array, and starts events in them through a
 * replaceable EventFactory; with NullEventFactory no event can start. init must run before
 * startEvent, save or restore2, because it builds the slots and the byte buffer each event saves
 * into; reset drops both. update drives the shared ResourceCache once per frame and clears slots
 * whose event has stopped. save writes a header and one record per slot into a caller's buffer.
 * restore2 reads the same layout back, restarting any slot whose stored id differs and passing
 * each event its saved bytes.
 */
package jp.co.sellenix.advsys.event;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.coroutine.ResourceCache;
import jp.co.sellenix.androidlib.util.LogUtil;

public class EventManager {
	private AdvEngine owner = null;
	/**
	 * Passed to every started event through setLayer.
	 */
	private int memoryLimit = 134217727;
	/**
	 * Passed to each event's start, updated every frame, and updated again while a slot is
	 * released.
	 */
	private ResourceCache actionQueue = new ResourceCache();
	private EventFactory eventFactory = NullEventFactory.INSTANCE;
	private EventSlot[] slots = null;
	private byte[] saveBuffer = null;
	/**
	 * Reused by save; setBufferAt points the writes at the caller's array and offset.
	 */
	private BufferOutputStream byteBuffer = new BufferOutputStream();
	private DataOutputStream dataOut = new DataOutputStream(byteBuffer);
	private SaveHeader saveInfo = new SaveHeader(this);
	
	/**
	 * コンストラクタ
	 * @param owner 所有する AdvEngine
	 * @param memoryLimit イベントに設定する値
	 */
	public EventManager(AdvEngine owner, int memoryLimit) {
		this.owner = owner;
		this.memoryLimit = memoryLimit;
	}
	
	/**
	 * SaveHeader の構築
	 * @param headerObj 構築先
	 */
	private void computeSaveInfo(final SaveHeader headerObj) {
		if (headerObj != null) {
			// Defaults apply before init: 6 slots and 256 bytes of data. Example with 6 slots of
			// 32 ints and a 512-byte buffer: dataSize = 128, slotSize = 512 + 4 + 128 = 644, and
			// saveSize = (772 * 6 + 8 + 255) & ~255 = 4895 & ~255 = 4864.
			headerObj.slotCount = (slots == null) ? 6 : slots.length;
			headerObj.dataSize = (slots == null) ? 256 : ((slots[0] == null) ? 256 : slots[0].data.length * 4);
			headerObj.slotSize = ((saveBuffer == null) ? 512 : saveBuffer.length) + 4 + headerObj.dataSize;
			headerObj.saveSize = ((headerObj.dataSize + headerObj.slotSize) * headerObj.slotCount + 4 + 4 + 255) & (~255);
		}
	}
	
	/**
	 * スロットの初期化
	 * @param slotCount 最大スロット
	 * @param memorySize 最大メモリサイズ
	 * @param maxSaveSize 最大セーブデータサイズ
	 * @return スロットの初期化ができたら true
	 */
	private boolean initSlots(int slotCount, int memorySize, int maxSaveSize) {
		// Clears any existing slots and their events first.
		reset();
		slots = new EventSlot[slotCount];
		for (int i = 0; i < slots.length; i++) {
			// memorySize counts ints, not bytes.
			slots[i] = new EventSlot(this, memorySize);
		}
		saveBuffer = new byte[maxSaveSize];
		LogUtil.info(new StringBuilder().append("[EventManager Init] MaxSlot[").append(slotCount).append("] MemorySize[").append(memorySize).append("] MaxSaveData[").append(maxSaveSize).append("]").toString());
		return true;
	}
	
	/**
	 * 保存
	 * @param buff 保存バッファ
	 * @param offset 開始オフセット
	 * @return セーブデータのサイズ
	 */
	public int save(byte[] buff, int offset) {
		computeSaveInfo(saveInfo);
		final SaveHeader headerObj = saveInfo;
		final int slotCount = headerObj.slotCount;
		final int dataSize = headerObj.saveSize;
		// If there is no buffer or no slots, nothing is written, but the computed size is still
		// returned. Layout: size, slot count, then for each slot its event id, the whole save
		// buffer, and the slot's ints.
		if (buff != null && slots != null && slots.length >= slotCount) {
			byteBuffer.setBufferAt(buff, offset);
			DataOutputStream out = dataOut;
			try {
				out.writeInt(dataSize);
				out.writeInt(slotCount);
				for (int i = 0; i < slotCount; i++) {
					EventSlot slot = slots[i];
					out.writeInt(slot.eventId);
					// Zeroing the buffer keeps an empty slot, or short event data, from carrying
					// over bytes from the previous slot.
					Arrays.fill(saveBuffer, (byte)0);
					if (slot.eventId >= 0 && slot.event != null) {
						slot.event.saveSize(saveBuffer);
					}
					out.write(saveBuffer);
					int[] slotData = getSlotData(i);
					if(slotData != null) {
						for(int slotV : slotData) {
							out.writeInt(slotV);
						}
					}
				}
			} catch (IOException e) {
				// The error is only printed; the method still returns dataSize.
				e.printStackTrace();
			}
		}
		// Returns the rounded saveSize from computeSaveInfo, which is also the value restore2
		// compares against.
		return dataSize;
	}
	
	/**
	 * ロードして復元
	 * @param buff 復元するバイト配列
	 * @param offset 開始オフセット
	 * @return ( エラーが発生したなど ) 復元に失敗したら false
	 */
	public boolean restore2(byte[] buff, int offset) {
		computeSaveInfo(saveInfo);
		SaveHeader headerObj = saveInfo;
		ByteArrayInputStream byteIn = new ByteArrayInputStream(buff, offset, buff.length - offset);
		DataInputStream in = new DataInputStream(byteIn);
		try {
			int dataSize = in.readInt();
			// A size that does not match is only logged in debug mode, and reading goes on.
			if(dataSize != headerObj.saveSize) {
				if(EngineCore.debugMode) {
					LogUtil.error("");
				}
			}
			int slotCount = in.readInt();
			for(int i = 0; i < slotCount; i++) {
				EventSlot slot = slots[i];
				int eventId = in.readInt();
				in.read(saveBuffer);
				boolean success;
				boolean active;
				// If the id differs, the method records whether the slot was active, clears it,
				// and starts the stored event when the id is 0 or more; a negative id leaves the
				// slot empty. If the id matches, the running event is kept.
				if (slot.eventId != eventId) {
					active = slot.isActive();
					clearSlot(i);
					if (eventId >= 0) {
						success = startEvent(i, eventId);
					} else {
						success = true;
					}
				} else {
					success = true;
					active = false;
				}
				if (success && slot.isActive()) {
					// Only a slot that now holds an event receives the saved bytes.
					success = success & slot.event.load(saveBuffer);
				}
				int[] slotData = slot.data;
				// The slot's ints are always read so the stream stays aligned. They are copied in
				// only if the slot was active before clearing, or now holds an event that has not
				// finished.
				boolean write = active || (slot.isActive() && !slot.isFinished());
				for(int j = 0; j < slotData.length; j++) {
					int slotV = in.readInt();
					if(write) {
						slotData[j] = slotV;
					}
				}
				if (!success) {
					if (EngineCore.debugMode) {
						LogUtil.error(new StringBuilder().append("EventManager::restore() : restore event failed slot(").append(i).append(")").toString());
					}
					// The first failing slot stops the restore, and later slots are not read.
					return false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
			
	}
	
	public AdvEngine getOwner() {
		return owner;
	}
	
	/**
	 * 指定したスロットのイベントを破棄する
	 * @param slotIndex スロットIndex
	 */
	public void clearSlot(int slotIndex) {
		if (isValidSlot(slotIndex)) {
			slots[slotIndex].release(actionQueue);
		}
	}
	
	/**
	 * イベントファクトリの設定
	 * @param f イベントファクトリ
	 */
	public void setEventFactory(EventFactory f) {
		// All slots are cleared first, so events made by the previous factory are released.
		clearAll();
		if (f == null) {
			eventFactory = NullEventFactory.INSTANCE;
		} else {
			eventFactory = f;
		}
	}
	
	/**
	 * 指定スロットで指定イベントIDのイベント開始する
	 * @param slotIndex イベントを開始するスロット
	 * @param eventId スロットで開始するイベントID
	 * @return イベントの登録に成功したらtrue
	 */
	public boolean startEvent(int slotIndex, int eventId) {
		boolean result = false;
		if (isValidSlot(slotIndex) && eventFactory != null) {
			// The event is created before the slot is cleared, so an unknown id returns false and
			// leaves the current event running.
			BaseEvent event = eventFactory.createEvent(eventId);
			if (event != null) {
				clearSlot(slotIndex);
				EventSlot slot = slots[slotIndex];
				// Order: init, set the layer, bind to the slot's ints, getInstance, start on the
				// shared queue; only then is the slot marked as occupied.
				event.onInit();
				event.setLayer(memoryLimit);
				event.bind(this, slot.data);
				event.getInstance();
				event.start(actionQueue);
				slot.eventId = eventId;
				slot.event = event;
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 初期化する
	 * @param maxSlotCount 最大スロット数
	 * @param maxMemSize 最大メモリサイズ
	 * @param maxSaveSize 最大セーブデータサイズ
	 * @return 初期化に成功したらtrue
	 */
	public boolean init(int maxSlotCount, int maxMemSize, int maxSaveSize) {
		// Example: init(0, 10, 5) gives 6 slots of 32 ints and a 32-byte save buffer.
		if(maxSlotCount <= 0) {
			maxSlotCount = 6;
		}
		if(maxMemSize < 32) {
			maxMemSize = 32;
		}
		if(maxSaveSize < maxMemSize) {
			maxSaveSize = maxMemSize;
		}
		return initSlots(maxSlotCount, maxMemSize, maxSaveSize);
	}
	
	/**
	 * 初期化
	 */
	public void reset() {
		// Events are cleared only if slots exist; the save buffer is dropped in either case.
		if(slots != null) {
			clearAll();
			slots = null;
		}
		saveBuffer = null;
	}
	
	/**
	 * 指定インデックスのスロットデータを返す
	 * @param slotIndex スロットインデックス
	 * @return 指定インデックスのスロットデータ、不正値の場合は null
	 */
	public int[] getSlotData(int slotIndex) {
		return !isValidSlot(slotIndex) ? null : slots[slotIndex].data;
	}
	
	/**
	 * すべての EventSlot をクリア
	 */
	public void clearAll() {
		if (slots != null) {
			for (int i = 0; i < slots.length; i++) {
				clearSlot(i);
			}
		}
	}
	
	/**
	 * slotIndex が slots の index として有効かどうか
	 * @param slotIndex スロットインデックス
	 * @return 有効なら true
	 */
	protected boolean isValidSlot(int slotIndex) {
		// Only the upper bound is checked.
		return slots != null && slotIndex < slots.length;
	}
	
	/**
	 * 全ての EventSlot の完了を確認
	 * @return すべての EventSlot が終了なら true
	 */
	public boolean isAllFinished() {
		boolean isDone = true;
		// With no slots the result is true. Only slots whose event is still running are checked,
		// and the loop stops at the first one whose event is unfinished.
		if (isValidSlot(0)) {
			for (int i = 0, num = slots.length; i < num && isDone; i++) {
				EventSlot slot = slots[i];
				if (slot.isActive() && !slot.isFinished()) {
					BaseEvent event = slot.event;
					isDone &= event.isFinished();
				}
			}
		}
		return isDone;
	}
	
	/**
	 * フレーム更新
	 * @return 必ず true
	 */
	public boolean update() {
		// The queue is updated before the scan, so events that stopped during this update are
		// cleared in the same frame.
		actionQueue.update();
		if (slots != null) {
			for (int i = 0; i < slots.length; i++) {
				EventSlot slot = slots[i];
				// A null slot is skipped.
				if (slot == null) {
					continue;
				}
				if (slot.isActive() && slot.isFinished()) {
					clearSlot(i);
				}
			}
		}
		return true;
	}
}
