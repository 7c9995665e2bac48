/*
 * Button that steps a linked Knob and its VolumeProperty down by two percent of the knob's range,
 * then asks the screen to redraw its sliders.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.ui.widget.Knob;
import jp.co.sellenix.androidlib.ui.widget.RectButton;

/**
 * {@link SliderBar}のつまみの位置を一つ前に戻します.
 */
public class DecreaseButton extends RectButton {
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
	public DecreaseButton(ConfigPage owner, ConfigPage screen, VolumeProperty value, Knob bar, int x, int y, int width, int height) {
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
		int max = bar.getMax() - bar.getMin();
		int v = this.value.getValue();
		// The step is 2% of the range: for 0..500 it is 10, so a value of 5 drops to -5 and is
		// clamped to the minimum 0; ranges under 50 compute 0 and use 2 instead.
		int change = max * 2 / 100;
		change =  ( change > 0 ) ? change : 2;
		v = v - change;
		if ( v < bar.getMin() ) {
			v = bar.getMin();
		}
		bar.setValue( v );
		this.value.setValue( v );
		this.screen.updateSliders();
	}
}
