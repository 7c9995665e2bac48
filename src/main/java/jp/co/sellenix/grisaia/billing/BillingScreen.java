package jp.co.sellenix.grisaia.billing;

/**
 * Declares no members, so it behaves exactly as MoveRandom does.
 */
class BillingScreen extends MoveRandom {
}
