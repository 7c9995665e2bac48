/*
 * Manages six playback channels (BGM, voice, two SE channels, one-shot and system SE) that all
 * read from one direct ByteBuffer split into six chunks. initializeWithEffects must run first: it
 * releases earlier state, carves the buffer from BufferConfig sizes, creates the players and binds
 * volume to the SysSaveData footer. Each load copies a file into its chunk through
 * readFileToBuffer, zeroes up to 4096 bytes after the data and records a byte count that the play
 * methods pass to the player. update calls updateVolume on every channel and then applyVolumes,
 * which pushes pending volume changes and clears the kind flags of channels that have stopped.
 */
package jp.co.sellenix.androidlib.sound;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.util.Crc32;
import jp.co.sellenix.androidlib.util.LogUtil;

public class AudioManager {
	/**
	 * Sizes transferBuffer, so each put during a file copy or a zero fill moves at most 1024
	 * bytes.
	 */
	private static final int WRITE_BUFFER_SIZE = 1024;
	/**
	 * Caps how many bytes after freshly loaded data are zeroed; the rest of the chunk keeps
	 * whatever it held before.
	 */
	private static final int CLEAR_BUFFER_SIZE = 4096;
	
	/**
	 * Maps the Crc32 key of a BGM path to its loop Range; it is null between release and the next
	 * initialize.
	 */
	private Map cacheIndex = null;	
	/**
	 * Single allocation that backs every BufferChunk; each chunk is only an offset and a length
	 * inside it.
	 */
	private ByteBuffer directBuffer = null;
	/**
	 * Byte counts of the data now held in each chunk; zero means nothing loaded, and the play
	 * methods then skip playback or pass zero.
	 */
	private int bgmBytes = 0;
	private int bgmLoopStart = 0;
	private int bgmLoopEnd = 0;
	private int voiceBytes = 0;
	private int seBytes = 0;
	private int se2Bytes = 0;
	/**
	 * Scratch array that is also the lock for readFileToBuffer and clearBuffer, because both move
	 * the position and limit of the shared buffer.
	 */
	private byte[] transferBuffer = null;
	public player voicePlayer = null;
	public player bgmPlayer = null;
	public player[] sePlayers = null;
	public player oneShotPlayer = null;
	public player systemSePlayer = null;	
	/**
	 * Names of the files held in the one-shot, system SE and BGM chunks, compared before loading
	 * so the same file is not read twice; empty after initialize.
	 */
	private String oneShotFile = null;
	private String systemSeFile = null;
	private String bgmFile = null;
	/**
	 * Set by markVolumeDirty; applyVolumes pushes volumes only while this is true.
	 */
	private boolean volumeDirty = false;
	/**
	 * Per the debug log in applyVolumes, tintRed is the master level, tintGreen system, tintBlue
	 * BGM, shadowRed voice and tintAlpha SE.
	 */
	private SaveData volume = null;
	/**
	 * Six flag words indexed like buffers (1 SE, 2 SE2, 4 voice, 0 read by hasPlayKind); bits 4, 8
	 * and 16 choose the volume category, and bit 16 with bit 1 clear makes a channel stoppable by
	 * stopLowPrioritySe.
	 */
	private int[] playKindFlags = null;
	/**
	 * Assigned only when a system SE chunk exists; while it is null the cancel, cursor, enter and
	 * toggle sounds return false.
	 */
	private SystemSoundPaths sysSeIds = null;
	/**
	 * Slots 0 BGM, 1 SE, 2 SE2, 3 one-shot, 4 voice, 5 system SE, matching the size log in
	 * initializeWithEffects; slots 2 and 5 stay null when their sizes are zero.
	 */
	BufferChunk[] buffers = new BufferChunk[6];
	BufferConfig bufferSizes = new BufferConfig();
	/**
	 * While true, loadSystemSe and startSystemSe do nothing; initialize resets it to false.
	 */
	public boolean sysSeHalted = false;
	
