/*
 * Checked exception type with an optional message and no added state.
 */
package jp.co.sellenix.androidlib.util.exception;

public class UtilityException extends Exception {

	public UtilityException() {
		super();
	}

	public UtilityException(String msg) {
		super(msg);
	}
}
