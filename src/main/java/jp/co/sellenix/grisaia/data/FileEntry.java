/*
 * Holds one asset path, its X and Y offsets, an enabled flag and the owning FileList; the short
 * constructor defaults to X -27, Y 0, enabled.
 */
package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.androidlib.util.LogUtil;

class FileEntry {
	final FileList owner;
	public String path;
	public int offsetX;
	public int offsetY;
	public boolean enabled;
	
	FileEntry(FileList owner, String path) {
		this(owner, path, -27, 0, true);
	}
	
	FileEntry(FileList owner, String path, int offsetX, int offsetY, boolean enabled) {
		this.owner = owner;
		this.path = path;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// A Y offset below -120 is logged and raised to -120, so -150 becomes -120.
		if (this.offsetY < -120) {
			LogUtil.debug("画面からOver name[" + this.path + "]OffsetY:" + this.offsetY);
			this.offsetY = -120;
		}
		this.enabled = enabled;
	}
}
