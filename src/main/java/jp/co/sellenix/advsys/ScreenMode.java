/*
 * Screen states, from none and normal play to menus and dialogs.
 */
package jp.co.sellenix.advsys;

enum ScreenMode {
	NONE,
	NORMAL,
	CONFIG,
	SYSMENU,
	BACKLOG,
	SAVE,
	LOAD,
	CGMODE,
	EXTRA_TASK,
	WAIT_LOAD,
	SUSPEND_LOADCANCEL,
	ERROR_DLG,
}
