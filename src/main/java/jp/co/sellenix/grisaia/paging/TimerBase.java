/*
 * One-shot millisecond timer based on the wall clock. start loads the duration when the timer is
 * idle and records the start time; checkExpired reports true once when that span has passed, then
 * sets the timer back to idle.
 */
package jp.co.sellenix.grisaia.paging;

abstract class TimerBase {
	private long startTime = 0L;
	private long duration = 0L;
	private long remaining = -1L;

	public TimerBase(long dur) {
		this.duration = dur;
	}

	public void start() {
		this.startTime = System.currentTimeMillis();
		// Restarting while armed records a new start time but keeps the loaded duration; remaining
		// is -1 only before the first start or after expiry.
		if (this.remaining < 0L) {
			this.remaining = this.duration;
		}
	}

	public boolean checkExpired() {
		if (this.remaining > 0L) {
			long curTime = System.currentTimeMillis();
			// The comparison is strictly greater: with a duration of 3000 started at 1000, a check
			// at 4000 returns false and one at 4001 returns true. A duration of 0 never expires.
			if (curTime - this.startTime > this.remaining) {
				this.remaining = -1L;
				return true;
			}
			return false;
		}
		return false;
	}
}
