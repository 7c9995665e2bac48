/*
 * Type tags for StackValue: none, integer or string.
 */
package jp.co.sellenix.advsys;

public enum ValueType {
	TYPE_NONE, TYPE_INT, TYPE_STRING,
}
