/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.sellenix.androidlib.license;

public final class LicenseConstants {
}
