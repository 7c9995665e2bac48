/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.sellenix.androidlib;

public final class InputSnapshot {
}
