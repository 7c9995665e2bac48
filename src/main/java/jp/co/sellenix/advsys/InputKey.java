/*
 * Input keys that InputFlags records as held in its set.
 */
package jp.co.sellenix.advsys;

/**
 * 押下キー情報
 */
enum InputKey {
	NEXT, SKIP, FORCE_SKIP, ROLLBACK, UP, DOWN, OK,
}
