/*
 * Per-track record that pairs an AudioTrack with active, position and startTime; reset marks it
 * active at position 0 with startTime -1.
 */
package jp.co.sellenix.androidlib.sound;

import android.media.AudioTrack;

/**
 * Holds per-track playback state.
 */
class TrackState {

	final player owner;

	TrackState(player owner, AudioTrack track) {
		this.owner = owner;
		this.track = track;
		reset();
	}

	AudioTrack track;
	public boolean active;
	public long position;
	public long startTime;

	public void reset() {
		active = true;
		position = 0L;
		startTime = -1L;
	}
}
