/*
 * Links the directory picker to the export loop. A path passed to isPathValid becomes the save
 * directory and is marked confirmed, and reload releases the loop's wait. No directory entries are
 * accepted, and binding a context shows a prompt toast.
 */
package jp.co.sellenix.advsys.backup;

import android.content.Context;
import android.widget.Toast;

import jp.co.sellenix.advsys.ui.DirectoryCallback;
import jp.co.sellenix.advsys.ui.DirectoryEntry;
import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.util.LogUtil;

class DirectorySelectCallback implements DirectoryCallback
{

	final BackupTask owner;
	
	DirectorySelectCallback(BackupTask _owner)
	{
		owner = _owner;
	}

	public void reload()
	{
		owner.waiting = false;
	}

	@Override
	public void bindContext(Context context) {
		Toast.makeText(context, context.getText(AppResources.selectDirectoryMessage).toString(), Toast.LENGTH_LONG).show();;
	}

	@Override
	public boolean isPathValid(String path) 
	{
		LogUtil.debug(path);
		owner.saveDir = path;;
		owner.confirmed = true;
		return true;
	}

	@Override
	public boolean acceptEntry(DirectoryEntry entry) {
		return false;
	}
}
