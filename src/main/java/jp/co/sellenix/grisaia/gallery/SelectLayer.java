/*
 * Layers of a selection screen; MAX's ordinal equals the layer count.
 */
package jp.co.sellenix.grisaia.gallery;

enum SelectLayer
{
	BG,
	LABEL,
	MAX,
};
