/*
 * Holds one path step parsed from a comma-separated string: a time, and an x/y offset scaled by
 * factors that depend on whether the owning PathMotion loops.
 */
package jp.co.sellenix.grisaia.billing;

class PathSegment {

	final PathMotion owner;
	int duration;
	float dx;
	float dy;

	PathSegment(PathMotion owner) {
		this.owner = owner;
		duration = 0;
		dx = 0;
		dy = 0;
		
	}

	public void parse(String data) {
		String[] fields = data.split(",");
		int[] properties = new int[4];
		for (int i = 0; i < properties.length; i++) {
			if (i < fields.length) {
				// Missing fields count as 0, fields after the fourth are ignored, and a
				// non-integer field throws NumberFormatException.
				properties[i] = Integer.valueOf(fields[i]);
			} else {
				properties[i] = 0;
			}
		}
		// A field of 9 gives 9/2+1 = 5, and 0 gives 1.
		duration = properties[0] / 2 + 1;
		
		// the scale factors depend on whether the owning motion loops
		if (owner.repeatCount == -1) {
			// An x field of 100 becomes 78.1 in a looping path and 62.5 otherwise.
			dx = properties[1] * 0.781f;
			dy = properties[2] * 0.833f;
		} else {
			dx = properties[1] * 0.625f;
			dy = properties[2] * 0.666f;
		}
	}
}
