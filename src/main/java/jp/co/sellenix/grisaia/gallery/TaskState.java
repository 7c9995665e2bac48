/*
 * States of the title task's dispatch loop; each state picks one screen runner.
 */
package jp.co.sellenix.grisaia.gallery;

enum TaskState {
	TITLE,
	WAIT_ADV,
	WAIT_CGMODE,
	WAIT_SCENEMODE,
	WAIT_BGMMODE,
	WAIT_MOVIEMMODE,
	RESET_TITLE,
	PLAY_MOVIE
}
