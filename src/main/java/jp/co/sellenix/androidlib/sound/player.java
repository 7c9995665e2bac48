/*
 * Plays Ogg audio held in a ByteBuffer through Android AudioTrack, with native methods decoding
 * into a per-instance work memory. The mode passed to the constructor picks between two paths. In
 * mode 1, playRange opens a loop range, builds one MODE_STREAM track and starts a PlaybackLoop
 * thread. In mode 2, the whole clip is decoded once into two MODE_STATIC tracks, and start
 * alternates between them. fadeTo only records fade parameters; updateVolume must be called
 * repeatedly to apply them, or in oneshot mode to stop finished slots. trackLock guards playThread
 * and is taken before audioLock, which guards track operations.
 */
package jp.co.sellenix.androidlib.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

public class player {
	/**
	 * Static flag so OggInit runs only once for all instances; initNative checks and sets it.
	 */
	private static boolean			nativeLoaded;
	private final boolean			useFastPath = false;
	/**
	 * Caps the streaming buffer in initTrack at this many seconds of 16-bit audio.
	 */
	private final int				bufferMultiplier = 1;
	
	/**
	 * bufferSize is the byte size handed to the AudioTrack constructor and is recomputed by
	 * initTrack.
	 */
	int 							sampleRate = 44100, channelCount = 3, bufferSize;
	int 							audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	// 1: streaming, 2: oneshot
	int								playMode = 0;
	/**
	 * Set by the constructors to 32, or to streamingSlots with a floor of 4.
	 */
	int								maxSlots;
	int								trackBufferSize;
	/**
	 * Filled by the native open calls; index 1 is read as the total sample count, index 2 as the
	 * sample rate and index 3 as the channel count.
	 */
	int[]							streamInfo = new int[16];
	/**
	 * Percent level reached by the running fade; fadeTo with -1 starts a new fade from it while a
	 * fade is active.
	 */
	int								currentVolume;
	/**
	 * Channel volumes range over 0 to 255; each is divided by 255 and multiplied by volumeScale
	 * before reaching the track.
	 */
	int								rightVolume = 0xff;
	int								leftVolume = 0xff;
	/**
	 * Fade start and end are percentages, and fadeDuration is in milliseconds.
	 */
	int 							fadeStartVolume;
    int 							fadeEndVolume;
    int 							fadeDuration;
    private int						pendingSamples;
    int								preloadedSamples;
	private int						totalSamples;
	int								loopCounter;
	/**
	 * Mode the current track was built for; on KitKat or later, initTrack reuses a streaming track
	 * only while this matches playMode.
	 */
	private int						trackMode;
	/**
	 * Oneshot slot used by the next start call; it flips between 0 and 1.
	 */
	private int						slotIndex;
	
	/**
	 * Wall-clock base for getPosition; start moves it forward by the paused span so time spent
	 * paused is not counted.
	 */
	long							startTimeMs = 0;
    long 							pauseOffsetMs = 0;
    /**
     * Zero means no fade is running; any other value is the fade start time in milliseconds.
     */
    long 							fadeStartTime;
	
    private boolean					preloaded = false;
    private boolean					preloadReady = false;
	
    // 0: stopped, 1: playing, 2: paused, 3: loading, -1: init failed
    public volatile int				state = 0;
	volatile boolean				joinRequested;
	/**
	 * Raised by stopPlayback while it waits for state to return to 0.
	 */
	volatile boolean				stopRequested = false;;
	/**
	 * When set, reaching the end of the fade stops playback.
	 */
	boolean							fadingOut;
	/**
	 * Multiplier from 0 to 1 that fades apply on top of the channel volumes.
	 */
	float							volumeScale = 1.0f;
	
	AudioTrack						track = null;
    Object							trackLock = new Object();
    private Thread					playThread = null;
    Object							audioLock = new Object();
    private AudioTrack				secondTrack = null;
    
    /**
     * Two oneshot slots; track and secondTrack alias their tracks after a mode 2 initTrack.
     */
    private TrackState[]			slots = new TrackState[2];
    
