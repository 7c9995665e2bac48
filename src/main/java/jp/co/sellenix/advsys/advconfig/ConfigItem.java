/*
 * Serializable record of one config entry: key, integer value, label and order.
 */
package jp.co.sellenix.advsys.advconfig;

import java.io.Serializable;

public class ConfigItem implements Serializable
{
	public int order = 0;

	public String key;
	public int value;
	public String label;
}
