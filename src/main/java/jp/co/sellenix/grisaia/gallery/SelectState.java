/*
 * States of the selection screen's flow, from loading through selection effects.
 */
package jp.co.sellenix.grisaia.gallery;

enum SelectState {
  LOAD,
  PREPARE_CHARA_SEL,
  CHARA_SEL,
  PREPARE_SCENE_SEL,
  SCENE_SEL,
  CHARA_SEL_EFFECT,
  SELECT_EFFECT,
  FROM_ADV,
}
