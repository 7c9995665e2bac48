/*
 * A background thread drives a small state machine of dialogs. On each pass, run() reads state and
 * posts one Runnable to the Handler, which builds and shows the matching dialog; the thread then
 * polls every 100 ms until dialogClosed is set. Dialog listeners change state and set dialogClosed
 * from the handler's thread, while the directory dialog, published as queue, exposes flags that
 * the poll reads to choose the next state. Once finished or stopRequested is true, the loop ends,
 * the last dialog is dismissed and the activity is finished.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import jp.co.sellenix.advsys.ui.SDCardCheckActivity;
import jp.co.sellenix.androidlib.util.LogUtil;

public class DialogThread extends Thread {
    // スレッド開始時に true、スレッド終了時に false で更新
    private boolean running = false;
    // スレッドに、終了を要求すれば true、そうでなければ false で更新
    private boolean stopRequested = false;
    // スレッドが終了すれば true で更新
    volatile boolean finished = false;
    
    /**
     * Set by the poll loop or by dialog listeners, and read at the top of each outer pass to
     * choose which dialog to post next.
     */
    ExecState state = ExecState.SELECTDIRECTORY;
       
    protected Dialog dialog = null;
    
    // ダイアログが閉じられたかどうかを示すフラグ
    protected volatile boolean dialogClosed = false;
    
    Activity activity = null;

    public DialogThread(Activity a) {
        activity = a;
    }

    /**
     * Created while this object is constructed, so it binds to the constructing thread's Looper
     * and posted runnables run there; that thread must have a Looper, such as the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Set by StartDownloadRunnable to the directory dialog; the poll loop reads its flags and
     * nulls it once it has acted on them.
     */
    public DownloadDialogBase queue = null;
    public String filePath = "";

    public ListItem currentItem = null;
  
    /**
     * Clears dialog, dialogClosed and filePath before posting, so a dialogClosed left over from
     * the previous dialog cannot end the next poll at once.
     */
    public boolean startDownload() {

        dialog = null;
        dialogClosed = false;
        filePath = "";

        handler.post(new StartDownloadRunnable(this));

        return true;
    }

    /**
     * This method and the show methods after it follow the same pattern: reset the dialog fields,
     * post the runnable, and return false only when handler is null.
     */
    public boolean showDeleteConfirmDialog() {
        if (handler != null) {
            dialog = null;
            dialogClosed = false;

            handler.post(new ConfirmDeleteRunnable(this));

            return true;
        } else {
            return false;
        }

    }

    public boolean showInUseDialog() {
        if (handler != null) {
            dialog = null;
            dialogClosed = false;

            handler.post(new InUseDeleteRunnable(this));

            return true;
        } else {
            return false;
        }

    }
    
    public boolean showNoDownloadDialog() {
        if (handler != null) {
            dialog = null;
            dialogClosed = false;

            handler.post(new NoDownloadRunnable(this));

            return true;
        } else {
            return false;
        }

    }
    
    public boolean showDeleteWaitDialog() {
        if (handler != null) {
            dialog = null;
            dialogClosed = false;

            handler.post(new DeleteWaitRunnable(this));

            return true;
        } else {
            return false;
        }

    }
    
    public boolean showDeleteCompleteDialog() {
        if (handler != null) {
            dialog = null;
            dialogClosed = false;

            handler.post(new DeleteCompleteRunnable(this));

            return true;
        } else {
            return false;
        }

    }

    @Override
    public void run() {
        LogUtil.debug("DialogTread::run() start");

        // Each outer pass posts one dialog for the current state; a state with no case posts
        // nothing and simply waits in the poll below.
        while (!finished && !stopRequested) {
            switch (state) {
                case SELECTDIRECTORY:
                    startDownload();
                    break;
                case DELTEDOWNLOADDATA:
                    showDeleteConfirmDialog();
                    break;
                case DELTEUSEDOWNLOADDATA:
                    showInUseDialog();
                    break;
                case NOTDETELE:
                    showNoDownloadDialog();
                    break;
                case DATADELETEWAIT:
                    showDeleteWaitDialog();
                    break;
                case DATADELETECOMPLETE:
                    showDeleteCompleteDialog();
                    break;
                default:
                    break;
            }

            // Polls until the current dialog reports it has closed; the break returns to the outer
            // loop, which posts the dialog for whatever state the listeners chose.
            while (true) {
                if (dialogClosed) {
                    try {
                        sleep(100);
                        yield();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                try {
                    // Forcing dialogClosed makes the next iteration leave the poll, so the outer
                    // condition can end the thread.
                    if (finished || stopRequested) {
                        dialogClosed = true;
                    }

                    // Only the directory dialog sets queue, so the other dialogs just wait here
                    // for their dismiss listener.
                    if (queue == null) {
                        sleep(100);
                        yield();
                        continue;
                    }

                    // The directory dialog is not ready and is cancelled: with flagFailed set, the
                    // next state comes from the selected item; otherwise the thread ends.
                    if (!queue.flagReady && queue.flagCancelled) {

                        currentItem = queue.getCurrentItem();
                        if (currentItem != null) {
                            filePath = currentItem.key;
                        }

                        dialogClosed = true;

                        // ダイアログクローズ

                        if(queue.flagFailed) {
                            if(filePath!=null && filePath.length()>0) {

                                // If the item's key equals the saved download path, the data is in
                                // use; otherwise a fileSize above 0 leads to the delete prompt,
                                // and 0 or less leads to the no-data dialog.
                                if (filePath.compareTo(SDCardCheckActivity.getBasePath(activity, "SystemData_DownLoad_FilePath"))==0){ //使用中のデータ
                                    state = ExecState.DELTEUSEDOWNLOADDATA;
                                }
                                else if(currentItem.fileSize > 0) {//DLデータあり
                                    state = ExecState.DELTEDOWNLOADDATA;
                                }else {
                                    state = ExecState.NOTDETELE;
                                }
                            } 
                            // ダイアログを破棄
                            queue = null;

                            sleep(100);
                            yield();
                            continue;

                        } else {

                            // Setting finished makes the outer loop stop, dismiss the dialog and
                            // finish the activity.
                            finished = true;

                            // finished 変数を true にしてダイアログが閉じられる
                            continue;
                        }

                    } else if (queue.flagDownloading && queue.flagCancelled) {

                        // ダウンロード中にキャンセルされた場合
                        dialogClosed = true;
                        queue = null;
                        // Cancelling during a download ends the thread.
                        finished = true;
  
                    } else if (queue.flagDownloading && !queue.flagCancelled) {
                        
                        // DownloadDialogがダウンロード中で、キャンセルされていない
                        dialogClosed = true;
                        // Downloading and not cancelled: dropping queue and leaving the poll makes
                        // the outer loop post the dialog for the unchanged state again.
                        queue = null;

                    }

                    sleep(100);
                    yield();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (stopRequested) {
            LogUtil.debug("DialogTread::run() 外部からの要求で終了");
        }

        // Dismisses the dialog stored by the last runnable, so it does not stay attached to the
        // activity that is finishing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        LogUtil.debug("DialogTread::run() end");

        running = false;
        if (activity != null) activity.finish();
        activity = null;
    }

    /**
     * スレッドを開始する
     */
    @Override
    public void start() {
        super.start();
        running = true;
        stopRequested = false;
        finished = false;
    }

}