	/**
	 * Each level is the category level times master tintRed divided by 255, for example BGM 200
	 * with master 128 gives 200*128/255 = 100.
	 */
	private void applyVolumes() {
		if (volumeDirty) {
			// the kind flags of a channel choose which category volume it follows
			int flags1 = playKindFlags[1];
			int nSeVolume;
			// Bit 4 follows the BGM level, 8 the voice level, and 16 or no bit the SE level.
			if ((flags1 & 4) != 0) {
				nSeVolume = volume.tintBlue;
			} else if ((flags1 & 8) != 0) {
				nSeVolume = volume.shadowRed;
			} else if ((flags1 & 16) != 0) {
				nSeVolume = volume.tintAlpha;
			} else {
				nSeVolume = volume.tintAlpha;
			}
			
			int flags2 = playKindFlags[2];
			int nSe2Volume;
			if ((flags2 & 4) != 0) {
				nSe2Volume = volume.tintBlue;
			} else if ((flags2 & 8) != 0) {
				nSe2Volume = volume.shadowRed;
			} else if ((flags2 & 16) != 0) {
				nSe2Volume = volume.tintAlpha;
			} else {
				nSe2Volume = volume.tintAlpha;
			}
			
			int flags4 = playKindFlags[4];
			int nVoiceVolume;
			if ((flags4 & 4) != 0) {
				nVoiceVolume = volume.tintBlue;
			} else if ((flags4 & 8) != 0) {
				nVoiceVolume = volume.shadowRed;
			} else if ((flags4 & 16) != 0) {
				nVoiceVolume = volume.tintAlpha;
			} else {
				// Unlike the SE channels, a voice channel with no category bit falls back to its
				// own shadowRed level.
				nVoiceVolume = volume.shadowRed;
			}
			
			bgmPlayer.setVolume(volume.tintBlue * volume.tintRed / 255);
			
			sePlayers[0].setVolume(nSeVolume * volume.tintRed / 255);
			
			// The second SE player exists only when extraSize was nonzero at initialize.
			if (sePlayers[1] != null) {
				sePlayers[1].setVolume(nSe2Volume * volume.tintRed / 255);
			}
			
			voicePlayer.setVolume(volume.tintRed * nVoiceVolume / 255);
			
			oneShotPlayer.setVolume(volume.tintAlpha * volume.tintRed / 255);
			
			if (systemSePlayer != null) {
				systemSePlayer.setVolume(volume.tintGreen * volume.tintRed / 255);
			}
			
			// Cleared only after every setVolume, so a markVolumeDirty that comes later triggers
			// another full pass.
			volumeDirty = false;
			LogUtil.debug("ボリューム反映 Vol Master:" + volume.tintRed 
					+ " System:" +volume.tintGreen 
					+" BGM:" +volume.tintBlue
					+" Voice" +volume.shadowRed
					+" SE"+volume.tintAlpha);
		}
		
		// Runs on every call, dirty or not: a channel that has stopped gets its flags zeroed so
		// that hasPlayKind, applyVolumes and stopLowPrioritySe see no stale bits.
		if (playKindFlags != null) {
			if (sePlayers != null) {
				if(playKindFlags[1] != 0 && !sePlayers[0].isPlaying()) {
					playKindFlags[1] = 0;
				}
				if(playKindFlags[2] != 0 && sePlayers[1] != null && !sePlayers[1].isPlaying()) {
					playKindFlags[2] = 0;
				}
			}
			if (voicePlayer != null) {
				if(playKindFlags[4] != 0 && !voicePlayer.isPlaying()) {
					playKindFlags[4] = 0;
				}
			}
		}
		
	}
	
	/**
	 * Returns false without touching the player when there is no system SE channel or it is
	 * halted.
	 */
	private boolean startSystemSe() {
		boolean res = false;
		if (systemSePlayer != null && !sysSeHalted) {
		   res = systemSePlayer.start(true);
		}
		return res;
	}

