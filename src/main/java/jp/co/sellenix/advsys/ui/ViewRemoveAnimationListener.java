/*
 * Animation listener that removes a view from its parent when the animation ends and lowers the
 * engine's UI reference count by one.
 */
package jp.co.sellenix.advsys.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

class ViewRemoveAnimationListener implements Animation.AnimationListener
{
	ViewGroup parent;

	View view;

	/**
	 * When true, onAnimationStart makes the animation keep its end state with zero duration.
	 */
	boolean fillEnabled = false;

	public ViewRemoveAnimationListener( ViewGroup parent, View view )
	{
		this.parent = parent;
		this.view = view;
		fillEnabled = false;
	}

	public void onAnimationEnd( Animation animation )
	{
		// Removal and decrement happen only while the view is still a child, so the count drops
		// once per removal.
		if ( parent != null && 0 <= parent.indexOfChild( view ) )
		{
			LogUtil.error( "消した" );
			parent.removeView( view );
			EngineCore.decrementUiRef();
		}
	}

	public void onAnimationRepeat( Animation animation )
	{
		return;
	}

	public void onAnimationStart( Animation animation )
	{
		if ( fillEnabled )
		{
			animation.setFillEnabled( true );
			animation.setFillAfter( true );
			animation.setDuration( 0 );
			animation.setRepeatCount( 0 );
		}
		return;
	}
}
