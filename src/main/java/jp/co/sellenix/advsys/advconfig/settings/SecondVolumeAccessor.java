/*
 * VolumeProperty that reads and writes autoWaitTime in the owning SliderConfigScreen's settings;
 * it backs that screen's second slider, whose maximum is 3000.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * {@link VolumeProperty}と{@link SaveData}中のプロパティを関連付けます.
 */
class SecondVolumeAccessor implements VolumeProperty {
	/** 親オブジェクト.*/
	final SliderConfigScreen owner;
	/**
	 * インスタンスを構築します.
	 */
	SecondVolumeAccessor(SliderConfigScreen owner) {
		this.owner = owner;
	}
	@Override
	public int getValue() {
		return this.owner.settings.autoWaitTime;
	}
	@Override
	public void setValue(int value) {
		owner.settings.autoWaitTime = value;
	}
}
