/*
 * Sprite slots in the title screen's resource pool; MAX gives the slot count.
 */
package jp.co.sellenix.grisaia.gallery;

enum TitleLayer2 {
	BG, MASK, CURSOL,SHEET,
	MAX};
