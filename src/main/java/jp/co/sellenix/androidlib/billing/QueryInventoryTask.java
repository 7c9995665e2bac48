/*
 * Runnable that starts an inventory query on the owner's billing helper. It passes the negation of
 * the owner's "contents_db_restorev3" preference and the owner itself.
 */
package jp.co.sellenix.androidlib.billing;

class QueryInventoryTask implements Runnable {
    final BillingCheckV3 owner;

    QueryInventoryTask(BillingCheckV3 This) { owner = This; }

    @Override
    public void run() {
        owner.billingHelper.queryInventoryAsync(
                !owner.getBooleanPref("contents_db_restorev3"), owner);
    }
}
