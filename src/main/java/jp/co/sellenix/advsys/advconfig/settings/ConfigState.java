package jp.co.sellenix.advsys.advconfig.settings;

/**
 * コンフィグプロセスの状態.
 */
enum ConfigState {
	/** リソース読込 */
	LoadResource,
	/** シーン遷移 */
	ChangeScreen,
	/** 入力 */
	WaitInput,
	/** 変更確認 */
	WaitConfirmInit,
	/** 終了 */
	Finish
}