    /**
     * Decode chunk buffer; preloadOneshot copies only the samples each call reports.
     */
    short[]							pcmBuffer = new short[2048];
    byte[]							streamBuffer = null;
    ByteBuffer						sourceBuffer = null;
    /**
     * Decoder state sized by OggGetWorkMemorySize and passed to every native call.
     */
    byte[]							workMemory = null;
    
    static {
        // The flag is cleared after loading so that the first instance calls OggInit.
        System.loadLibrary("prot");
        nativeLoaded = false;
    }
	
    final native int OggByteBufGetData(byte[] wm,short[] data,int size,int[] info, ByteBuffer si);
    private native int OggGetWorkMemorySize();
    final native void OggByteBufClose(byte[] workMemory);
    private native boolean OggByteBufOpenLoopRange(byte[] wm,int[] info,ByteBuffer si,int offset,int size, int start, int length);
    private native boolean OggByteBufOpen(byte[] wm,int[] info,ByteBuffer si,int offset,int size);
    final native int OggMemGetData(byte[] wm,short[] data,int size,int[] info,byte[] si);
    final native void OggMemClose(byte[] workMemory);
    private native void OggInit();

    /**
     * Builds the tracks for the given format and returns false if they cannot be created.
     * bufferSizeSamples is the clip length in frames and sizes the buffer.
     */
    final boolean initTrack(int sampleRate, int channelCount, int mode, int bufferSizeSamples) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        
        // On KitKat or later, a stopped streaming track with the same rate, channel count and mode
        // is kept and returned at once; any other track is released.
        if (DeviceInfo.isKitKatOrLater() && track != null) {
            synchronized (audioLock) {
                if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    track.stop();
                    track.flush();
                }

                if (track.getSampleRate() == sampleRate &&
            			track.getChannelCount() == channelCount &&
            			trackMode == playMode && trackMode != 2)
            		return true;
                
                track.release();
                track = null;
                System.gc();
            }
        }

        // Otherwise any previous track is always released before a new one is built.
        if (track != null) {
        	synchronized (audioLock) {
        		if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
        			track.stop();
        		track.release();
        		track = null;
        		System.gc();
        	}
        }
        
        if (secondTrack != null) {
        	synchronized (audioLock) {
        		if (secondTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
        			secondTrack.stop();
        		secondTrack.release();
        		secondTrack = null;
        	}
        }
        
        // Only a channel count of 1 maps to mono; every other count uses stereo.
        int channelConfig = channelCount == 1 ?
        		AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;

        if (mode == 1) {
        	int minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        	// The expression equals bufferSizeSamples times channelCount bytes. For example,
        	// 441000 stereo frames give 882000, which the next lines cap at 44100*2*1*2 = 176400
        	// bytes, one second.
        	bufferSize = bufferSizeSamples * 2 * channelCount / 2;
        	int maxHeapSize = this.sampleRate * channelCount * bufferMultiplier * 2;
        	
        	if (bufferSize > maxHeapSize)
        		bufferSize = maxHeapSize;
        	
        	// Rounds down to a multiple of 4 so the buffer holds whole 16-bit stereo frames; for
        	// example, 1001 becomes 1000.
        	bufferSize = bufferSize / 4 * 4;
        	
        	if (bufferSize < minBufferSize)
        		bufferSize = minBufferSize;

        	synchronized (audioLock) {
        		try {
        			track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate,
        					channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
        		} catch (IllegalArgumentException ex) {
        			if (EngineCore.debugMode)
        				ex.printStackTrace();

        			return false;
        		}
        		
        		if (track == null)
        			return false;

        		trackBufferSize = bufferSize;

        		// An uninitialized track is released, and in debug mode an InitFailureToast is
        		// posted on EngineCore.handler.
        		if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
        			if (EngineCore.debugMode)
        				EngineCore.handler.post(new InitFailureToast(this));

        			track.release();
        			track = null;
        			System.gc();
        			return false;
        		}

        		// The marker is at the clip length in frames, and periodic notifications come
        		// every 1024 frames.
        		track.setNotificationMarkerPosition(bufferSizeSamples);
        		track.setPositionNotificationPeriod(1024);
        	}

        }
        // Oneshot
        else if (mode == 2) {
            // A static track must hold the whole clip: frames times 2 bytes times channels. For
            // example, 22050 mono frames need 44100 bytes.
            bufferSize = bufferSizeSamples * 2 * channelCount;

            int minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            
            if (bufferSize < minBufferSize)
            	bufferSize = minBufferSize;
            
            // One static track is built per slot; if one fails, it and the earlier slots' tracks
            // are released and those slots are cleared.
            for (int i = 0; i < slots.length; i++) {
                AudioTrack newTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate,
                		channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STATIC);

                if (newTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    newTrack.release();
                    for (int j = 0; j < i; j++) {
                        slots[j].track.release();
                        slots[j] = null;
                    }
                    return false;
                }

                newTrack.setPlaybackPositionUpdateListener(new StopOnMarkerListener(this));
                
                slots[i] = new TrackState(this, newTrack);
            }
            
            track = slots[0].track;
            secondTrack = slots[1].track;
        }
        
        // The stored channel volumes are reapplied so that new tracks match the last
        // setStereoVolume call.
        trackMode = mode;
        setStereoVolume(leftVolume, rightVolume);
        return true;
    }
    
    private void initNative() {
    	if (!nativeLoaded)
    		OggInit();
    	
    	nativeLoaded = true;
    }
    
	/**
	 * Only modes 1 and 2 are accepted; the work memory is allocated before the check.
	 */
	public player(int playMode) {
		// 初期化
        initNative();

        this.playMode = playMode;

        bufferSize = 0;
        joinRequested = false;        
        workMemory = new byte[OggGetWorkMemorySize()];

        if (this.playMode == 1 || this.playMode == 2) {
            maxSlots = 32;
        } else {
            throw new IllegalArgumentException("sound: mode err");
        }
	}
	
	public player(int playMode, int streamingSlots) {
		initNative();
		this.playMode = playMode;

        bufferSize = 0;
        joinRequested = false;
        workMemory = new byte[OggGetWorkMemorySize()];

        if (this.playMode == 1 || this.playMode == 2) {
            // For example, 2 becomes 4 and 8 stays 8.
            this.maxSlots = streamingSlots > 4 ? streamingSlots : 4;
        } else {
            throw new IllegalArgumentException("sound: mode err");
        }
	}
	
	/**
	 * Stops playback, raises joinRequested and waits for the playback thread to end, then releases
	 * both tracks. It also clears the preload flags, so oneshot playback decodes again next time.
	 */
	public void release() {
		stopPlayback();
        synchronized (trackLock) {
            if (playThread != null) {
                joinRequested = true;
                try {
                    playThread.join(); 
                } catch (Exception e) {
                    System.out.println("Error:" + e);
                }
            }
            
            playThread = null;
            joinRequested = false;
        }
        
        if (track != null) {
			if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
				track.stop();

			track.setPlaybackPositionUpdateListener(null);
			track.release();
			track = null;
		}

        if (secondTrack != null) {
			if (secondTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
				secondTrack.stop();

			secondTrack.setPlaybackPositionUpdateListener(null);
			secondTrack.release();
			secondTrack = null;
		}
        
		slots[0] = null;
        slots[1] = null;
        
        preloaded = false;
        preloadReady = false;
        
	}
	
	public void setVolume(int volLevel) {
		setStereoVolume(volLevel, volLevel);
	}
	
	/**
	 * Clamps each channel to 0 to 255; for example, 300 becomes 255 and -5 becomes 0. The values
	 * are stored even with no track, so initTrack can reapply them later.
	 */
	public void setStereoVolume(int left, int right) {
		if (left < 0)
			left = 0;
		if (left > 255)
			left = 255;
		if (right < 0)
			right = 0;
		if (right > 255)
			right = 255;

		if (track != null) {
			track.setStereoVolume(left / 255.0f * volumeScale, right / 255.0f * volumeScale);
		}

		if (secondTrack != null) {
			secondTrack.setStereoVolume(left / 255.0f * volumeScale, right / 255.0f * volumeScale);
		}

		this.rightVolume = right;
		this.leftVolume = left;
	}
	
	/**
	 * Acts only while playing or loading. Volumes are percentages. A time of 0 sets volumeScale at
	 * once; for example, 50 gives 0.5. Otherwise the call records a fade for updateVolume.
	 */
	public void fadeTo(int currentvolume, int fadetovolume, int time,
			boolean stopfadeout, int faditime) {
		if (state == 1 || state == 3) {
			if (time == 0) {
				synchronized (trackLock) {
					if (playThread != null) {
						synchronized (audioLock) {
							float fvol = fadetovolume / 100.0f;
							if (track != null) {
								track.setStereoVolume(leftVolume / 255.0f * fvol, rightVolume / 255.0f * fvol);
								volumeScale = fvol;
							}
						}
					}
				}
			} else {
				// With -1, an active fade continues from currentVolume. Otherwise a stop-fade with
				// faditime <= 0 starts from 0, and any other fade starts from the current
				// volumeScale as a percentage.
				if (currentvolume == -1) {
					if (fadeStartTime != 0)
						fadeStartVolume = this.currentVolume;
					else {
						if (stopfadeout) {
							if (faditime <= 0)
								fadeStartVolume = 0;
							else
								fadeStartVolume = (int) (100.0f * volumeScale);
						} else
							fadeStartVolume = (int) (100.0f * volumeScale);
					}
				} else
					fadeStartVolume = currentvolume;

				// A non-zero start time marks the fade active for updateVolume and isFading.
				this.fadeStartTime = System.currentTimeMillis();
				this.fadeEndVolume = fadetovolume;
				this.fadeDuration = time;
				this.fadingOut = stopfadeout;
			}
		}
	}
	
	/**
	 * Passes byteCount 0 to the native open.
	 */
	public boolean preload(ByteBuffer sourceBuffer, int fileOffset) {
		return preloadOneshot(sourceBuffer, fileOffset, 0);
	}
	
	/**
	 * Works only in mode 2: opens the clip, builds both static tracks sized to its length, decodes
	 * every chunk into one array and writes it to both tracks.
	 */
	public boolean preloadOneshot(ByteBuffer sourceBuffer, int fileOffset, int byteCount) {
		if (playMode == 2) {
			if (OggByteBufOpen(workMemory, streamInfo, sourceBuffer, fileOffset, byteCount)) {
				totalSamples = streamInfo[1];
				if (initTrack(streamInfo[2], streamInfo[3], playMode, totalSamples)) {
					// Sized to total frames times channels, plus 4 shorts.
					short[] accumulator = new short[totalSamples * streamInfo[3] + 4];
					int samplesRead = OggByteBufGetData(workMemory, pcmBuffer, 0, streamInfo, sourceBuffer);
					int accumulatorUsed;
					System.arraycopy(pcmBuffer, 0, accumulator, 0, samplesRead);
					accumulatorUsed = samplesRead;

					// Decoding continues until a call returns 0 samples.
					while (samplesRead != 0) {
						samplesRead = OggByteBufGetData(workMemory, pcmBuffer, 0, streamInfo, sourceBuffer);
						System.arraycopy(pcmBuffer, 0, accumulator, accumulatorUsed, samplesRead);
						accumulatorUsed += samplesRead;
					}

					track.write(accumulator, 0, accumulatorUsed);
					secondTrack.write(accumulator, 0, accumulatorUsed);
					preloadedSamples = accumulatorUsed;

					// 後処理
					OggByteBufClose(workMemory);

					preloaded = true;
					preloadReady = true;

					// 各スロットのステータスリセット
					for (int i = 0; i < slots.length; i++) {
						slots[i].reset();
						// Each slot's startTime holds the clip duration in milliseconds; for
						// example, 88200 samples at 44100 give 2000. updateVolume stops a slot
						// once that much time has passed since it started.
						slots[i].startTime = (int) (totalSamples * 1000L / streamInfo[2]);
					}

					return true;
				} else {
					LogUtil.error("PreloadOneshot InitAudioTrack faied");
					OggByteBufClose(workMemory);
				}
			} else {
				preloaded = false;
			}
		}

		return false;
	}
	
	/**
	 * Resets the timing and fade counters, then streams or replays depending on playMode.
	 */
	public boolean playRange(ByteBuffer sourceBuffer, int fileOffset, int byteCount, int loopType, int loopStartSample, int fadeInMs) {
		boolean success = false;
		stopPlayback();
		pendingSamples = 0;
		preloadedSamples = 0;
        startTimeMs = 0;
        pauseOffsetMs = 0;
        totalSamples = 0;
        fadingOut = false;
        
        if (playMode == 1) {
        	// After a successful open the call reports true; an initTrack failure is signalled
        	// only through state -1.
        	if (OggByteBufOpenLoopRange(workMemory, streamInfo, sourceBuffer, fileOffset, byteCount, loopType, loopStartSample)) {
    			synchronized (trackLock) {
					this.sourceBuffer = sourceBuffer;
					totalSamples = streamInfo[1];
					resetVolume();

					if (!initTrack(streamInfo[2], streamInfo[3], playMode, streamInfo[1])) {
						LogUtil.error("Play streaming InitAudioTrack faied");
						state = -1;
					} else {
						// state is set to 3 before fadeIn because fadeTo ignores calls unless
						// state is 1 or 3.
						state = 3;
						if (fadeInMs != 0) {
							fadeIn(fadeInMs);
							// Starts muted so that updateVolume raises the level from silence.
							track.setStereoVolume(0, 0);
						} else
							track.setStereoVolume(leftVolume / 255.0f, rightVolume / 255.0f);
						success = true;
					}
					
					if (playThread == null) {
						playThread = new Thread(new PlaybackLoop(this));
						playThread.start();
					}
					success = true;
        		}
        	}
        } else {
        	// In oneshot mode the clip is decoded only on the first call; later calls replay the
        	// preloaded data whatever buffer is passed.
        	if (!preloaded && !preload(sourceBuffer, fileOffset))
                    return false;
	
				preloaded = true;
				success = start(true);
        }
        return success;
	}
	
	/**
	 * Same as playRange, except the fade starts from fadelevel and ends at fadetovolume over the
	 * given time.
	 */
	public boolean playRangeWithFade(ByteBuffer sourceBuffer, int fileOffset, int byteCount, int loopType, 
			int loopStartSample, int fadelevel, int fadetovolume, int time) {
		boolean success = false;
		stopPlayback();
		pendingSamples = 0;
		preloadedSamples = 0;
        startTimeMs = 0;
        pauseOffsetMs = 0;
        totalSamples = 0;
        fadingOut = false;
        
        if (playMode == 1) {
        	if (OggByteBufOpenLoopRange(workMemory, streamInfo, sourceBuffer, fileOffset, byteCount, loopType, loopStartSample)) {
    			synchronized (trackLock) {
					this.sourceBuffer = sourceBuffer;
					totalSamples = streamInfo[1];
					resetVolume();

					if (!initTrack(streamInfo[2], streamInfo[3], playMode, streamInfo[1])) {
						LogUtil.error("Play streaming InitAudioTrack faied");
						
						state = -1;
					} else {
						// state must be 3 before fadeTo, or the fade is ignored.
						state = 3;
						if (time != 0) {
							fadeTo(fadelevel, fadetovolume, time, false, -1);
							track.setStereoVolume(0, 0);
						} else
							track.setStereoVolume(leftVolume / 255.0f, rightVolume / 255.0f);
						success = true;
					}
					
					if (playThread == null) {
						playThread = new Thread(new PlaybackLoop(this));
						playThread.start();
					}
					success = true;
        		}
        	}
        } else {
        	if (!preloaded && !preload(sourceBuffer, fileOffset))
                    return false;
	
				preloaded = true;
				success = start(true);
        }
        return success;
	}
	
	/**
	 * In mode 2 it restarts the next slot from the top. In mode 1 it only resumes a paused stream
	 * and returns false otherwise.
	 */
	public boolean start(boolean resetVolume) {
		boolean playing = false;

		if (playMode == 2) {
			TrackState slot = slots[slotIndex];
			if (slot != null) {
				// Flipping the index makes consecutive calls alternate tracks, so a new start does
				// not cut the clip that is still playing.
				slotIndex ^= 1;

				if (!slot.active) {
					if (slot.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						float minVolume = AudioTrack.getMinVolume();
						slot.track.setStereoVolume(minVolume, minVolume);
						slot.track.stop();
					}

					// Reloading static data rewinds a stopped static track to its first frame.
					if (slot.track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
						slot.track.reloadStaticData();
				}

				slot.active = false;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				this.startTimeMs = System.currentTimeMillis();
				// Records the slot's start time for the duration check in updateVolume.
				slot.position = startTimeMs;
				this.pauseOffsetMs = 0;

				slot.track.setStereoVolume(leftVolume / 255.0f,
						rightVolume / 255.0f);
				slot.track.play();
				playing = true;
			}
		} else {
			synchronized (trackLock) {
				if (playThread != null) {
					synchronized (audioLock) {
						if (track != null
								&& (track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED || state == 2)) {
							// true restores full volume and clears any fade scale; false keeps the
							// current scale.
							if (resetVolume) {
								track.setStereoVolume(leftVolume / 255.0f,
										rightVolume / 255.0f);
								resetVolume();
							} else {
								track.setStereoVolume(leftVolume / 255.0f * volumeScale, rightVolume / 255.0f * volumeScale);
							}

							track.play();
							// Shifts the base by the paused span. For example, with a start at
							// 1000, a pause at 5000 and a resume at 8000, the base becomes 4000,
							// so the position reads 4000 as it did at the pause.
							startTimeMs += System.currentTimeMillis()
									- pauseOffsetMs;
							playing = true;							
							state = 1;
						}
					}
				}
			}
		}

		return playing;

	}
	
	/**
	 * Fades from 0 to 100 percent; a non-positive duration does nothing.
	 */
	public void fadeIn(int duration) {
		if (duration > 0)
			fadeTo(0, 100, duration, false, -1);
	}
	
	/**
	 * A non-positive duration stops at once; otherwise it fades to 0 and then stops. delay matters
	 * only for the start level when no fade is running.
	 */
	public void fadeOut(int duration, int delay) {
		if (state == 1 || state == 3) {
			if (duration <= 0)
				stopPlayback();
			else
				fadeTo(-1, 0, duration, true, delay);
		}
	}
	
	/**
	 * Always returns true. In mode 2 it mutes and stops every playing or paused slot.
	 */
	public boolean stopPlayback() {
		if (playMode == 2) {
			for (int i = 0, slotsSize = slots.length; i < slotsSize; i++) {
				TrackState slot = slots[i];
				if (slot != null) {
					switch (slot.track.getPlayState()) {
					case AudioTrack.PLAYSTATE_STOPPED:
						break;
					case AudioTrack.PLAYSTATE_PAUSED:
					case AudioTrack.PLAYSTATE_PLAYING:
						float minVolume = AudioTrack.getMinVolume();
						slot.track.setStereoVolume(minVolume, minVolume); 
						slot.track.stop();
						break;
					}
				}
			}
		} else {
			if (playThread != null) {
				if (state == 0) {
					fadeStartTime = 0;
				} else {
					// A paused track is muted and its queued data flushed before the stop request.
					if (state == 2 && track != null) {
						float minVolume = AudioTrack.getMinVolume();
						track.setStereoVolume(minVolume, minVolume);
						
						track.flush();
					}

					// Blocks the caller, sleeping 1 ms per turn, until state reads 0; the track is
					// then stopped and the fade and request flags are cleared.
					stopRequested = true;
					do {
						try {
							Thread.yield();
							Thread.sleep(1);
						} catch (Exception e) {
						}
					} while (state != 0);

					if (track != null) {
						track.stop();
						track.flush();
					}
					
					fadeStartTime = 0;
					fadingOut = false;
					stopRequested = false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * The loading state 3 counts as playing.
	 */
	public boolean isPlaying() {
		return (state == 1 || state == 3)
				? true
				: false;
	}
	
	/**
	 * Streaming mode only; it saves the pause time so that getPosition and start can exclude the
	 * paused span.
	 */
	public boolean pause() {
		boolean paused = false;
		if (playMode == 1) {
			synchronized (trackLock) {
				if (playThread != null) {
					synchronized (audioLock) {
						if (track != null) {
							int trackState = track.getPlayState();
							if (state == 1
									|| trackState == AudioTrack.PLAYSTATE_PLAYING) {
								// 一時停止した時刻(msec)を保存
								pauseOffsetMs = System.currentTimeMillis();
								track.pause();
								state = 2;
								paused = true;
							}
						}
					}
				}
			}
		}

		return paused;
	}
	
	public boolean isInitialized() {
		if (playMode == 2)
			return track != null && secondTrack != null;
		else
			return track != null;
	}
	
	/**
	 * Returns milliseconds, or 0 in oneshot mode, before the first start, or in any state other
	 * than playing or paused.
	 */
	public int getPosition() {
		int pos = 0;
		if (playMode != 2 && startTimeMs != 0) {
			if (state == 2)
				pos = (int) (pauseOffsetMs - startTimeMs);
			else if (state == 1)
				pos = (int) (System.currentTimeMillis() - startTimeMs);
		}
         
		return pos;
	}
	
	public int getDurationMs() {
		// The long multiplication keeps large counts from overflowing int; for example, 88200
		// samples at 44100 give 2000.
		return (int) (totalSamples * 1000L / sampleRate);
	}
	
	public void resetVolume() {
		this.volumeScale = 1.0f;
	}
	
	/**
	 * Must be called repeatedly and does nothing while track is null. With no playback thread, it
	 * stops oneshot slots that have outlived the clip; otherwise it advances the fade.
	 */
	public void updateVolume() {
		if (track != null) {
			synchronized (trackLock) {
				if (playThread == null) {
					for (int i = 0; i < slots.length; i++) {
						if (slots[i] == null)
							continue;

						if (System.currentTimeMillis() - slots[i].position > slots[i].startTime) {
							if (slots[i].track != null && slots[i].track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
								slots[i].track.stop();
						}
					}
				} else {
					boolean stopTrack = false;
					synchronized (audioLock) {
						if (fadeStartTime != 0) {
							// Elapsed fraction, clamped to 1. For example, a fade from 100 to 0
							// over 2000 ms reads 500 ms in as 0.25, which gives currentVolume 75
							// and volumeScale 0.75.
							float frac = ((float) (System.currentTimeMillis() - fadeStartTime)) / fadeDuration;

							if (frac > 1f)
								frac = 1f;

							// フェードアウトか判定
							boolean isFadeOut = fadeStartVolume > fadeEndVolume;
							float endVolume = fadeEndVolume / 100.0f;

							currentVolume = (int) (frac * (fadeEndVolume - fadeStartVolume) + fadeStartVolume);
							if (currentVolume < 0)
								currentVolume = 0;

							volumeScale = currentVolume / 100.0f;

							// 最終ボリュームに達した場合
							if (volumeScale >= endVolume && !isFadeOut || volumeScale <= endVolume && isFadeOut)
							{
								volumeScale = endVolume;
								fadeStartTime = 0;

								// フェードアウト後停止の場合
								if (fadingOut) {
									track.setStereoVolume(0, 0);

									stopTrack = true;
									volumeScale = 0;
									fadingOut = false;
								}
							}

							// Volume is applied only while the track is playing.
							if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
									&& !stopTrack) {
								float lvol = leftVolume / 255.0f;
								float rvol = rightVolume / 255.0f;

								track.setStereoVolume(lvol * volumeScale, rvol * volumeScale);
							}
						}
					}

					// stopPlayback runs after audioLock has been released.
					if (stopTrack)
						stopPlayback();
				}
			}
		}
	}
	
	/**
	 * True only while playing with a fade that does not end in a stop.
	 */
	public boolean isFading() {
		if (state == 1) {
			if (fadeStartTime == 0 || fadingOut)
				return false;

			return true;
		}

		return false;
	}
	
	public boolean isFadingOut() {
		// True only while playing with a fade that stops playback when it ends.
		if (state == 1 && fadeStartTime != 0 && fadingOut)
			return true;
		return false;
	}
}
