/*
 * Size fields filled by EventManager.computeSaveInfo for save and restore2.
 */
package jp.co.sellenix.advsys.event;

class SaveHeader {
	final EventManager manager;
	int slotCount = 0;
	int dataSize = 0;
	int slotSize = 0;
	int saveSize = 0;
	SaveHeader(EventManager manager) {
		this.manager = manager;
	}
}
