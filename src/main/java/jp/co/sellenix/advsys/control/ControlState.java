package jp.co.sellenix.advsys.control;

/**
 * コントロールの状態
 * 
 */
enum ControlState {
	/** オートモードの場合 */
	Auto,
	/** スキップモードの場合 */
	Skip,
	/** バックモードの場合 */
	Rollback,
	/** メッセージウィンドウが開いている場合 */
	MsgWinOpend,
}
