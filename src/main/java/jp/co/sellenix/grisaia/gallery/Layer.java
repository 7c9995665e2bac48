/*
 * Indexes the sprite slots in ReplayScene's resource pool; MAX is their count, not a slot.
 */
package jp.co.sellenix.grisaia.gallery;

enum Layer
{
  BG,
  MASK,
  TITLE,
  CURSOL,
  MAX
}
