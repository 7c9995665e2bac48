package jp.co.sellenix.androidlib.sound;

import android.media.AudioTrack;

/**
 * Listener that stops playback when the marker is reached.
 */
class StopOnMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {

	final player owner;

	StopOnMarkerListener(player owner) {
		this.owner = owner;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		// Stops only a playing track, so a paused or stopped track is left alone.
		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			track.stop();
		}
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		// no-op
	}
}
