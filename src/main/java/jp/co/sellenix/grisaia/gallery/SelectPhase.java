/*
 * Phases of the select screen; MAX's ordinal equals the phase count.
 */
package jp.co.sellenix.grisaia.gallery;

enum SelectPhase
{
	FADEIN,
	LOAD,
	WAIT_SELECT,
	SELECT_EFFECT,
	WAIT_LOAD,
	WAIT_CONFIG,
	ESCAPE,
	MAX,
}
