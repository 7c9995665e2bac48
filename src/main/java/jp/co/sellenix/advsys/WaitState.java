/*
 * Records what the script is waiting for, when the wait began and how long it lasts. waitVoice and
 * waitPcmStop reset every field before setting their own, so values from an earlier wait never
 * carry into the new one.
 */
package jp.co.sellenix.advsys;

/**
 * 入力待ちを記憶するワークバッファクラス
 */
class WaitState {
	/// スクリプトの状態
	public ScriptState state;
	/// 入力待ちを解除する時間
	public long duration;
	/// 待ち開始時間
	public long startTime;
	/// スキップ可能か
	public boolean skippable;
	
	public boolean canceled;
	
	public int channel;
	public int pcmId;
	public String pcmName;
	
	/**
	 * コンストラクタ
	 */
	public WaitState() {
		reset();
	}
	
	/**
	 * 変数をリセットします。
	 */
	public void reset() {
		state = ScriptState.NONE;
		duration = 0;
		startTime = 0;
		skippable = false;
		canceled = false;
		channel = 0;
		pcmId = -1;
		pcmName = "";
	}
	
	public void waitVoice(int duration){
		reset();
		state = ScriptState.WAITMSGSTART_VOICE;
		// The start time comes from System.nanoTime, so it is only meaningful as a difference from
		// another nanoTime reading.
		startTime = System.nanoTime();
		this.duration = duration;
		channel = 0;
	}
	
	public void waitPcmStop(int channel, int pcm_id, String name) {
		reset();
		state = ScriptState.WAITPCMSTOP_PLAY;
		startTime = System.nanoTime();
		this.channel = channel;
		this.pcmId = pcm_id;
		this.pcmName = name;
	}
}
