/*
 * Concrete TimerBase with no changes: a one-shot countdown of the given milliseconds.
 */
package jp.co.sellenix.grisaia.paging;

public class CountdownTimer extends TimerBase {

	public CountdownTimer(long dur) {
		super(dur);
	}

}
