package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.ui.widget.Knob;

/**
 * コンフィグ画面のスライダーバーです.
 */
public class SliderBar extends Knob {
	final ConfigPage owner;
	/** 親シーンのオブジェクト. */
	ConfigPage screen = null;
	/** ボリューム設定オプション. */
	VolumeProperty value2 = null;

	/**
	 * インスタンスを構築します.
	 *
	 * @param owner 所有するシーンを指定します.
	 * @param screen 親シーンのオブジェクトを指定します.
	 * @param value2 関連付けるプロパティを指定します.
	 * @param width つまみの幅を指定します.
	 * @param height つまみの高さを指定します.
	 * @param x つまみの左端の位置を指定します.
	 * @param y つまみの上端の位置を指定します.
	 * @param length スライダーの長さを指定します.
	 */
	public SliderBar(ConfigPage owner, ConfigPage screen, VolumeProperty value2, int width, int height, int x, int y, int length) {
		// The touch box is 18 taller than the thumb and starts 6 higher: height 36 gives 54.
		super(width, height + 12 + 6, x, y - 6, length, 0);
		this.owner = owner;
		this.screen = screen;
		this.value2 = value2;
	}

	/**
	 * 状態の変化に伴ってプロパティを更新します.
	 */
	@Override
	protected void onValueChanged(int value) {
		// Dragging writes straight into the property, then redraws the bar and thumb sprites.
		value2.setValue(value);
		screen.updateSliders();
	}
}
