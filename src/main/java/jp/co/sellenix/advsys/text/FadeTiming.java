/*
 * Open and close durations in ms for one text window; both start at 0, which AbstractTextWindow
 * treats as instant.
 */
package jp.co.sellenix.advsys.text;

/**
 * 暗転タイミング情報
 */
public class FadeTiming {
	/**
	 * 開くのに必要なms数
	 */
	public int openDuration;
	/**
	 * 閉じるのに必要なms数
	 */
	public int closeDuration;
	/**
	 * このtextwindowに所属する
	 */
	final AbstractTextWindow owner;

	/**
	 * 親のtextwindowを指定
	 * @param owner
	 */
	public FadeTiming(AbstractTextWindow owner) {
		this.owner = owner;
		openDuration = 0;
		closeDuration = 0;
	}
}
