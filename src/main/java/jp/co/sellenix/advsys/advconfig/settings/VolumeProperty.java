/*
 * Integer get and set pair through which sliders, buttons and key handling reach one stored
 * setting.
 */
package jp.co.sellenix.advsys.advconfig.settings;

/**
 * ボリュームオプション用のインタフェースです.
 */
public interface VolumeProperty {
	int getValue();
	void setValue(int value);
}
