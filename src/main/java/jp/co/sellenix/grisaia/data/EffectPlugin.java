package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.advsys.extra.ExtraBase;

/**
 * The game's extension to the script engine, attached to it by the script runner.
 */
public class EffectPlugin extends ExtraBase {
}
