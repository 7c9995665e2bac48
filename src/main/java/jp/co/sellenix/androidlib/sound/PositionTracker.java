/*
 * Estimates played time for PlaybackLoop from AudioTrack position callbacks. Each periodic
 * notification adds the notification period to both playedFrames and periodFrames. The marker
 * callback takes out the period-based count and adds the marker position. getPositionMillis turns
 * frames into milliseconds, so 44,100 frames at 44,100 Hz gives 1000.
 */
package jp.co.sellenix.androidlib.sound;

import android.media.AudioTrack;

class PositionTracker implements AudioTrack.OnPlaybackPositionUpdateListener {
	final player owner;

	private int sampleRate = 0;
	private int channelCount = 0;
	private long playedFrames = 0;
	private long periodFrames = 0;

	public PositionTracker(player owner, int sampleRate, int channelCount) {
		this.owner = owner;
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
	}

	public void reset() {
		this.playedFrames = 0;
		this.periodFrames = 0;
	}

	public int getPositionMillis() {
		// フレーム数 ÷ サンプルレート × 1000
		return (sampleRate > 0 && channelCount > 0)
				? (int) ((float) playedFrames / (float) sampleRate * 1000.0f)
				: 0;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		// マーカー到達時: 定期通知で加算した分を差し引き、マーカー位置分を加算
		if (playedFrames >= periodFrames)
			playedFrames -= periodFrames;
		if (track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED
				&& track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			playedFrames += track.getNotificationMarkerPosition();
		}

	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		// 定期通知時に設定した通知間隔分だけフレーム数を加算
		if (track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED
				&& track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			playedFrames += track.getPositionNotificationPeriod();
			periodFrames += track.getPositionNotificationPeriod();
		}
	}
}
