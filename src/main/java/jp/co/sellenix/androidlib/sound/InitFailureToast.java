/*
 * Thread that shows a long Toast reporting an AudioTrack init failure, with the owner's sample
 * rate, audio format, buffer size and channel count.
 */
package jp.co.sellenix.androidlib.sound;

import android.widget.Toast;

import jp.co.sellenix.androidlib.EngineCore;

/**
 * AudioTrack 初期化失敗時の Toast 表示用スレッド
 */
class InitFailureToast extends Thread {
	final player owner;

	InitFailureToast(player owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The owner's fields are read when the thread runs, so the message shows their values at
		// that moment.
		Toast.makeText(EngineCore.context,
				"オーディオトラックの初期化に失敗した\n" + owner.sampleRate + " ," + owner.audioFormat + "," + owner.bufferSize
						+ " channels" + owner.channelCount, Toast.LENGTH_LONG).show();
	}
}
