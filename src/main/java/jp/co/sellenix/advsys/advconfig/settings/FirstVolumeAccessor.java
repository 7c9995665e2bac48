/*
 * VolumeProperty that reads and writes waitTime in the owning SliderConfigScreen's settings; it
 * backs that screen's first slider, whose maximum is 500.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * {@link VolumeProperty}と{@link SaveData}中のプロパティを関連付けます.
 */
class FirstVolumeAccessor implements VolumeProperty {
	final SliderConfigScreen owner;
	/**
	 * インスタンスを構築します.
	 */
	FirstVolumeAccessor(SliderConfigScreen owner) {
		this.owner = owner;
	}
	@Override
	public int getValue() {
		return owner.settings.waitTime;
	}
	@Override
	public void setValue(int value) {
		owner.settings.waitTime = value;
	}
}
