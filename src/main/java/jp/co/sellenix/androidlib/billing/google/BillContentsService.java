/*
 * Concrete billing service whose provider, public key and app name come from BillingConfig; its
 * class name forms the action prefix that the base constructor builds.
 */
package jp.co.sellenix.androidlib.billing.google;

public class BillContentsService extends BillContentsServiceBase {
	private static BillingConfig billingConfig = new BillingConfig();

	@Override
	public final BillingProvider getContentsProvider(){
		return billingConfig;
	}
	@Override
	public final String getPublicKey() {
		return BillingConfig.publicKey();
	}
	@Override
	public String getAppName(){
		return BillingConfig.appName();
	}
	/**
	 * このサービスのクラス名を返す
	 */
	@Override
	public String getServiceClassName(){
		return BillContentsService.class.getName();
	}
}
