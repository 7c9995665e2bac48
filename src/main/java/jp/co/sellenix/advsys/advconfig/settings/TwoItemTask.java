/*
 * A ChoiceTask that, before running the usual loop, posts itemId as an empty message once, the
 * first time any instance runs with an accepted id.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

public class TwoItemTask extends ChoiceTask
{
	public static boolean shown = false;
    private int itemId = 0;
    
	public TwoItemTask(BaseScene scene, String textureName, VolumeProperty indexConverter, int itemId )
	{
		super( scene, textureName, indexConverter );
        this.itemId = itemId;
	}

	@Override
	protected void mainLoop()
	{
        if(!shown && checkAction(itemId))
        {
			shown = true;
			EngineCore.postEmptyMessage(itemId);
        };
        super.mainLoop();
	}
	
	/**
	 * Only 20 is accepted; any other id logs an error on every mainLoop call, since shown stays
	 * false.
	 */
	public boolean checkAction(int value)
	{
		boolean result = false;
		switch(value)
		{
			case 20:
				result = true;
				break;
			default:
				LogUtil.error( "TaskArertDialogTwoItemに登録されていないUI操作です。" );
				break;
		}
		return result;
	}

}
