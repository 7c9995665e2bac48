package jp.co.sellenix.advsys.extra;

/**
 * 拡張クラスのベースクラス
 */
public class ExtraBase {
}
