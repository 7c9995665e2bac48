/*
 * Receives the result of the MD5 check started by LoadTaskRunner, stores it in the frame's
 * downloadResult, then clears waiting.
 */
package jp.co.sellenix.advsys.ui;

import jp.co.sellenix.androidlib.util.md5.CheckListener;
import jp.co.sellenix.androidlib.util.md5.CheckStatus;

class LoadResultListener implements CheckListener
{
	/** 親 */
	final LoadTaskRunner owner;

	LoadResultListener( LoadTaskRunner owner )
	{
		this.owner = owner;
	}

	@Override
	public void onCheckFinished( final CheckStatus s )
	{
		owner.owner.downloadResult = s;
		owner.owner.waiting = false;
	}
}
