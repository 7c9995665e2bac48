/*
 * Supplies its base receiver with the billing service class and action prefix, both read from
 * BillingConfig.
 */
package jp.co.sellenix.androidlib.billing.google;

public class BillContentsReceiver extends BillContentsReceiverBase {
	/**
	 * 課金サービスのクラスを返す
	 */
	@Override
	public Class getServiceClass(){
		return BillingConfig.serviceClass();
	}
	/**
	 * アクションの接頭辞を返す
	 */
	@Override
	public String getActionPrefix(){
		return BillingConfig.actionPrefix;
	}
}
