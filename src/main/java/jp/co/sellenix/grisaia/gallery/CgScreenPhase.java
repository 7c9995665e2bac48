/*
 * States of the CG screen; MAX's ordinal equals the number of states.
 */
package jp.co.sellenix.grisaia.gallery;

enum CgScreenPhase
{
	LOAD,
	PREPARE_CHARA_SEL,
	CHARA_SEL,
	PREPARE_CG_SEL,
	CG_SEL,
	CHARA_SEL_EFFECT,
	SELECT_EFFECT,
	CG_VIEW,
	MAX,
}
