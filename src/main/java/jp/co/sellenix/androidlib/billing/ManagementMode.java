/*
 * Two management modes; PurchaseRecord sets MANAGED both on construction and on reset.
 */
package jp.co.sellenix.androidlib.billing;

public enum ManagementMode {
	MANAGED,
	UNMANAGED,
}
