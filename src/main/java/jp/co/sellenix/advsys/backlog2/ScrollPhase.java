package jp.co.sellenix.advsys.backlog2;

/**
 * Phases of the sliding backlog and save/load screens.
 */
public enum ScrollPhase {
	None,
	Normal,
	ToFinish,
	SlideIn,
	SlideOut,
	DragKnob,
}
