/*
 * Button that steps a linked Knob and its VolumeProperty up by two percent of the knob's range,
 * capped at the maximum, then asks the screen to redraw its sliders.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.ui.widget.Knob;
import jp.co.sellenix.androidlib.ui.widget.RectButton;

/**
 * {@link SliderBar}のつまみの位置を一つ先に移動します.
 */
public class IncreaseButton extends RectButton {

	final ConfigPage owner;

	/** 親シーンのオブジェクト. */
	ConfigPage screen = null;
	/** ボリューム設定オブジェクト. */
	VolumeProperty value = null;
	/** 関連付け済みのスライダーバー. */
	Knob bar = null;
	/**
	 * インスタンスを構築します.
	 */
	public IncreaseButton(ConfigPage owner, ConfigPage screen, VolumeProperty value, Knob bar, int x, int y, int width, int height) {
		super(x, y, width, height);
		this.owner = owner;
		this.screen = screen;
		this.value = value;
		this.bar = bar;
	}
	/**
	 * ウィジェットがクリックされたときに通知されます.<br>
	 */
	@Override
	protected void onClick() {
		final int max = bar.getMax() - bar.getMin();
		int v = value.getValue();
		// For the 0..3000 slider the step is 60, so 2980 becomes 3040 and is capped to 3000;
		// ranges under 50 compute 0 and use 2 instead.
		int change = max * 2 / 100;
		change =  ( change > 0 ) ? change : 2;
		v = v + change;
		if ( v > bar.getMax() ) {
			v = bar.getMax();
		}
		bar.setValue(v);
		value.setValue(v);
		screen.updateSliders();
	}
}
