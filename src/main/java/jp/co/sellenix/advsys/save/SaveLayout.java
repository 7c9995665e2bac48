/*
 * Scratch sizes and offsets computeLayout fills for one SysSaveData byte image.
 */
package jp.co.sellenix.advsys.save;

class SaveLayout
{
	final SysSaveData owner;
	int headerSize = 0;
	int bodySize = 0;
	int totalSize = 0;
	int offset = 0;
	int endOffset = 0;

	SaveLayout( SysSaveData owner )
	{
		this.owner = owner;
	}
}
