/*
 * Mutable pair tying an integer code to a label string.
 */
package jp.co.sellenix.grisaia.gallery;

class LabelEntry2
{
	public int code;
	public String label;

	public LabelEntry2(int code, String label)
	{
		this.code = code;
		this.label = label;
	}
}
