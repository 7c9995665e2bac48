/*
 * Steps of ReplayScene's frame loop: fade-in, then selection, then the selection blink.
 */
package jp.co.sellenix.grisaia.gallery;

enum Phase {
  FADE,
  SELECT,
  EFFECT
}
