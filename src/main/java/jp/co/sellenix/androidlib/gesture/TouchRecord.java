/*
 * Mutable tap record holding a type code and raw screen coordinates, bound to a manager.
 */
package jp.co.sellenix.androidlib.gesture;

public class TouchRecord
{
	final GestureManager manager;

	public int type;
	public float rawX;
	public float rawY;
	
	public TouchRecord(GestureManager manager)
	{
		this.manager = manager;
	}
}
