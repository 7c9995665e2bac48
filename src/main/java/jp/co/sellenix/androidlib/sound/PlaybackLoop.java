/*
 * Runs a playback worker that waits for the owner player to ask for a track, decodes Ogg data from
 * streamBuffer or sourceBuffer into pcmBuffer, writes it to the AudioTrack and applies volume
 * fades. It then waits for the played position to reach the duration before stopping. The owner's
 * state field drives it: -1 asks for track init, 3 means ready to start, 2 means paused, 1 means
 * playing and 0 means idle. stopRequested ends the current track and joinRequested ends the
 * thread, and every loop checks both. trackLock guards track init, and audioLock guards track
 * control and fades.
 */
package jp.co.sellenix.androidlib.sound;

import android.media.AudioTrack;

import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.DeviceInfo;

/**
 * Audio playback thread.
 */
class PlaybackLoop implements Runnable {

	final player owner;

	PlaybackLoop(player owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Thread.currentThread().getId();
		// Counts failed track inits in a row; it is reset when an init succeeds, when a running
		// track is stopped, and when a stop is handled.
		int waitCount = 0;
		// Set when the decoded data is shorter than the track buffer, so the rest of that buffer
		// is filled with silence after the last decoded data.
		boolean padWithSilence = false;
		while (!owner.joinRequested) {
			// ---- 再生開始待ち ----
			while (!owner.joinRequested) {
				try {
					// Polls about every 16 ms; an interrupt is ignored, so only the flags end the
					// wait.
					Thread.sleep(16L);
					Thread.yield();
				} catch (InterruptedException e) {
				}
				// -1: トラック初期化要求
				if (owner.state == -1) {
					synchronized (owner.trackLock) {
						// streamInfo entries 2, 3 and 1 are passed as init arguments. On success
						// the state moves to 3 and the volume is set from 0–255 channel levels
						// times volumeScale, e.g. leftVolume 255 with volumeScale 0.5 gives 0.5.
						if (owner.initTrack(owner.streamInfo[2], owner.streamInfo[3], owner.playMode,
								owner.streamInfo[1])) {
							owner.state = 3;
							owner.track.setStereoVolume((float) owner.leftVolume / 255.0f * owner.volumeScale,
									owner.rightVolume / 255.0f * owner.volumeScale);
							waitCount = 0;

							// The marker at streamInfo[1] frames fires
							// PositionTracker.onMarkerReached, and the 1024-frame period fires
							// onPeriodicNotification, which adds up the played frames.
							if (DeviceInfo.isKitKatOrLater()) {
								// 再生位置チェック用MARKERを設定
								owner.track.setNotificationMarkerPosition(owner.streamInfo[1]);
								// 再生位置チェック用 Period
								owner.track.setPositionNotificationPeriod(1024);
							}
						} else if (owner.maxSlots != -1) {
							// With maxSlots 3, the third failed init in a row sets stopRequested,
							// and the stop handling below then sets state 0.
							++waitCount;
							if (owner.maxSlots <= waitCount) {
								owner.stopRequested = true;
							}
						}
					}
				}
				synchronized (owner.audioLock) {
					// Only an initialized track is touched. In state 3 the wait ends and decoding
					// starts; otherwise a track that is not stopped gets stopped and flushed, so
					// it stays idle while waiting.
					if (owner.track != null && owner.track.getState() == AudioTrack.STATE_INITIALIZED) {
						// 3: 初期化済み、再生開始
						if (owner.state == 3) {
							padWithSilence = false;
							if (DeviceInfo.isKitKatOrLater()) {
								owner.track.setStereoVolume((float) owner.leftVolume / 255.0f * owner.volumeScale,
										owner.rightVolume / 255.0f * owner.volumeScale);
								owner.track.setNotificationMarkerPosition(owner.streamInfo[1]);
								// 再生データがトラックのバッファより短い場合は無音で埋める
								if (owner.streamInfo[1] * owner.channelCount * 2 < owner.trackBufferSize) {
									padWithSilence = true;
								}
							}
							break;
						}
						if (owner.track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
							owner.track.stop();
							owner.track.flush();
							waitCount = 0;
						}
					}
				}
				// Closes whichever decoder is open and clears its buffer; when streamBuffer was
				// set, continue skips the sourceBuffer check.
				if (owner.stopRequested) {
					owner.state = 0;
					owner.stopRequested = false;
					waitCount = 0;
					if (owner.streamBuffer != null) {
						owner.OggMemClose(owner.workMemory);
						owner.streamBuffer = null;
						continue;
					}
					if (owner.sourceBuffer != null) {
						owner.OggByteBufClose(owner.workMemory);
						owner.sourceBuffer = null;
					}
				}
			}

			// Reached by the break in state 3 or by joinRequested; this guard skips playback in
			// the second case.
			if (!owner.joinRequested) {
				// ---- ループ本体 ----
				boolean firstIteration = true;
				PositionTracker tracker = null;
				while (!owner.stopRequested && !owner.joinRequested) {
					int bytesRead;

					// streamBuffer takes priority over sourceBuffer; with neither set, the read
					// counts as EOF.
					if (owner.streamBuffer != null)
						bytesRead = owner.OggMemGetData(owner.workMemory, owner.pcmBuffer, 0, owner.streamInfo,
								owner.streamBuffer);
					else if (owner.sourceBuffer != null)
						bytesRead = owner.OggByteBufGetData(owner.workMemory, owner.pcmBuffer, 0, owner.streamInfo,
								owner.sourceBuffer);
					else
						bytesRead = 0;

					// read が 0 (EOF) かつ無音埋め不要の場合はループを抜けて停止処理へ流す
					if (bytesRead <= 0 && !padWithSilence)
						break;

					// ---- バッファ書き込み ----
					int written = owner.track.write(owner.pcmBuffer, 0, bytesRead);
					// A short write leaves bytes pending. The rest is retried every 16 ms from the
					// written offset, with no attempt made while state is 2, until all bytes are
					// in or a flag ends the loop.
					if (written < bytesRead) {
						while (!owner.stopRequested && !owner.joinRequested) {
							try {
								Thread.sleep(16L);
							} catch (InterruptedException e) {
							}
							// 2: 一時停止中は書き込まない
							if (owner.state != 2) {
								int writeResult = owner.track.write(owner.pcmBuffer, written, bytesRead - written);
								if (writeResult > 0) {
									written += writeResult;
									if (written == bytesRead) {
										break;
									}
								}
							}
						}
					}

					// Runs once after EOF when padding is set. The silence length is the unfilled
					// part of the track buffer rounded down to a multiple of 4: trackBufferSize
					// 8192 and preloadedSamples 4002 give 4190, rounded to 4188. It is written in
					// chunks no larger than pcmBuffer.
					if (DeviceInfo.isKitKatOrLater() && padWithSilence && bytesRead <= 0) {
						final int silenceLength = owner.pcmBuffer.length;
						int remainingSilence = (owner.trackBufferSize - owner.preloadedSamples) / 4 * 4;

						// 実際に書き込むバイトを超えてるかもしれないので短かい値を取る
						int chunkSize = silenceLength > remainingSilence ? remainingSilence : silenceLength;

						// 無音データ生成
						for (int silenceIndex = 0; silenceIndex < chunkSize; ++silenceIndex) {
							owner.pcmBuffer[silenceIndex] = 128;
						}

						while (!owner.stopRequested && !owner.joinRequested) {
							try {
								Thread.sleep(16L);
							} catch (InterruptedException e) {
							}

							chunkSize = silenceLength > remainingSilence ? remainingSilence : silenceLength;
							// 無音データ再生
							int writeResult = owner.track.write(owner.pcmBuffer, 0, chunkSize);
							if (writeResult > 0) {
								remainingSilence -= writeResult;
							}
							if (remainingSilence <= 0) {
								break;
							}
						}
						padWithSilence = false;
					}
					// Adds up the amount read; the padding step above uses this total to size the
					// silence.
					owner.preloadedSamples += bytesRead;

					// Copies streamInfo[4] into loopCounter after each decode.
					owner.loopCounter = owner.streamInfo[4];

					synchronized (owner.audioLock) {
						// A nonzero fadeStartTime means a fade is running. Progress is elapsed
						// time over fadeDuration, capped at 1, and currentVolume moves on a 0–100
						// scale: start 100, end 0, duration 2000 ms and 500 ms elapsed give
						// progress 0.25 and volume 75.
						if (owner.fadeStartTime != 0L) {
							float fadeProgress = (float) (System.currentTimeMillis() - owner.fadeStartTime)
									/ (float) owner.fadeDuration;
							fadeProgress = fadeProgress > 1.0f ? 1.0f : fadeProgress;
							boolean fadingOut = owner.fadeStartVolume > owner.fadeEndVolume;
							float targetVolume = (float) owner.fadeEndVolume / 100.0f;
							owner.currentVolume = (int) (fadeProgress * (float) (owner.fadeEndVolume - owner.fadeStartVolume)
									+ (float) owner.fadeStartVolume);

							if (owner.currentVolume < 0)
								owner.currentVolume = 0;

							float currentLevel = owner.currentVolume / 100.0f;

							// フェード終了（ボリュームに達した）を判定
							if ((currentLevel < targetVolume || fadingOut) && (currentLevel > targetVolume || !fadingOut)) {
								targetVolume = currentLevel;
							} else {
								owner.fadeStartTime = 0L;
								// フェード完了後に停止が必要な場合
								if (owner.fadingOut) {
									owner.track.setStereoVolume(0.0f, 0.0f);
									owner.track.stop();
									owner.track.flush();
									owner.fadingOut = false;
									break;
								}
							}

							// Volume is applied only while the track is playing, as 0–255 channel
							// levels times the fade level; leftVolume 255 at level 0.75 gives
							// 0.75.
							if (owner.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
								owner.track.setStereoVolume((float) owner.leftVolume / 255.0f * targetVolume,
										(float) owner.rightVolume / 255.0f * targetVolume);
							}
						}
					}

					// 再生開始時の処理
					if (firstIteration) {
						synchronized (owner.audioLock) {
							tracker = new PositionTracker(owner, owner.track.getPlaybackRate(),
									owner.track.getChannelCount());
							tracker.reset();
							owner.track.setPlaybackPositionUpdateListener(tracker);
							if (owner.track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
								owner.track.play();
							}
							owner.state = 1;
							owner.startTimeMs = System.currentTimeMillis();
							owner.pauseOffsetMs = 0;
							firstIteration = false;
						}
					}
				}
				// デコーダ解放
				if (owner.streamBuffer != null) {
					owner.OggMemClose(owner.workMemory);
					owner.streamBuffer = null;
				} else if (owner.sourceBuffer != null) {
					owner.OggByteBufClose(owner.workMemory);
					owner.sourceBuffer = null;
				}
				// 再生位置が終端に達するまで待つ
				if (!owner.stopRequested && !owner.joinRequested && owner.track != null && tracker != null
						&& owner.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					// Waits in 16 ms steps until the tracker's time reaches durationMs or the
					// owner's position reaches twice that. For tracks of 30,000 ms or more it also
					// ends when the position reaches the duration itself, e.g. at 40,000 for a
					// 40,000 ms track.
					int durationMs = owner.getDurationMs();
					// 長いトラックはポジションが終端に達した時点でも抜ける
					while (!owner.stopRequested && !owner.joinRequested
							&& tracker.getPositionMillis() < durationMs
							&& owner.getPosition() < durationMs * 2
							&& (30000 > durationMs || owner.getPosition() < durationMs)) {
						try {
							TimeUnit.MILLISECONDS.sleep(16L);
						} catch (InterruptedException e) {
						}
					}
				}

				// The listener is cleared before stopping so the tracker gets no more callbacks;
				// flush is issued only on KitKat and later.
				if (owner.track != null) {
					// 停止系処理
					owner.track.setPlaybackPositionUpdateListener(null);
					owner.track.stop();
					if (DeviceInfo.isKitKatOrLater()) {
						owner.track.flush();
					}
				}
				// State 0 sends the outer loop back to waiting for the next -1 or 3.
				owner.state = 0;
			}
		}
	}
}
