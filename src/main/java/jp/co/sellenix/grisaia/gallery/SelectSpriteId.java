/*
 * Identifiers for the selection screen's sprites, covering background, character selects, cursor
 * and percent digits, ending with MAX.
 */
package jp.co.sellenix.grisaia.gallery;

/* SpriteId */
enum SelectSpriteId{
  BG,
  MASK,
  CHARA_SELECT,
  CHARA_SELECT2,
  CHARA_SELECT3,
  CHARA_SELECT4,
  CHARA_SELECT5,
  CHARA_SELECT6,

  TITLE,
  COMPLETE,
  /* UI */
  CURSOL,
  CURSOLLABEL,
  /* パーセント */
  PERCENT100,
  PERCENT10,
  PERCENT1,
  CHARACTERS,

  MAX
}
