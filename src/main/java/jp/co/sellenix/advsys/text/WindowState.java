/*
 * Package-private, so only code in the text package can use these states.
 */
package jp.co.sellenix.advsys.text;

/**
 * テキストウィンドウの状態: 表示なし、開く途中、閉じる途中、文字表示中
 */
enum WindowState {
	NONE,
	OPEN,
	CLOSE,
	TEXT,
}
