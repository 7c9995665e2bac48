/*
 * Reads the context's scaled edge slop from ViewConfiguration at construction and stores it with
 * the context and listener.
 */
package jp.co.sellenix.androidlib.gesture;

import android.content.Context;
import android.view.ViewConfiguration;

public class TouchConfig
{
	private final float edgeSlop;
	
	private final TouchListener listener;
	private final Context context;
	
	public TouchConfig(Context context, TouchListener listener)
	{
		ViewConfiguration config = ViewConfiguration.get(context);
		
		this.context = context;
		this.listener = listener;
		this.edgeSlop = config.getScaledEdgeSlop();
	}
}
