/*
 * Callback interface carrying a single no-argument completion notification.
 */
package jp.co.talrovo.VAMarketLib.auth;

import java.util.EventListener;

public interface AuthListener extends EventListener {
	public void onComplete();
}