	/**
	 * Copies a file into targetBuffer from offset and returns the byte count, or 0 on null
	 * arguments, open failure, lack of room, IOException or a failed close. A limitSize of -1
	 * bounds the copy by the buffer capacity. Example: offset 1000, limitSize 500 and capacity
	 * 2000 give writePos 1500 and room 500, so a 600-byte file is rejected.
	 */
	private int readFileToBuffer(String filePath, ByteBuffer targetBuffer, int offset, int limitSize) {
		int readSize = 0;
		InputStream input = null;
	
		try {
			int iRet = 0;
			if (filePath == null || targetBuffer == null) {
				return iRet;
			}
			
			synchronized(transferBuffer) {
				try {
					input = FileLoader.open(filePath);
					if (input == null) {
						LogUtil.error("OpenFile Faild!! [" + filePath + "]");
						return iRet;
					}
					int writeLimit = targetBuffer.capacity();
					int writePos = 0;
					if (limitSize == -1) {
						writePos = writeLimit;
					} else {
						writePos = offset + limitSize;
						if (writeLimit < writePos) {
							LogUtil.error("AudioManager: BufferPos[" + offset + "byte]" + " SetLimit[" + limitSize + "byte]"+ " AllocBufferSize Over!! [" + writeLimit + "byte]");
							return iRet;
						}
					}
					
					// The size check below compares the file length with the room between offset
					// and this limit.
					targetBuffer.limit(writePos);
					targetBuffer.mark();
					int bufferSize = targetBuffer.limit() - offset;
					// The value from available() is used as the whole file length, and the loop
					// copies until that many bytes are written.
					readSize = input.available();
					if (bufferSize < readSize) {
						LogUtil.error("AudioManager: Read FileSize[" + readSize + "byte]"+ " AllocBufferSize Over!! [" + bufferSize + "byte]");
						return iRet;
					}
					
					targetBuffer.position(offset);
					
					int remaining = readSize;
					while (remaining > 0) {
						int copyLength = input.read(transferBuffer, 0, transferBuffer.length);
						if (copyLength > 0) {
							targetBuffer.put(transferBuffer, 0, copyLength);
							remaining -= copyLength;
						}
					}
					
					// Restores limit to capacity and position to 0, so the next chunk operation
					// starts from the same state.
					targetBuffer.limit(writeLimit);
					targetBuffer.position(0);
				} catch (IOException e) {
					return iRet;
				}
			}
			
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e)  {
					// a stream that fails to close invalidates the read
					return 0;
				}
			}
		}
		
		return readSize;
	}		

	/**
	 * Calls fadeOut with the time and the category level the caller passes; a null channel is
	 * ignored.
	 */
	private void setChannelVolume(player ch, int fadeTime, int targetVolume) {
		if (ch != null) {
			ch.fadeOut(fadeTime, targetVolume);
		}
	}

	/**
	 * The last argument is the category volume level, tintAlpha for SE and tintBlue for BGM.
	 */
	private void fadeChannel(player channel, int fadeTime, int startVol, int endVol, boolean keepPlaying, int channelType) {
		if (channel != null) {
			channel.fadeTo(startVol, endVol, fadeTime, keepPlaying, channelType);
		}
	}
	
	/**
	 * Channel type 1 uses sePlayers[0] and seBytes, type 2 uses sePlayers[1] and se2Bytes; returns
	 * false when the channel is missing or nothing is loaded. playSeWithVolume passes
	 * volumeTarget, volumeStart and volumeEnd into fadeStart, fadeEnd and fadeTime in that order.
	 */
	private boolean playSeChannel(int bufferId, int fadeStart, int fadeEnd, int fadeTime) {
		boolean result = false;
		int channelIndex = getChannelIndex(bufferId);
		if (channelIndex != -1) {
			BufferChunk chunk = buffers[bufferId];
			int totalBytes = bufferId == 1 ? seBytes : se2Bytes;
			if (totalBytes != 0) {
				result = sePlayers[channelIndex].playRangeWithFade(chunk.buffer, totalBytes, chunk.offset, 0, 0, fadeStart, fadeEnd, fadeTime);
			}
		}
		return result;
	}

	private boolean loadBgm(String filePath, boolean readAllData) {
		if (bgmPlayer != null) {
			bgmPlayer.stopPlayback();
		}
		
		LogUtil.debug("BGMファイルのロード[" + filePath + "]" + readAllData);
		
		BufferChunk chunk = buffers[0];
		bgmLoopStart = 0;
		bgmLoopEnd = 0;
		
		// With readAllData the limit is -1, so the read is bounded by the capacity of the whole
		// direct buffer rather than by chunk 0's length.
		int readLimit = readAllData ? -1 : chunk.length;
		
		bgmBytes = readFileToBuffer(filePath, chunk.buffer, chunk.offset, readLimit);
		// Example: chunk length 65536 and 60000 bytes read leave 5536, so 4096 bytes are zeroed;
		// 63000 bytes read leave 2536, all of which are zeroed.
		int remaining = chunk.length - bgmBytes;
		int clearSize = remaining > CLEAR_BUFFER_SIZE ? CLEAR_BUFFER_SIZE : remaining;
		
		clearBuffer(chunk.buffer, chunk.offset + bgmBytes, clearSize);
		
		// Loop points are looked up only after a successful read; on failure bgmFile becomes empty
		// so isBgmLoaded cannot match a stale name.
		if (bgmBytes > 0) {
			Range loopInfo = findLoopPoints(filePath);
			if (loopInfo != null) {
				if (EngineCore.debugMode) {
					LogUtil.debug("BGM再生にループポイントを使用します["+ filePath + "]("+ loopInfo.start+" - "+ loopInfo.end + ")");
				}
			
				bgmLoopStart = loopInfo.start;
				bgmLoopEnd = loopInfo.end;
			}
		    bgmFile = filePath;
		} else {
			bgmFile = "";
		}
		
		return bgmBytes != 0;
	}

	/**
	 * Zero-fills limitSize bytes from offset in puts of at most 1024 bytes; 2500 bytes go as 1024,
	 * 1024, 452. Returns false on null input or on any exception, such as a put past the clamped
	 * limit.
	 */
	private boolean clearBuffer(ByteBuffer targetBuffer, int offset, int limitSize) {
		boolean result = false;
		if (targetBuffer == null || transferBuffer == null) {
			return result;
		}
		synchronized(transferBuffer) {
			try {
				if (transferBuffer != null) {
					Arrays.fill(transferBuffer, (byte)0);
				}
				
				int readPos = targetBuffer.capacity();
				int writePos = 0;
				if (limitSize == -1) {
					writePos = readPos;
				} else {
					writePos = offset + limitSize;
					// The limit is clamped to capacity; if limitSize still exceeds the room left,
					// put throws and the catch returns false.
					if (readPos < writePos) {
						writePos = readPos;
					}
				}
				
				targetBuffer.limit(writePos);
				targetBuffer.mark();
				targetBuffer.position(offset);
				
				int remaining = limitSize;
				int chunkSize = transferBuffer.length;
				while (remaining > 0) {
					if (chunkSize > remaining) {
						chunkSize = remaining;
					}
					targetBuffer.put(transferBuffer, 0, chunkSize);
					remaining -= chunkSize;
				}
				
				targetBuffer.limit(readPos);
				targetBuffer.position(0);
			} catch (Exception e) {
				LogUtil.error("AudioManager:closeBuff:" + e.getMessage());
				e.printStackTrace();
				return result;
			} 
			return true;
		}
	}
	
	/**
	 * Returns false for null and true for an initialized channel that is playing; otherwise it
	 * returns the channel's isFadingOut result.
	 */
	private boolean canPlay(player ch) {
		boolean res = true;
		boolean busy = false;
		
		if (ch != null) {
			if (ch.isInitialized()) {
				boolean isPlaying = ch.isPlaying();
				if (isPlaying) {
					busy = true;
				}
			}

			if (!busy) {
				return ch.isFadingOut();
			}
		} else {
			res = false;
		}	
		
		return res;

	}

	/**
	 * Does not call pause on a null or uninitialized channel and returns false.
	 */
	private boolean pauseChannel(player channel) {
		return channel != null && channel.isInitialized() ? channel.pause() : false;
	}
	
	private void stopChannel(player channel) {
		  if (channel != null) {
			  channel.stopPlayback();
		  }
	}

	/**
	 * Counts a fade in either direction as busy; the fade methods stop a busy channel instead of
	 * starting another fade.
	 */
	private boolean isChannelBusy(player channel) {
		return channel != null && (channel.isFadingOut() || channel.isFading());
	}

	/**
	 * Called once per channel in each update pass and only forwards to updateVolume.
	 */
	private void releaseChannel(player channel) {
		if (channel != null) {
			channel.updateVolume();
		}
	}	

	/**
	 * loadSystemSe skips reading the file when it is already loaded, so repeating the same sound
	 * only restarts it.
	 */
	private boolean playSystemSe(String filePath) {
		if (systemSePlayer != null) {
			if (loadSystemSe(filePath)) {
				return startSystemSe();
			}
		}
		
		return false;
	}

	/**
	 * Maps type 1 to index 0 and type 2 to index 1; returns -1 for any other type or when that
	 * slot is null.
	 */
	private int getChannelIndex(int channelType) {
		int index = -1;
		if (sePlayers != null && (channelType == 1 || channelType == 2)) {
			if (channelType == 1) {
				if (sePlayers[0] != null) {
					index = 0;
				}
			} else if (channelType == 2) {
				if (sePlayers[1] != null) {
					index = 1;
				}
			}
		}
		return index;
	}
	
	/**
	 * Same lookup as playSeChannel but plays with zero loop and fade arguments.
	 */
	private boolean playSeBuffer(int bufferId) {
		boolean result = false;
		int channelIndex = getChannelIndex(bufferId);
		if (channelIndex != -1) {
			BufferChunk buffer = buffers[bufferId];
			int total = bufferId == 1 ? seBytes : se2Bytes;
			if (total != 0) {
				result = sePlayers[channelIndex].playRange(buffer.buffer, total, buffer.offset, 0, 0, 0);
			}
		}
		return result;
	}

	public void pauseBgm() {
		pauseChannel(bgmPlayer);
	}
	
	public void resumeBgm() {
		if (bgmPlayer != null) {
			bgmPlayer.start(false);
		}
	}	
	
	public int getBgmPosition() {
		return bgmPlayer == null ? 0 : bgmPlayer.getPosition();
	}

	public boolean isBgmBusy() {
		return bgmPlayer == null ? false : isChannelBusy(bgmPlayer);
	}	
	
	public boolean isVoiceBusy() {
		return isChannelBusy(voicePlayer);
	}	
	
	/**
	 * The key is Crc32.checksum of the path with 255L, boxed to a Long for the lookup; it needs
	 * initialize to have run, because cacheIndex is null otherwise.
	 */
	public Range findLoopPoints(String filePath) {
		long key = Crc32.checksum(filePath, 255L);
		return (Range)cacheIndex.get(key);
	}

	/**
	 * Stops and releases every player, then drops references and zeroes counts; buffers and
	 * bufferSizes are kept. initializeWithEffects calls this first, so reinitializing is allowed.
	 */
	public void release() {
		cacheIndex = null;		
		
		if (voicePlayer != null) {
			voicePlayer.stopPlayback();
			voicePlayer.release();
		}
		
		if (bgmPlayer != null) {
			bgmPlayer.stopPlayback();
			bgmPlayer.release();
		}
		
		if (sePlayers != null) {
			for (int i = 0; i < sePlayers.length; i++) {
				if (sePlayers[i] != null) {
					sePlayers[i].stopPlayback();
					sePlayers[i].release();
				}
			}
		}
		
		if (oneShotPlayer != null) {
			oneShotPlayer.stopPlayback();
			oneShotPlayer.release();
		}
		
		if (systemSePlayer != null) {
			systemSePlayer.stopPlayback();
			systemSePlayer.release();
		}
		
		bgmPlayer = null;
		voicePlayer = null;
		transferBuffer = null;
		oneShotFile = null;
		systemSeFile = null;
		bgmFile = null;
		directBuffer = null;
		oneShotPlayer = null;
		systemSePlayer = null;
		
		if (sePlayers != null) {
			sePlayers[0] = null;
			sePlayers[1] = null;
		}
		
		sePlayers = null;
		bgmBytes = 0;
		bgmLoopStart = 0;
		bgmLoopEnd = 0;
		voiceBytes = 0;
		seBytes = 0;
		se2Bytes = 0;		
		volume = null;
		playKindFlags = null;			
	}

	/**
	 * Voice fades to its own level, both SE channels go through fadeOutSe, BGM through
	 * setBgmVolume, and the system SE is stopped at once.
	 */
	public void fadeOutAll(int fadeTime) {
		if (voicePlayer != null) {
			voicePlayer.fadeOut(fadeTime, volume.shadowRed);
		}
		
		fadeOutSe(1, fadeTime);
		fadeOutSe(2, fadeTime);
		setBgmVolume(fadeTime);
		stopSystemSe();
	}	

	public void setPlayKindFlag(int index, int val) {
		// Accepts 0 to 5, the size of playKindFlags; any other index is only logged.
		if (index >= 0 && index < 6) {
			playKindFlags[index] = val;
		} else {
			LogUtil.error("setPlayKindFlag : bufferover! [" + index + "]");
		}
	}	

	public void fadeSeFirst(int timeMs, int start, int end) {
		fadeSe(1, timeMs, start, end, true);
	}
	
	/**
	 * If the channel is already fading, stopAfterFade true stops it outright and false leaves the
	 * running fade alone; otherwise a new fade starts at the SE level.
	 */
	public void fadeSe(int channelType, int timeMs, int start, int end, boolean stopAfterFade) {
		int index = getChannelIndex(channelType);
		if (index != -1) {
			if (isChannelBusy(sePlayers[index])) {
				if (!stopAfterFade) {
					LogUtil.info("Fading Channel[" + channelType + "] StopCancel!! time[" + timeMs + "msec] Vol[" + start + "% - " + end + "%]");
				} else {
					stopChannel(sePlayers[index]);
				}
			} else {	
				fadeChannel(sePlayers[index], timeMs, start, end, stopAfterFade, (volume.tintAlpha));
			}
		}
	}
		
	public void fadeBgm(int timeMs, int start, int end, boolean stopAfterFade) {
		fadeChannel(bgmPlayer, timeMs, start, end, stopAfterFade, volume.tintBlue);
	}

	public boolean loadAndPlaySe(int channelType, String fileName) {
		boolean result = false;
		if (channelType == 1) {
			// The count is zeroed before loading, so a failed load leaves 0 and playback is
			// skipped; other channel types return false.
			seBytes = 0;
			if (loadSe(channelType, fileName)) {
				result =playSeBuffer(channelType);
			}
		} else if (channelType == 2) {
			se2Bytes = 0;
			if (loadSe(channelType, fileName)) {
				result = playSeBuffer(channelType);
			}
		}
		return result;
	}

	public boolean playSeWithVolume(int channelType, String fileName, int volumeTarget, int volumeStart, int volumeEnd) {
		boolean loadSuccess = false;
		if (channelType == 1) {
			seBytes = 0;
			if (loadSe(channelType, fileName)) {
				loadSuccess = playSeChannel(channelType, volumeTarget, volumeStart, volumeEnd);
			}
		} else if (channelType == 2) {
			se2Bytes = 0;
			if (loadSe(channelType, fileName)) {
				loadSuccess = playSeChannel(channelType, volumeTarget, volumeStart, volumeEnd);
			}
		}
		return loadSuccess;
	}		
	
	public boolean initialize(BufferConfig config) {
		return initializeWithEffects(config, null);
	}
	
	/**
	 * Chunks are laid out back to back from offset 0. Example: main 100, sub 50, extra 0, small
	 * 20, large 30, tail 10 place BGM at 0, SE at 100, one-shot at 150, voice at 170 and system SE
	 * at 200, with no SE2 chunk.
	 */
	public boolean initializeWithEffects(BufferConfig bufferSettings, SystemSoundPaths sysSePaths) {
		release();
		
		sysSeHalted = false;
		if (bufferSettings == null) {
			bufferSizes = new BufferConfig();
		} else {
			bufferSizes = bufferSettings;
		}
		
		bufferSizes.computeTotal();
		cacheIndex = Collections.synchronizedMap(new HashMap());
		
		int offset = 0;
		int size = 0;		
		
		directBuffer = ByteBuffer.allocateDirect(bufferSizes.totalSize);		
		size = bufferSizes.mainSize;
		buffers[0] = new BufferChunk(this, directBuffer, offset, size);
		offset += size;
		
		size = bufferSizes.subSize;
		buffers[1] = new BufferChunk(this, directBuffer, offset, size);
		offset += size;
		
		if (bufferSizes.extraSize != 0) { 
			size = bufferSizes.extraSize;
			buffers[2] = new BufferChunk(this, directBuffer, offset, size);			
			offset += size;
		}
		
		size = bufferSizes.smallSize;
		buffers[3] = new BufferChunk(this, directBuffer, offset, size);		
		offset += size;
		
		size = bufferSizes.largeSize;
		buffers[4] = new BufferChunk(this, directBuffer, offset, size);
		offset += size;
		
		if (bufferSizes.tailSize != 0) {
			size = bufferSizes.tailSize;
			buffers[5] = new BufferChunk(this, directBuffer, offset, size);
			// The system sound paths are kept only when a system SE chunk exists, so a tailSize of
			// 0 disables those sounds.
			if (sysSePaths == null) {
				sysSeIds = new SystemSoundPaths();
			} else {
				sysSeIds = sysSePaths;
			}
		}
		
		if (EngineCore.debugMode) {
			LogUtil.info("AudioBufferSize " + 
					 "BGM[" + " " + bufferSizes.mainSize + " byte] " +
					 "SE[" + " " + bufferSizes.subSize + " byte] " + 
					 "SE2[" + " " + bufferSizes.extraSize + " byte]");
			LogUtil.info(
					 "OneShot[" + " " + bufferSizes.smallSize + " byte] " + 					
					 "Voice[" + " " + bufferSizes.largeSize + " byte] " + 
					 "SysSE[" + " " + bufferSizes.tailSize + " byte]");							 
			LogUtil.info(
					"All " + "[" + " " + bufferSizes.totalSize + " byte]");
		}
		
		transferBuffer = new byte[WRITE_BUFFER_SIZE];
		oneShotFile = new String();
		systemSeFile = new String();
		bgmFile = new String();
		voicePlayer = new player(1 , 32);
		bgmPlayer = new player(1 , 32);
		
		int poolSize = 8;		
		sePlayers = new player[2];
		sePlayers[0] = new player(1 , poolSize);

		// Without an SE2 chunk the second SE slot is null, which getChannelIndex reports as -1.
		if (bufferSizes.extraSize != 0) {
			sePlayers[1] = new player(1 , poolSize);
		} else {
			sePlayers[1] = null;
		}
		
		oneShotPlayer = new  player(2);
			if (bufferSizes.tailSize != 0) {
				systemSePlayer = new  player(2);
			} else {
				systemSePlayer = null;
			}	
			
		bgmBytes = 0;
		voiceBytes = 0;
		seBytes = 0;
		se2Bytes = 0;
		
		// Holds the footer object itself, so changes to it take effect on the update after
		// markVolumeDirty.
		volume = SysSaveData.getInstance().footer;
	
		volumeDirty = false;
		playKindFlags = new int[6];
		Arrays.fill(playKindFlags, 0);		
		
		return true;
	}

	public int getSePosition(int channelType) {
		int pos = 0;
		int index = getChannelIndex(channelType);
		if (index != -1 && sePlayers[index] != null) 
		{
			pos = sePlayers[index].getPosition() ;
		}
		return pos;
	}

	/**
	 * The system SE is left alone here because pauseAll stops it rather than pausing it.
	 */
	public void resumeAll() {
		resumeVoice();
		resumeBgm();
		resumeSeChannel(1);
		resumeSeChannel(2);
	}
	
	/**
	 * Pauses voice, BGM and both SE channels through pauseChannel, but stops the system SE.
	 */
	public void pauseAll() {
		pauseVoice();
		pauseBgm();
		pauseSeChannel(1);
		pauseSeChannel(2);
		stopSystemSe();
	}

	public void setSeVolume(int channelType, int vol) {
		int index = getChannelIndex(channelType);
		if (index != -1) {
			sePlayers[index].setVolume(vol);
		}
	}

	public boolean loadSe(int channelType, String fileName) {
		boolean result = false;
		// && binds tighter than ||, so type 1 always loads and type 2 loads only when an SE2 chunk
		// exists.
		if (channelType == 1 || channelType == 2 && bufferSizes.extraSize != 0) {
			stopSe(channelType);
			BufferChunk buffer = buffers[channelType];
			
			// Reads are capped at the chunk length, so a file larger than its chunk is rejected
			// and the count becomes 0.
			int fileSize = readFileToBuffer(fileName, buffer.buffer, buffer.offset, buffer.length);
			int remaining = buffer.length - fileSize;
			int clearSize = remaining > CLEAR_BUFFER_SIZE ? CLEAR_BUFFER_SIZE : remaining;
			clearBuffer(buffer.buffer, buffer.offset + fileSize, clearSize);
			
			if (channelType == 1) {
				seBytes = fileSize;
				result = seBytes != 0;
			} else if (channelType == 2) {
				se2Bytes = fileSize;
				result = se2Bytes != 0;
			} 
		}
		return result;
	}

	public boolean playVoice(String filePath) {
		voiceBytes = 0;
		return loadVoiceBuffer(filePath) ? playVoiceLoaded() : false;
	}

	public boolean playBgm(String filePath) {
		bgmBytes = 0;
		LogUtil.info("BGM Play[" + filePath + "]");
		// An unchanged BGM file is not read again; bufferSizes.enabled chooses whether a fresh
		// read may use the whole buffer.
		return loadBgmIfNeeded(filePath) ? playBgmLoaded() : false;
	}	

	public void setSeVolumeAll(int vol) {
		setSeVolume(1, vol);
		setSeVolume(2, vol);
	}

	/**
	 * Only kinds 0, 1, 2 and 4 are checked; any other kind returns false. True when any bit of
	 * checkValue is set.
	 */
	public boolean hasPlayKind(int playKind, int checkValue) {
		int flags;
		if (playKind == 0) {
			flags = playKindFlags[0];
		} else if (playKind == 4) {
			flags = playKindFlags[4];
		} else if (playKind == 1) {
			flags = playKindFlags[1];
			return (flags & checkValue) != 0;
		} else {
			if (playKind == 2) {
				flags = playKindFlags[2];
				return (flags & checkValue) != 0;
			}
			return false;
		}
		
		return (flags & checkValue) != 0;
	}

	/**
	 * Per-channel updateVolume runs before applyVolumes, so the flag clearing in applyVolumes sees
	 * the state after this pass.
	 */
	public void update() {
		releaseChannel(voicePlayer);
		releaseChannel(systemSePlayer);
		if (sePlayers != null) {
			for (int i = 0; i < sePlayers.length; i++) {
				if (sePlayers[i] != null) {
					releaseChannel(sePlayers[i]);
				}
			}
		}
		releaseChannel(bgmPlayer);
		applyVolumes();
	}

	public boolean playSeFile(String filePath) {
		return loadAndPlaySe(1, filePath);
	}

	public void setVoiceVolume(int volumePercent) {
		voicePlayer.setVolume(volumePercent);
	}

	/**
	 * Only indexes 1, 2 and 4 can return true, and only when a flag bit matches and that player is
	 * playing.
	 */
	public boolean isPlayingWithFlag(int index, int checkValue) {
		int flag = playKindFlags[index] & checkValue;
		if (flag != 0) {
			if (index == 4) {
				return voicePlayer.isPlaying();
			} else if (index == 1 || index == 2) {
				return sePlayers[index - 1].isPlaying();
			}				
		}
		return false;
	}

	public boolean loadAndPlaySe2(String fileName) {
		return loadAndPlaySe(2, fileName);
	}

	/**
	 * A channel that is already fading is stopped at once; otherwise it fades out toward the SE
	 * level.
	 */
	public void fadeOutSe(int channelType, int timeMs) {
		int index = getChannelIndex(channelType);
		if (index != -1) {
			if (isChannelBusy(sePlayers[index])) {
				stopChannel(sePlayers[index]);
			} else {
				setChannelVolume(sePlayers[index], timeMs, volume.tintAlpha);
			}
		}
	}
	
	public int getVoicePosition() {
		return voicePlayer == null ? 0 : voicePlayer.getPosition();
	}

	/**
	 * Returns true when the channel does not exist, so callers treat a missing channel as stopped.
	 */
	public boolean stopSe(int channelType) {
		boolean result = true;
		int index = getChannelIndex(channelType);
		if (index != -1) {
			result = sePlayers[index].stopPlayback();
		}
		return result;
	}
	
	public int getSeChannelPosition() {
		return getSePosition(1);
	}

	public boolean isBgmLoaded(String filePath) {
		boolean loaded;
		// bgmFile is non-null only after initialize; the name must match and bytes must be loaded.
		if (bgmFile.compareTo(filePath) == 0 && bgmBytes > 0) {
			if (EngineCore.debugMode) {
				LogUtil.debug("BGM Loaded FileName[" + filePath + "]");
			}
			loaded = true;
		} else {
			loaded = false;
		}
		return loaded;
	}

	/**
	 * Checks voice, then SE, then SE2, and stops only the first slot whose flags have bit 16 set
	 * and bit 1 clear, that is playing and that is not maxChannel. Example: voice flags 16 while
	 * playing stops voice; flags 17 is skipped. loadSystemSe passes 5, which excludes none of the
	 * three.
	 */
	public boolean stopLowPrioritySe(int maxChannel) {
		boolean found = false;
		if ((playKindFlags[4] & 16) != 0 && (playKindFlags[4] & 1) == 0 && voicePlayer.isPlaying() && maxChannel != 4) {
			voicePlayer.stopPlayback();
			found = true;
			LogUtil.error("stopSeDecoderNotEnough voiceCh(se) stop");
			if (voicePlayer.isPlaying()) {
				LogUtil.error("止まって無い");
			}
		} else if ((playKindFlags[1] & 16) != 0 && (playKindFlags[1] & 1) == 0 && sePlayers[0].isPlaying() && maxChannel != 1) {
			sePlayers[0].stopPlayback();
			found = true;
			LogUtil.error("stopSeDecoderNotEnough SeCh stop");
			if (sePlayers[0].isPlaying()) {
				LogUtil.error("止まって無い");
			}
		} else if ((playKindFlags[2] & 16) != 0 && (playKindFlags[2] & 1) == 0 && sePlayers[1].isPlaying() && maxChannel != 2) {
			sePlayers[1].stopPlayback();
			found = true;
			LogUtil.error("stopSeDecoderNotEnough Se2Ch stop");
			if (sePlayers[1].isPlaying()) {
				LogUtil.error("止まって無い");
			}
		}
		
		return found;
	}

	public int getSe2Position() {
		return getSePosition(2);
	}

	public boolean pauseSeChannel(int channelIndex) {
		boolean result = false;
		int index = getChannelIndex(channelIndex);
		if (index != -1) {
			result = pauseChannel(sePlayers[index]);
		}
		return result;
	}	

	public boolean loadBgmIfNeeded(String filePath) {
		boolean result;
		if (filePath == null) {
			result = false;
		} else if (isBgmLoaded(filePath)) {
			if (EngineCore.debugMode) {
				LogUtil.debug("BGM Loaded FileName[" + filePath + "]");
			}
			result = true;
		} else {
			result = loadBgm(filePath, bufferSizes.enabled);
		}
		return result;
	}

	public void resumeSeChannel(int bufferId) {
		int index = getChannelIndex(bufferId);
		if (index != -1) {
			sePlayers[index].start(false);
		}
	}
	
	/**
	 * Loop start and end come from loadBgm and are both 0 when no loop points were found.
	 */
	public boolean playBgmLoaded() {
		BufferChunk chunk = buffers[0];
		return bgmPlayer.playRange(chunk.buffer, bgmBytes, chunk.offset, bgmLoopStart, bgmLoopEnd, 0);
	}	
	
	public boolean loadVoiceBuffer(String filePath) {
		if (voicePlayer != null) {
			voicePlayer.stopPlayback();
		}
		
		BufferChunk chunk = buffers[4];
		voiceBytes = readFileToBuffer(filePath, chunk.buffer, chunk.offset, chunk.length);
		int remaining = chunk.length - voiceBytes;
		int clearSize = remaining > CLEAR_BUFFER_SIZE ? CLEAR_BUFFER_SIZE : remaining;
		clearBuffer(chunk.buffer, chunk.offset + voiceBytes, clearSize);
		return voiceBytes != 0;
	}

	public boolean playVoiceLoaded() {
		BufferChunk chunk = buffers[4];
		return voicePlayer.playRange(chunk.buffer, voiceBytes, chunk.offset, 0, 0, 0);
	}

	public boolean isSeReady(int channelType) {
		int index = getChannelIndex(channelType);
		return index != -1 ? canPlay(sePlayers[index]) : false;
	}

	/**
	 * Always stops the one-shot; it reloads only when the name differs, and stores the name only
	 * after preloadOneshot succeeds, so a failed load is retried on the next call.
	 */
	public boolean loadOneShot(String filePath) {
		oneShotPlayer.stopPlayback();
		if (oneShotFile.compareTo(filePath) != 0) {
			LogUtil.info("Load & Decode OneShot:" + filePath);
			BufferChunk chunk = buffers[3];
			
			int loadedBytes = readFileToBuffer(filePath, chunk.buffer, chunk.offset, chunk.length);
			if (loadedBytes == 0) {
				return false;
			}
			
			int remaining = chunk.length - loadedBytes;
			int clearSize = remaining > CLEAR_BUFFER_SIZE ? CLEAR_BUFFER_SIZE : remaining;
			clearBuffer(chunk.buffer, chunk.offset + loadedBytes, clearSize);
			// Position is moved to the chunk start before the data is handed to preloadOneshot.
			chunk.buffer.position(chunk.offset);
			
			if (!oneShotPlayer.preloadOneshot(chunk.buffer, loadedBytes, chunk.offset)) {
				return false;
			}
			oneShotFile = filePath;
		}
		return true;
	}
	
	/**
	 * A BGM channel that is already fading is stopped at once; otherwise fadeOut runs over timeMs
	 * with the BGM level.
	 */
	public void setBgmVolume(int timeMs) {
		if (isChannelBusy(bgmPlayer)) {
			stopChannel(bgmPlayer);
		} else {
			setChannelVolume(bgmPlayer, timeMs, volume.tintBlue);
		}
	}

	public boolean playLoadedSe() {
		return playSeBuffer(1);
	}

	public boolean loadSystemSe(String fileName) {
		if (systemSePlayer != null && !sysSeHalted) {
			systemSePlayer.stopPlayback();
			if (systemSeFile.compareTo(fileName) != 0) {
				// When all four channels are playing, one low-priority channel is stopped before
				// the system SE is decoded.
				if (isChannelsFull()) {
					LogUtil.info("Use Full Slot:" + fileName);
					stopLowPrioritySe(5);
				}
				LogUtil.info("Load & Decode SysSE:" + fileName);
				BufferChunk chunk = buffers[5];
				
				int loadedBytes = readFileToBuffer(fileName, chunk.buffer, chunk.offset, chunk.length);
				if (loadedBytes == 0) {
					return false;
				}
				
				int remaining = chunk.length - loadedBytes;
				int clearSize = remaining > CLEAR_BUFFER_SIZE ? CLEAR_BUFFER_SIZE : remaining;
				clearBuffer(chunk.buffer, chunk.offset + loadedBytes, clearSize);
				chunk.buffer.position(chunk.offset);
				
				if (!systemSePlayer.preloadOneshot(chunk.buffer, loadedBytes, chunk.offset)) {
					return false;
				}
				
				LogUtil.info("Decode SysSE:" + fileName + " size[" + loadedBytes + " /" + chunk.length + "byte]");
				systemSeFile = fileName;
			}
			
			return true;
		}
		return false;
	}

	public void markVolumeDirty() {
		volumeDirty = true;
	}

	public boolean isSeActive(int channelIndex) {
		int index = getChannelIndex(channelIndex);
		return index != -1 && sePlayers[index] != null ? sePlayers[index].isFadingOut() : false;
	}	
	
	public void fadeOutSeOne(int fadeTime) {
		fadeOutSe(1, fadeTime);
	}	
	
	/**
	 * Counts at most four channels (BGM, voice, SE, SE2), so this is true only when every one is
	 * playing; BGM, voice and the first SE player must exist.
	 */
	public boolean isChannelsFull() {
		int count = 0;	
		
		count += bgmPlayer.isPlaying() ? 1 : 0;
		count += voicePlayer.isPlaying() ? 1 : 0;
		count += sePlayers[0].isPlaying() ? 1 : 0;
		
		if (sePlayers[1] != null && sePlayers[1].isPlaying()) {
			count++;
		}
			
		return count >= 4;
	}		
	
	/**
	 * Zeroes the whole one-shot chunk and clears the name, so a later loadOneShot of the same file
	 * reads it again.
	 */
	public void unloadOneShot() {
		if (oneShotFile != "") {
			EngineCore.soundManager.stopOneShot();
			BufferChunk chunk = buffers[3];
			clearBuffer(chunk.buffer, chunk.offset, chunk.length);
			oneShotFile = "";
		}
	}
	
	public void setVoiceVolumeFade(int timeMs)
	{
		if (isChannelBusy(voicePlayer)) {
			stopChannel(voicePlayer);
		} else {
			setChannelVolume(voicePlayer, timeMs, volume.shadowRed);
		}
	}	
	
	public boolean playOneShot(){
		if (EngineCore.debugMode) {
			LogUtil.info("AudioManager:PlayOneShot");
		}
		 // Starts the data that loadOneShot preloaded.
		 return oneShotPlayer.start(true);
	}

	public boolean stopOneShot() {	
		// Returns true when there is no one-shot player, as stopSystemSe does for the system SE.
		return oneShotPlayer == null ? true : oneShotPlayer.stopPlayback();
	}

	public boolean playCancelSe() {
		return sysSeIds == null ? false : playSystemSe(sysSeIds.cancelPath);
	}

	public boolean playCursorSe() {
		return sysSeIds == null ? false : playSystemSe(sysSeIds.cursorPath);
	}

	public boolean playEnterSe() {
		return sysSeIds == null ? false : playSystemSe(sysSeIds.enterPath);
	}

	public boolean playToggleSe() {
		return sysSeIds == null ? false : playSystemSe(sysSeIds.togglePath);
	}
	
	public boolean stopSystemSe() {
		return systemSePlayer == null ? true : systemSePlayer.stopPlayback();
	}

	public boolean pauseVoice() {
		return voicePlayer == null ? false : pauseChannel(voicePlayer);
	}

	public void resumeVoice() {
		if (voicePlayer != null) {
			voicePlayer.start(false);
		}
	}	
	
	public boolean canPlayVoice() {
		return canPlay(voicePlayer);
	}	
	
	public boolean isSeOneReady() {
		return isSeReady(1);
	}
	
	public boolean isSeTwoReady() {
		return isSeReady(2);
	}	

	public boolean canPlayBgm() {
		return canPlay(bgmPlayer);
	}

}
