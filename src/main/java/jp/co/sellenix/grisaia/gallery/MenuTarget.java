/*
 * Destinations a title menu button can choose; their ordinals also index rows of the button
 * texture.
 */
package jp.co.sellenix.grisaia.gallery;

enum MenuTarget {
	START, LOAD, CONFIG, CG, SCENE, BGM, MOVIE, MOVIE_DEMO, RESET_TITLE,
	NONE
}
