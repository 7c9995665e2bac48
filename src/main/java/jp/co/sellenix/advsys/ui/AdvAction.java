package jp.co.sellenix.advsys.ui;

/**
 * Where the game is (AdvActivity.getState/setState): the options menu and the back key act by it.
 */
public enum AdvAction {
	InLogo,
	InTitle,
	InADV,
	InADVSpecial,
	InADVReplayA,
	InADVReplayB,
	InSysMenu,
	InOmake,
	ReturnTtile,
}
