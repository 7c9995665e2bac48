/*
 * Plays a list of PathSegment moves parsed from a space-separated spec and emits per-frame
 * position deltas. restart, called by start, parses the spec; this sets duration to the sum of the
 * segment times and nextTime to the first segment's time. update moves to the next segment each
 * time elapsed reaches nextTime. Looping motions treat segment offsets as absolute positions and
 * emit the difference from the previous one; one-shot motions treat them as relative steps. After
 * the last segment both modes emit the negated total to return to the start.
 */
package jp.co.sellenix.grisaia.billing;

import java.util.ArrayList;

class PathMotion extends Motion {

	private float accumX;
	private float accumY;
	private ArrayList segments = null;
	int nextTime;
	int segmentIndex;
	String spec;

	public PathMotion(int tag, String spec, int step) {
		super(tag, 0);
		running = true;
		this.repeatCount = step;
		this.spec = spec;
		segments = new ArrayList();
	}

	@Override
	public void update() {
		// Between segment switches the output is zero, so the position only changes on the frame
		// where timer reaches 0.
		int timer = nextTime - elapsed;
		if (repeatCount == -1) {
			if (timer <= 0) {
				segmentIndex += 1;
				if (segmentIndex < segments.size()) {
					PathSegment segment = (PathSegment) segments
							.get(segmentIndex);
					nextTime = elapsed + segment.duration;
					// Looping offsets are absolute: moving from offset 10 to offset 25 emits 15.
					output.posX = segment.dx - accumX;
					output.posY = segment.dy - accumY;
					accumX = segment.dx;
					accumY = segment.dy;
				} else {
					PathSegment segment = (PathSegment) segments.get(segmentIndex - 1);
					output.posX = -accumX;
					output.posY = -accumY;
					accumX = 0;
					accumY = 0;
					// After wrapping, elapsed returns to 0 and segmentIndex to -1, so the next due
					// switch selects segment 0 again.
					nextTime = ((PathSegment) segments.get(0)).duration;
					resetProgress();
					segmentIndex = -1;
				}
			} else {
				output.posX = 0;
				output.posY = 0;
			}
		} else {
			if (timer <= 0) {
				segmentIndex += 1;
				if (segmentIndex < segments.size()) {
					PathSegment segment = (PathSegment) segments.get(segmentIndex);
					nextTime = elapsed + segment.duration;
					// Non-looping offsets are summed in accumX/accumY, so the final negated total
					// undoes every step.
					accumX += segment.dx;
					accumY += segment.dy;
					output.posX = segment.dx;
					output.posY = segment.dy;
				} else {
					output.posX = -accumX;
					output.posY = -accumY;
					accumX = 0;
					accumY = 0;
					if (repeatCount == -1) {
						resetProgress();
						segmentIndex = 0;
					} else {
						running = false;
					}
				}
			} else {
				output.posX = 0;
				output.posY = 0;
			}
		}
	}

	@Override
	public void start(int normalX, int normalY, int durationX, int durationY,
			int step) {
		restart();
	}

	@Override
	public void reset() {
		// With repeatCount 0 the update below takes the non-looping branch, and a single call
		// advances by at most one segment.
		elapsed = duration;
		repeatCount = 0;
		update();
	}

	public void restart() {
		setDescription(tag + " " + duration + " " + spec);
		parseSegments();
		accumX = 0;
		accumY = 0;
		if (repeatCount == -1) {
			// Looping starts at -1 so that the first switch lands on segment 0.
			segmentIndex = -1;
		} else {
			segmentIndex = 0;
		}
	}

	/**
	 * Clears segments and fills the list again from spec.
	 */
	public void parseSegments() {
		// With repeatCount 0, the spec "20,10,0 40,0,5" gives segments of 11 and 21 time units,
		// duration 32 and nextTime 11. A double space produces an empty entry, and parse then
		// throws NumberFormatException.
		String[] segmentSpecs = spec.split(" ");
		duration = 0;
		segments.clear();
		for (int i = 0; i < segmentSpecs.length; i++) {
			PathSegment segment = new PathSegment(this);
			segment.parse(segmentSpecs[i]);
			duration += segment.duration;
			segments.add(segment);
			if (i == 0) {
				nextTime = segment.duration;
			}
		}
	}
}
