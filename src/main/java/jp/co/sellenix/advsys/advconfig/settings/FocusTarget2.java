package jp.co.sellenix.advsys.advconfig.settings;

/**
 * フォーカスの設置先.
 */
enum FocusTarget2 {
    /**
     * 二択項目指定時.
     */
    FORCUS_TWOSELECT,
    /**
     * 四択項目指定時.
     */
    FORCUS_FOURSELECT,
    /**
     * スライダー指定時.
     */
    FORCUS_BAR,
    /**
     * 閉じるボタン指定時.
     */
    FORCUS_CLOSE,
}
