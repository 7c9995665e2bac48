package jp.co.sellenix.androidlib.font;

/**
 * One texture cell; refCount 0 or less means reusable even while ch is still set.
 */
class CacheSlot {
	final FontCache owner;
	int page = 0;						// Write to page
	char ch = 0;							// Cached character
	short refCount = 0;				// Reference count
	short x = 0;							// Position of x (in the texture)
	short y = 0;							// Position of y (in the texture)
	short column = 0;						// Column within the page
	short row = 0;							// Row within the page

	void reset() {
		this.page = 0;
		this.ch = 0;
		this.refCount = 0;
		this.row = 0;
		this.column = 0;
		this.y = 0;
		this.x = 0;
	}
	CacheSlot(FontCache owner) {
		this.owner = owner;
		reset();
	}
}
