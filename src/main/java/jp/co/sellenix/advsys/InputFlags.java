/*
 * Keeps the set of held input keys. Each press method adds one key to a shared EnumSet and each
 * is...Held method tests for it. Keys stay held until clearKeys empties the whole set.
 */
package jp.co.sellenix.advsys;

import java.util.EnumSet;

/**
 * 入力フラグ群
 */
public class InputFlags {
	private EnumSet activeKeys = EnumSet.noneOf(InputKey.class);
	
	
	void clearKeys() {
		activeKeys.clear();
	}
	
	
	public boolean isNextHeld() {
		return activeKeys.contains(InputKey.NEXT);
	}
	
	
	public void pressNext() {
		activeKeys.add(InputKey.NEXT);
	}
	
	
	public boolean isSkipHeld() {
		return activeKeys.contains(InputKey.SKIP);
	}
	
	
	public void pressSkip() {
		activeKeys.add(InputKey.SKIP);
	}
	
	
	public boolean isForceSkipHeld() {
		return activeKeys.contains(InputKey.FORCE_SKIP);
	}
	
	
	public boolean isRollbackHeld() {
		return activeKeys.contains(InputKey.ROLLBACK);
	}
	
	
	public void pressRollback() {
		activeKeys.add(InputKey.ROLLBACK);
	}
	
	
	public boolean isOkHeld() {
		return activeKeys.contains(InputKey.OK);
	}
	
	
	public void pressOk() {
		activeKeys.add(InputKey.OK);
	}
}
