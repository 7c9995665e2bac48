/*
 * Lazily created singleton window with empty callbacks. Its null timing gives the base default of
 * zero durations, so open and close are instant; computeLength reports 0, so appendText returns 0;
 * and advancing is always allowed.
 */
package jp.co.sellenix.advsys.text;

public class SimpleTextWindow extends AbstractTextWindow {
	private static SimpleTextWindow instance = null;

	private SimpleTextWindow() {
	};

	public static SimpleTextWindow getInstance(){
		if(instance == null){
			instance = new SimpleTextWindow();
		}
		return instance;
	};

	@Override
	protected void onStateUpdated(TextLayerGroup group) {

	};

	@Override
	protected void onLayerUpdated(int layer) {

	}

	@Override
	protected void onLayerVisibility(boolean[] layerVisible, TextLayerGroup group) {

	}

	@Override
	protected int computeLength(int layer) {

		return 0;
	}

	@Override
	protected FadeTiming createTiming() {

		return null;
	}

	@Override
	public boolean canAdvance() {

		return true;
	}
}
