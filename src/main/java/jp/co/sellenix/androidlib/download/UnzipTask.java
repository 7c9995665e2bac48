/*
 * Extracts the .ttf entries of a ZIP file into the ZIP's own directory on a background thread,
 * while a horizontal progress dialog shows the bytes written for the current entry. doInBackground
 * takes the path from the first parameter, and unzip writes each font entry. onPostExecute closes
 * the progress dialog and, if a file came out, asks whether to use it as the font. The button and
 * dismiss listeners finish the activity and null its reference, and cancelled is shared among
 * cancel(), those listeners and the copy loop.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipTask extends AsyncTask {

    Activity activity = null;

    ProgressDialog progressDialog = null;

    /**
     * True from onPreExecute until the result prompt is dismissed or the failure toast is shown.
     */
    boolean running = false;

    public UnzipTask(Activity a) {
        super();
        activity = a;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("解凍中");
        progressDialog.setMessage("しばらくお待ちください.");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Because the dialog is not cancelable, it closes only through code; dismissal by cancel()
        // fires this listener, which marks the task cancelled.
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(new UnzipTaskDismissListener(this));
    }

    /**
     * Used to split the archive's directory from its name and to join output paths.
     */
    public static final String fileSeparator = System.getProperty("file.separator");

    /**
     * Example: "Fonts.ZIP" and "a.zip.bak" both pass, since the name is lowercased and ".zip" may
     * appear anywhere in it.
     */
    public static boolean isZip(String filename) {
        if (filename.toLowerCase().lastIndexOf(".zip") == -1) {
            return false;
        }

        return true;
    }

    /**
     * Only params[0] is used; an empty array throws ArrayIndexOutOfBoundsException.
     */
    protected File unzipInBackground(String... params) {
        String filename = params[0];
        File srcFile = new File(filename);
        File destFile = unzipIfZipped(srcFile);

        return destFile;
    }

    /**
     * Set by cancel() and by the dismiss listeners; the copy loop checks it before each entry and
     * after each buffer write.
     */
    public boolean cancelled = false;

    /**
     * Read by the progress dialog's dismiss listener to decide whether dismissal also finishes the
     * activity.
     */
    public boolean finishOnDismiss = false;

    public void cancel() {
        cancelled = true;

        // ダイアログが表示されていれば消す
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // Cleared before dismissing, so the listener only nulls the activity and does not
                // finish it.
                finishOnDismiss = false;
                progressDialog.dismiss();
            }
        }
    }

    protected void showResult(File destFile) {
        // プログレスダイアログへの参照を破棄する
        if (progressDialog != null) {
            // The listener is removed first, so this dismissal does not mark the task cancelled.
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A cancel suppresses both the font prompt and the failure toast.
        if (cancelled) {
            return;
        }

        if (destFile != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("フォント設定");
            builder.setMessage("フォントファイルを使用しますか？");
            builder.setPositiveButton("はい", new ConfirmFileClickListener(this, destFile));
            builder.setNegativeButton("いいえ", new CancelFileClickListener(this));

            Dialog dstDlg = builder.create();
            dstDlg.setOnDismissListener(new UnzipResultDismissListener(this));
            dstDlg.show();

        }
        else {
            Toast toast = Toast.makeText(activity, "解凍できませんでした。", Toast.LENGTH_LONG);
            toast.show();

            running = false;
        }
    }

    /**
     * Progress is the number of bytes written so far for the current entry, measured against a
     * maximum set from that entry's size.
     */
    protected void updateProgress(Integer... progress) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.setProgress(progress[0]);
            }
        }
    }

    /**
     * Returns null for a name without ".zip" or for any IOException; showResult turns null into
     * the failure toast.
     */
    protected File unzipIfZipped(File file) {
        if (isZip(file.getName())) {
            File dstfile = null;

            try {
                dstfile = unzip(file);
                return dstfile;
            } catch (IOException e) {
            }
        }

        return null;
    }

    public File unzip(File file) throws IOException {
        File dstFile = null;
        String destPath = file.getAbsolutePath();
        // Example: /sdcard/fonts/a.zip gives destDir /sdcard/fonts, so entries are written next to
        // the archive.
        String destDir = destPath.substring(0, destPath.lastIndexOf(fileSeparator));

        // ZIP ファイルとして開けるかを確認する
        new ZipFile(file).close();
        // From here, destPath holds the last entry written; if it is null after the loop, no .ttf
        // entry was found.
        destPath = null;

        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(file));
            ZipEntry ze = null;

            byte[] buf = new byte[102400];

            while ((ze = zis.getNextEntry()) != null) {
                // Entries without ".ttf" anywhere in the name are skipped; the match is
                // case-sensitive.
                if (ze.getName().lastIndexOf(".ttf") < 0) {
                    continue;
                }

                if (cancelled) {
                    return dstFile;
                }

                // getSize() returns -1 when the entry header carries no size, and the int cast
                // truncates sizes above Integer.MAX_VALUE.
                progressDialog.setMax((int) ze.getSize());

                String fileName = ze.getName();

                // Directory parts are stripped, so "fonts/x.ttf" becomes "x.ttf", and a later
                // entry with the same base name overwrites an earlier one.
                if (ze.getName().lastIndexOf("/") > 0) {
                    fileName = ze.getName().substring(ze.getName().lastIndexOf("/")+1, ze.getName().length());
                }

                String entryDestPath = destDir + fileSeparator + fileName;
                destPath = entryDestPath;

                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(entryDestPath);
                    // i counts this entry's bytes written so far and is published to the progress
                    // bar after each read.
                    for (int size = 0, i = 0; (size = zis.read(buf)) >= 0; ) {
                        out.write(buf, 0, size);
                        i += size;

                        publishProgress(new Integer[]{i});

                        if (cancelled) {
                            // The finally block still runs, closing the output and deleting the
                            // partial file, and null is returned.
                            return dstFile;
                        }
                    }

                    zis.closeEntry();

                } finally {
                    try {
                        if (out != null) {
                            out.flush();
                            out.close();

                            if (cancelled) {
                                File outFile = new File(destPath);
                                outFile.delete();
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            }
        } finally {
            if (zis != null)
                try {
                    zis.close();
                } catch (IOException ioe) {
                }
        }

        // With no font entry, the ZIP is kept and null is returned.
        if (destPath == null) {
            return dstFile;
        }

        // The source ZIP is deleted only after an uncancelled extraction reaches this point; the
        // returned file is the last .ttf entry written.
        if(!cancelled)
            file.delete();
        dstFile = new File(destPath);

        return dstFile;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Runs off the UI thread; the resulting File, or null, goes to onPostExecute.
        return unzipInBackground((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread, so showResult can work with the dialogs.
        showResult((File)result);
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }

        // The reset happens here, so a cancel() issued before execute() is discarded.
        cancelled = false;
        running = true;
        finishOnDismiss = false;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // publishProgress receives an Integer[] directly as its varargs array, so this cast holds.
        updateProgress((Integer[])values);
    }
}
