/*
 * Kinds of key-focus highlight; setFocus maps them, in declared order, to focus sprites 0 to 3.
 */
package jp.co.sellenix.advsys.advconfig.settings;

// キーフォーカス対象
enum FocusTarget
{
    FORCUS_TAB,
    FORCUS_INI,
    FORCUS_ITEM,
    FORCUS_DRACK
}
