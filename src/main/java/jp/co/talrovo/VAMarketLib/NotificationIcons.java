/*
 * Fallback notification icon id, used by the download service when iconRes is 0.
 */
package jp.co.talrovo.VAMarketLib;

public final class NotificationIcons {
    // 通知のデフォルトアイコンのリソースID
    public static final int DEFAULT_ICON = 2130837504;
}
