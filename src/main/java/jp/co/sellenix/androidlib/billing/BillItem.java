/*
 * Plain holder pairing a product id with its purchase state value.
 */
package jp.co.sellenix.androidlib.billing;

public class BillItem {
	public String productId;
	public int purchaseState;
}
