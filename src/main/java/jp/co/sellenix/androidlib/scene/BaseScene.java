/*
 * Abstract scene node with a drawing layer and access to the engine's current Activity. Each child
 * scene is placed 32 layers below its parent. addNode and removeNode push onto, or remove from,
 * the activity's BackStack, and do nothing when the node, the activity or the stack is null.
 * waitUntilLoaded yields frames until a texture is ready.
 */
package jp.co.sellenix.androidlib.scene;

import jp.co.sellenix.androidlib.Activity;
import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.BackStack;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.coroutine.BaseNode;
import jp.co.sellenix.androidlib.download.ListDownloader;
import jp.co.sellenix.androidlib.graphics.Texture;

public abstract class BaseScene
extends BaseNode
{
	/**
	 * Starting layer for scenes with no parent. Children count down from it.
	 */
	private int layer = 0x7FFFFFF;
	
	public BaseScene(BaseScene parent)
	{
		super(parent);
		
		if(parent != null)
		{
			// A parent at layer L puts its child at L - 32 and a grandchild at L - 64.
			setLayer(parent.getLayer() - 32);
		}
	}

	private final BackStack getInstance()
	{
		Activity activity = getActivity();
		return activity == null ? null : activity.getCallbackBridge();
	}
	
	public final int getLayer()
	{
		return layer;
	}
	
	public final Activity getActivity()
	{
		return EngineCore.activity;
	}
	
	public final ListDownloader getRenderer()
	{
		Activity activity = getActivity();
		return activity == null ? null : activity.getDialogManager();
	}
	
	protected final boolean addNode(BackAction node)
	{
		if(node != null)
		{
			BackStack manager = getInstance();
			
			if(manager != null)
			{
				manager.push(node);
				return true;
			}
		} 
		
		// Returns false for a null node or when no activity or back stack exists; otherwise
		// returns true after the push.
		return false;
	}

	/** テクスチャの読み込みが終わるまでフレームを待ちます。 */
	protected final boolean waitUntilLoaded(Texture texture)
	{
		if (texture != null) {
			// Yields one frame per pass. The loop ends when the texture is ready or the node can
			// no longer continue, and the result reports canContinue either way.
			while (canContinue() && !texture.isReady()) {
				yieldNode();
			}
		} else {
			return canContinue();
		}

		return canContinue();
	}
	
	protected final void removeNode(BackAction node)
	{
		if(node != null)
		{
			BackStack manager = getInstance();
			
			if(manager != null)
			{
				manager.remove(node);
			}
		}
	}
	
	public final void setLayer(int value)
	{
		this.layer = value;
	}
}
