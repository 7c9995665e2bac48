/*
 * Exposes the library's R.drawable.icon resource id for use by LicenseChecker2.
 */
package jp.co.sellenix.androidlib.license;

public final class IconResources {
	public static final int iconRes = jp.co.sellenix.androidlib.R.drawable.icon;	
}
