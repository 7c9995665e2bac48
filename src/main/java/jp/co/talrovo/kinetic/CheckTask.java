package jp.co.talrovo.kinetic;

import android.os.AsyncTask;

/**
 * サーバーの最新バージョンを別スレッドで確認し、結果を通知する。
 */
class CheckTask extends AsyncTask<Void, Void, Boolean> {
	final KineticUpdater updater;

	CheckTask(KineticUpdater updater) {
		this.updater = updater;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return updater.isUpdateAvailable();
	}

	@Override
	protected void onPostExecute(Boolean available) {
		if (available) {
			updater.fetcher.listener.onUpdateAvailable(updater.releaseNotes);
		} else {
			updater.fetcher.listener.noUpdateAvailableNotify();
		}
	}
}
