package jp.co.sellenix.grisaia.billing;

/**
 * Declares no members, so it behaves exactly as Transform does.
 */
class BillingScreen extends Transform {
}
