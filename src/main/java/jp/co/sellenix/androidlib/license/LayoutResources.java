/*
 * Holds three fixed integer resource identifiers as public static constants.
 */
package jp.co.sellenix.androidlib.license;

public final class LayoutResources {
	public static final int textRes = 2130968578;
	public static final int imageRes = 2130968580;
	public static final int styleRes = 2130968579;
}
