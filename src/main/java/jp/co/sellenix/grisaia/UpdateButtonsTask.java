/*
 * Runnable that refreshes the purchase buttons in the activity's billView by calling UpdateButton.
 */
package jp.co.sellenix.grisaia;

class UpdateButtonsTask
implements Runnable
{
	final GrisaiaActivity activity;
	
	UpdateButtonsTask(GrisaiaActivity a)
	{
		activity = a;
	}

	@Override
	public void run() {
		activity.UpdateButton(activity.billView);
	}
}
