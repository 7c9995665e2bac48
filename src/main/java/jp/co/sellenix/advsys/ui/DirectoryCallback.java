/*
 * Pluggable base-directory check: validates a path, filters list entries, reloads, and takes a
 * Context.
 */
package jp.co.sellenix.advsys.ui;

import android.content.Context;

/**
 * 基底ディレクトリチェックのコールバック。<br />
 * 独自の実装が可能<br />
 *
 */
public interface DirectoryCallback {
	boolean isPathValid(String path);

	boolean acceptEntry(DirectoryEntry de);

	void reload();

	void bindContext(Context context);
}
