package jp.co.sellenix.advsys.ui;

/**
 * The activity's state, which picks the options menu and the Back key rule. ReturnTtile asks the
 * running story to go back to the title.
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
