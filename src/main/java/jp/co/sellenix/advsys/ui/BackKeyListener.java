package jp.co.sellenix.advsys.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener
{
	/** 親 */
	final AdvActivity owner;

	BackKeyListener( AdvActivity activity )
	{
		this.owner = activity;
	}

	public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
	{
		// Acts only while dialog is showing; otherwise the key passes through unhandled.
		if ( owner.dialog != null && owner.dialog.isShowing() )
		{
			switch ( event.getAction() )
			{
			case KeyEvent.ACTION_UP:
				if ( keyCode == KeyEvent.KEYCODE_BACK )
				{
					// Back on key release dismisses from the second press onward; pendingResult is
					// never reset here.
					if ( owner.pendingResult >= 1 )
					{
						// 2回目で消す
						owner.dialog.dismiss();
						owner.dialog = null;
						return true;
					}
					else
					{
						// 最初の一回でフラグインクリメント
						owner.pendingResult++;
					}
				}
				break;
			case KeyEvent.ACTION_DOWN:
				// Alt+Back dismisses at once, on key down.
				if ( keyCode == KeyEvent.KEYCODE_BACK && event.isAltPressed() )
				{
					// リムーブして戻る
					owner.dialog.dismiss();
					owner.dialog = null;
					return true;
				}
				break;
			}
		}
		return false;
	}
}
