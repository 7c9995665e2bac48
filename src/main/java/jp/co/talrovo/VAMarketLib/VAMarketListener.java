/*
 * Empty interface; VAMarketUtils keeps one static reference of this type.
 */
package jp.co.talrovo.VAMarketLib;

public interface VAMarketListener {
}
