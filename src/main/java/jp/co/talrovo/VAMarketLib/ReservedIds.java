/*
 * Empty final class that declares no members.
 */
package jp.co.talrovo.VAMarketLib;

public final class ReservedIds {
}
