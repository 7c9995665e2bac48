/*
 * Downloads a list of files over HTTP on an AsyncTask background thread while a ProgressDialog
 * shows progress in kilobytes. doInBackground hands the list of names to downloadAll, which walks
 * it and, by downloadMode and listMode, fetches each file with downloadChunked (ranged requests
 * into a ".download" file that is renamed at the end), downloadListFile or downloadWhole. When a
 * file fails, the WeightedPicker queue supplies another source and the walk resumes at the failed
 * file. The fields currentOffset, downloadedBytes and totalBytes carry progress between these
 * methods and setProgress, and onPostExecute passes the result to onDownloadFinished, which closes
 * the dialog and may start an UnzipTask. The queue, baseDir, modes and restart are read inside
 * downloadAll, so they must be set before execute.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.storage.StorageSpace;
import jp.co.sellenix.androidlib.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**ダウンロード　タスククラス
 */
public class DownloadTask extends AsyncTask {
  
  /**
   * Used to build the dialogs, show the error Toast, start the UnzipTask and read package info for
   * the User-Agent; attach replaces it with a new Activity.
   */
  private Activity activity = null;
  
  /** プログレスバー */
  public ProgressDialog progressDialog = null;
  public boolean resumable = true;
  
  /** 外部ストレージが使用出来る場合は true */
  boolean storageAvailable = false;
  /** 外部ストレージへの書き込みが可能な場合は true */
  boolean storageWritable = false;
  /** ダウンロード対象内の先頭部フォルダ名 */
  public String baseDir = "fonts/";
  /** ダウンロード保存モード */
  public int downloadMode = 0;
  
  /** 解凍スレッド */
  private UnzipTask  openTask = null;
  /** ダウンロード終了時解凍タスクを実行する場合 true */
  public boolean openAfterDownload = false;
  
  /** true の場合、途中までのダウンロードを破棄してすべてやり直す */
  public boolean restart = false;
  
  /** ダウンロードするファイルのファイルサイズを把握出来るとき true */
  public boolean sizeKnown = false;
  
  /** ダウンロード受信時のステータス */
  private int lastStatusCode = 0;
  
  public static final String FILE_SEPARATOR = System.getProperty("file.separator");
  
  /** ダウンロードするファイル名 */
  private String currentFileName = "";
  
  /** 現在のファイルの取得済みオフセット */
  private long   currentOffset   = 0;
  /** ダウンロード済みのバイト数 */
  private long   downloadedBytes = 0;
  /** ダウンロードファイル全体の合計バイト数 */
  private long   totalBytes      = 0;
  /** 受信バッファ */
  public static byte[] buffer   = new byte[32768];
  /** ダウンロード要求単位 */
  public  int requestSize = 32768;
  
  public boolean storeCanceled = false;
  
  public String note = "";
  
  /** ダイアログが処理されているなら true */
  public boolean active = true;
  
  public final String stateFileName = "DOWNLOADPROCESS.dat";
  
  public boolean dismissedByUser = false;
  
  /**
   * When true and downloadMode is not 1, downloadAll fetches each name with downloadListFile
   * instead of downloadWhole.
   */
  public boolean listMode = false;
  
  // == コンストラクタ
  
  /**
   *
   * @param activity
   * @param openAfter
   */
  public DownloadTask(Activity activity, boolean openAfter) {
    super();
    
    this.activity = activity;
    this.openAfterDownload = openAfter;
    
    // 各フラグを明示的に正規化する
    allDownloaded = false;
    // finished becomes true only at the end of downloadAll, so callers can poll it to learn that
    // the background work is over.
    finished = false;
    currentFileName = "";
    active = true;
    dismissedByUser = false;
    
    // The dialog built here is the one onPreExecute shows; attach later replaces it with a dialog
    // that has different listeners.
    progressDialog = new ProgressDialog(this.activity);
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this.activity);
    }
    progressDialog.setTitle("ダウンロード中");
    progressDialog.setMessage(waitMessage);
    // progressMessage is static, so the text chosen by one task is what attach shows when another
    // Activity takes over.
    progressMessage = waitMessage;
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new DeleteDialogCancelListener(this));
    progressDialog.setOnDismissListener(new DeleteDialogDismissListener(this));
    progressDialog.setCanceledOnTouchOutside(false);
    
    // A new task starts at byte zero unless downloadAll sets a resume offset from a partial file.
    setCurrentOffset(0);
    
    listMode = false;
    
    // Failures are silent by default; setShowErrorToast turns on the Toast in onDownloadFinished.
    showErrorToast = false;
  }
  
  // == 各種設定
  /** 待機メッセージ */
  public static String waitMessage = "しばらくお待ちください。\n";
  /**
   * Appended to the dialog text only when configure makes the task cancelable.
   */
  public static String backNotice = "\n※BACK(戻る)ボタンで中断した場合は次回起動時に途中からダウンロードを再開出来ます。\n";
  public static String progressMessage = "";
  
  /**
   * ダウンロードの各種設定を行う。
   * @param pageId
   * @param baseUrl
   * @param downloadMode
   * @param cancelable
   * @param restart
   */
  public void configure(int pageId, String baseUrl, int downloadMode,
      boolean cancelable, boolean restart) {
    
    // Stored only; downloadAll takes its source URL from queue, not from this field.
    this.baseUrl = baseUrl;
    
    // 保存モード
    setDownloadMode(downloadMode);
    // setCancelable must run first, because the check below reads the cancelable field it sets.
    setCancelable(cancelable);
    if (this.cancelable) {
      progressMessage = waitMessage + backNotice;
      progressDialog.setMessage(progressMessage);
    }
    // downloadAll reads this to discard the remembered offset and to skip both the completed-file
    // check and the partial-file resume.
    this.restart = restart;
  }
  
  public String baseUrl = null;
  
  /** ダウンロードモードを設定する。 */
  public void setDownloadMode(int mode) {
    this.downloadMode = mode;
  }
  
  /** ダウンロード先のフォルダを設定する。 */
  public void setBaseDir(String dir) {
    this.baseDir = dir;
  }
  
  /** ダウンロード元の選択に使うキューを設定する。 */
  public void setQueue(WeightedPicker queue) {
    // downloadAll draws the first source from this picker and, after a failure, lowers that
    // source's weight and draws again.
    this.queue = queue;
  }
  
  /** ダウンロードのキャンセル可否を設定する。 */
  public void setCancelable(boolean cancelable) {
    // The dialog is null after onDownloadFinished or dismissDialog, so in that case only the flag
    // changes.
    if (progressDialog != null) {
      progressDialog.setCancelable(cancelable);
    }
    this.cancelable = cancelable;
  }
  
  /**
   * ダウンロードサイズを利用者に既知にする。
   *
   */
  public void setTotalBytes(long size) {
    // The total is stored only while a dialog exists; otherwise totalBytes and sizeKnown are left
    // as they were.
    if (progressDialog != null) {
      totalBytes = size;
      
      // The maximum is in kilobytes to match setProgress: a size of 5,000,000 bytes gives a
      // maximum of 4882.
      int kb = (int) (size / 1024);
      
      progressDialog.setMax(kb);
      sizeKnown = true;
    }
  }
  
  /**
   * リスト取得用の表示に切り替える。
   * @param progress
   */
  public void showListProgress(ProgressDialog progress) {
    // Switches this task's own dialog to a spinner with list-retrieval text; the parameter is not
    // used.
    progressDialog.setTitle("リストの取得中");
    progressDialog.setMessage("しばらくお待ちください.");
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
  }
  
  /**
   * Runs on the UI thread through onPostExecute; a null file means the download failed or was
   * cancelled.
   */
  protected void onDownloadFinished(File file) {
    // プログレスダイアログを削除する
    if (progressDialog != null) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      // After this, setProgress and setTotalBytes do nothing until attach builds a new dialog.
      progressDialog = null;
    }
    
    // 処理中断時は解凍処理を行わない
    if (file == null) {
      // A cancelled download ends quietly, with no error Toast.
      if (cancelled) {
        return;
      }
      if (showErrorToast) {
        Toast.makeText(activity, "DOWNLOAD ERROR.", Toast.LENGTH_LONG).show();
      }
      
      return;
    }

    if (file != null && !cancelled) {
      // Unzipping is started only for a real file from an uncancelled download, using its absolute
      // path.
      if (openAfterDownload) {
        openTask = new UnzipTask(activity);
        openTask.execute(new String[] { file.getAbsolutePath() });
      }
    }
  }
  
  /**
   * 分割リクエストで取得し、途中から再開できるようにダウンロードする。
   * @param urlBase
   * @param pathName
   * @return
   */
  @SuppressWarnings("resource")
  private File downloadChunked(String urlBase, String pathName) {
    // レスポンスのストリーム
    InputStream is = null;
    // 出力ファイルのストリーム。
    RandomAccessFile raf = null;

    // ダウンロードしたファイルの保存先
    String target = "";
    // A source URL containing "read.php" uses the query protocol: the size is read with offset=-1
    // and each chunk is requested with offset and length parameters instead of a Range header.
    boolean storeTemporary = false;
    if (urlBase.indexOf("read.php") >= 0) {
      storeTemporary = true;
    }
    
    String urlQuery = PathUtil.joinPath(urlBase, pathName);
    // The request URL is the one built by resolveUrlPath.
    urlQuery = PathUtil.resolveUrlPath(urlBase, pathName);
    
    if (EngineCore.debugMode) {
      LogUtil.info("download:" + urlQuery);
    }
    
    // ダウンロードしたファイルのパス
    File downloadedFile = null;

    // 戻り値
    File file = null;

    HttpClient client = null;
    HttpResponse response = null;

    // 全体のバイト数
    long totalSize = 0;
    
    try {
      client = new DefaultHttpClient();
      // Redirects are off, so a 3xx answer counts as a failure further down instead of being
      // followed; both timeouts are 30 seconds.
      client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
      client.getParams().setParameter("http.connection.timeout", new Integer(30000));
      client.getParams().setParameter("http.socket.timeout", new Integer(30000));
      
      if (storeTemporary == true) {
          // ファイルサイズを読み直す
          String s = fetchText(urlQuery + "&offset=-1");
          // fetchText returns null on any error or non-200 status, which ends this file's attempt.
          if (s == null) {
            return null;
          }
          
          // ファイルサイズの取得
          try {
            // parseInt fits an int, so a size above Integer.MAX_VALUE throws here and the method
            // returns null.
            totalSize = Integer.parseInt(s, 10);
          }
          catch (Exception e) {
            return null;
          }
      }
      else {
        // Content-Length ヘッダの取得のため、HEAD リクエストを出す
        String size = fetchContentLength(urlQuery);
        
        // ファイルサイズの取得
        try {
          // A missing Content-Length gives null, and parseInt(null) throws NumberFormatException,
          // which is caught and gives null.
          totalSize = Integer.parseInt(size, 10);
        }
        catch (Exception e) {
          return null;
        }
      }

      // プログレスバー更新
      if (!sizeKnown) {
        // setTotalBytes sets sizeKnown, so only the first sized file (or a caller's earlier
        // setTotalBytes) fixes the dialog maximum for the whole run.
        setTotalBytes(totalSize);
      }
      
      boolean sdcardEnabled = false;
      boolean sdcardWriteEnabled = false;
      
      // Must be mounted to Read storage
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
        sdcardEnabled = true;
        sdcardWriteEnabled = true;
      }
      else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        sdcardEnabled = true;
        sdcardWriteEnabled = false;
      } else {
        // 使用不可
        sdcardEnabled = false;
        sdcardWriteEnabled = false;
      }
      // Downloading goes ahead only when storage is mounted read-write; otherwise downloadedFile
      // stays null and the method returns null.
      this.storageAvailable = sdcardEnabled;
      this.storageWritable = sdcardWriteEnabled;
      
      // ストレージが使用できる場合のみ処理する
      if (sdcardEnabled) {
        // 書き込み可能な場合のみ処理する
        if (sdcardWriteEnabled) {
          // ベースとなるディレクトリ
          String directory = baseDir;
          
          // The marker must appear after index 0; such paths are rebuilt through
          // getApplicationPath and the directory becomes the parent folder of the target.
          if (pathName.indexOf("jp.co.sellenix.") > 0) {
            // フォルダ名を再構築する
            target = PathUtil.joinPath(directory, PathUtil.getApplicationPath(pathName));
            directory = target.substring(0, target.lastIndexOf("/"));
          }
          else {
            // フォルダ名を再構築する
            target = PathUtil.joinPath(directory, pathName);
          }

          // ディレクトリ階層を作成
          if (!ensureDirectory(directory)) {
            // ensureDirectory returns false only when storage is not mounted; a failed mkdirs does
            // not stop the download.
            return null;
          }
          
          long offset = 0;
          // 書き出し先
          downloadedFile = new File(target + ".download");

          // 途中から取得する
          if (currentOffset > 0) {
            setProgress(downloadedBytes);
            // Writes below seek to currentSize from this offset, and RandomAccessFile in "rw" mode
            // does not truncate, so earlier bytes of the .download file are kept and the overlap
            // is written again.
            offset = currentOffset;
          }

          // 書き出し先ファイルを開く
          raf = new RandomAccessFile(downloadedFile, "rw");

          // 保存先バッファを設定する
          long maxMemory = getMaxMemory();
          // 許容する最大メモリーは JVM から割り当てられている 70%。
          long maxBufferSize = (maxMemory/10) * 7;
          // The budget is 70% of the JVM maximum minus what is in use. With a 64 MB maximum and 20
          // MB used it is 46,976,202 - 20,971,520 = 26,004,682 bytes, which the cap below cuts to
          // 1 MB.
          long usedMemory = (getUsedMemory());
          long sizeRequest = 0;
          
          if (usedMemory < maxBufferSize) {
            sizeRequest = maxBufferSize - usedMemory;
          }
          else {
            // 使用メモリーが利用可能メモリーを越えている場合残りの半分しか使わない。
            sizeRequest = (maxMemory - usedMemory) / 2;
          }
          
          // 1MB をバッファサイズの最大に設定する
          long limitBufferSize = 1024 * 1024;
          
          // sizeRequest is then also the ceiling for the request doubling further down.
          if (limitBufferSize < sizeRequest) {
            sizeRequest = limitBufferSize;
          }
          
          // The shared static buffer is shrunk only when the budget falls below 32 KB, and because
          // it is static the smaller size also applies to downloadListFile and to other instances.
          int defaultBufferSize  = 32 * 1024;
          long defaultSize = (long)defaultBufferSize;
          // 許容バッファサイズ
          if (defaultSize > sizeRequest) {
            // 空きメモリーが少ない場合は受信バッファを縮小する
            buffer = null;
            // GC して空きメモリーを得る。
            System.gc();
            buffer = new byte[(int) sizeRequest];
            defaultSize = sizeRequest;
          }

          // Each file starts at the default request size; the loop below adjusts it from the
          // measured response time.
          requestSize = (int)defaultSize;

          // 途中のバイト数
          long currentSize = offset;
          // 残りのバイト数
          long remain = 0;
          // 読み込んだバイト数
          int read = 0;
          // リクエスト所要時間
          long elapsedTime = 0;
          
          // Each pass requests one range starting at currentOffset and writes what arrives, until
          // the size reported before the loop is reached.
          do {
            if (cancelled) {
                break;
              }
            
            // リクエストの構築
            HttpGet request = null;
            if (storeTemporary) {
              // For example, at offset 65536 with a 32 KB request this asks for
              // "&offset=65536&length=32768".
              request = new HttpGet(new URI(urlQuery + "&offset=" + currentOffset + "&length=" + requestSize));
            } else {
              request = new HttpGet(new URI(urlQuery));
              // offset, offset + length - 1
              request.addHeader("Accept-Ranges", "bytes");
              // The range end is inclusive: offset 65536 with a request of 32768 gives
              // "bytes=65536-98303".
              request.addHeader("Range", "bytes=" + currentOffset + "-" + (currentOffset + (requestSize - 1)));
            }
            
            long startTime = System.currentTimeMillis();
            
            // リクエスト
            response = client.execute(request);

            // A request under 500 ms doubles the size while the doubled value stays below
            // sizeRequest, so with a 1 MB budget it grows 32K, 64K and so on up to 512K (512K+512K
            // is not below 1,048,576); one over 2 s drops back to the default.
            elapsedTime = System.currentTimeMillis() - startTime;
            // 1/2秒以内にダウンロードする場合は requestSize を2倍にする。
            if (elapsedTime < 500) {
              if (requestSize + requestSize < sizeRequest) {
                requestSize += requestSize;
                LogUtil.debug("DownLoadSize["+  elapsedTime + "/ms]" + "request byte up " + requestSize);
              }
              else {
                LogUtil.debug("DownLoadSize["+  sizeRequest + "]memory limit");
              }
            // 2秒以上掛かるリクエストは requestSize を初期サイズに戻す。
            } else if (elapsedTime > 2000) {
              requestSize = (int)defaultSize;
              LogUtil.debug("DownLoadSize["+  elapsedTime + "/ms]" + "request byte default " + requestSize);
            }
            
            // ステータスコード
            int status = response.getStatusLine().getStatusCode();

            // Input stream
            is = response.getEntity().getContent();
            // getContentLength gives -1 when the server sends no length.
            long size = response.getEntity().getContentLength();

            if (status == 404) {
              lastStatusCode = status;
              LogUtil.error("FILE NOT FOUND!! " + urlQuery);
              return null;
            }
            // Only 200 and 206 go on; other codes are kept in lastStatusCode and the finally block
            // closes the file and the client.
            if (status != 200 && status != 206) {
              lastStatusCode = status;
              LogUtil.debug("サーバアクセスエラー(" + status + ")！");
              return null;
            }
            // A plain 200 to a Range request carries the whole file from byte zero.
            if (status == 200 && !storeTemporary) {
              currentSize = 0;
            }

            LogUtil.debug("totalSize=" + size + ", repuest size " + requestSize);
            
            // ストリームを出力に書き込む
            remain = size < 0 ? Long.MAX_VALUE : size;
            // An unknown length becomes Long.MAX_VALUE, so the body is read until the stream ends.
            while (remain > 0) {
              read = is.read(buffer);
              // A -1 at the end of the stream leaves read non-zero, so the outer loop keeps
              // requesting while currentSize is below totalSize.
              if (read <= 0) {
                LogUtil.error("remain=" + remain + ", size=" + read);
                break;
              }
              // Seeking before every write lets a plain 200 response, reset to position zero,
              // overwrite the file from the start.
              raf.seek(currentSize);
              raf.write(buffer, 0, read);

              currentSize += read;
              remain      -= read;

              // currentOffset follows the write position, so both the next range and a later
              // resume start from here.
              setCurrentOffset(currentSize);
              
              //  ダウンロードの残りの計算
              if (read > 0) {
                setDownloadedBytes(downloadedBytes + read);
              }

              // プログレスバーの更新
              if (read > 0) {
                setProgress(downloadedBytes);
              }
              
              // Cancellation is checked after every write, so a cancel stops within one buffer's
              // worth of data.
              if (cancelled) {
                break;
              }
            }
            
            // インプットストリームのクローズ
            is.close();
            is = null;
            
            // Consuming the rest of the entity releases the connection so the same client can send
            // the next range.
            response.getEntity().consumeContent();
          } while (currentSize < totalSize && read != 0);
        }
      }
    }
    catch (URISyntaxException e) {
      // Every failure returns null and leaves the .download file on disk, where downloadAll can
      // find it and resume.
      e.printStackTrace();
      return null;
    }
    catch (ClientProtocolException e) {
      e.printStackTrace();
      return null;
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    finally {
      try {
        if (raf != null) {
          // The file and the stream are closed on every path, and the client's connections are
          // shut down after them.
          raf.close();
        }
        // インプットストリームのクローズ
        if (is != null) {
          is.close();
        }
      }
      catch (IOException e) {
        // Ignore.
      }
      if (client != null) {
        client.getConnectionManager().shutdown();
      }
    }
    
    // 一時ファイルを正式な名前に変更する
    if (downloadedFile != null && !cancelled) {
      // Only an uncancelled download is renamed; if the rename fails, renameFile returns null and
      // the file counts as failed.
      file = renameFile(downloadedFile.getPath(), target);
    }
    return file;
  }
  
  /** ファイル名を変更して File を取得する。
   * @param originalPath
   * @param newPath
   * @return
   */
  public static File renameFile(String originalPath, String newPath) {
    File file = new File(originalPath);
    File newFile = new File(newPath);

    // After a successful rename nothing is left at the old path, so delete only covers a leftover;
    // a failed rename returns null.
    if (file.renameTo(newFile)) {
      file.delete();
    } else {
      newFile = null;
    }
    
    return newFile;
  }
  
  private File downloadWhole(String urlBase, String pathName) {
    // Unlike downloadChunked, this uses its own fixed 32 KB buffer and always sends query
    // parameters, so urlBase must accept "&offset=...&length=...".
    byte[] temp = new byte[32768];
    // レスポンスの入力ストリーム
    InputStream is = null;

    // ダウンロードしたファイルを置くフォルダ
    String temporaryFolder;

    // 戻り値
    File file = null;

    // ファイルサイズの取得
    String size;

    // 書き出し先ファイルのストリーム
    FileOutputStream fos = null;
    // ファイルの残りバイト数
    long remain = 0;
    // 途中のバイト数
    long currentSize = 0;

    HttpGet get = null;
    HttpResponse response = null;

    int totalSize;

    String urlQuery = PathUtil.joinPath(urlBase, pathName);
    
    if (EngineCore.debugMode) {
      LogUtil.info("download:" + urlQuery);
    }
    
    HttpClient client = new DefaultHttpClient();
    client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
    client.getParams().setParameter("http.connection.timeout", new Integer(30000));
    
    try {
      // Content-Length ヘッダの取得のため、HEAD リクエストを出す
      if (urlBase.indexOf("read.php") >= 0) {
        // Sources containing "read.php" report the size in the body; others are asked with a HEAD
        // request for Content-Length.
        size = fetchText(urlQuery + "&offset=-1");
      }
      else {
        size = fetchContentLength(urlQuery);
      }
      
      if (size == null) {
        return null;
      }
      
      try {
        totalSize = Integer.parseInt(size, 10);
      }
      catch (Exception e) {
        return null;
      }

      // プログレスバー更新
      progressDialog.setMax(totalSize / 1024);

      // ベースとなるディレクトリ
      temporaryFolder = baseDir;

      // 書き出し先ファイルのストリーム
      fos = new FileOutputStream(new File(temporaryFolder, pathName));

      LogUtil.error("download_local " + temporaryFolder + pathName);
      
      // Each pass asks for the next 32768 bytes from currentOffset and appends them, in order, to
      // the truncated output file.
      do {
        // リクエストの構築
        get = new HttpGet(new URI(urlQuery+ "&offset=" + currentOffset + "&length=" + 32768));
        
        // リクエスト
        response = client.execute(get);

        // ステータスコード
        int status = response.getStatusLine().getStatusCode();
        
        // Only 200 is accepted here; 206 and everything else fail the file.
        if (status != 200) {
          lastStatusCode = status;
          LogUtil.debug("サーバアクセスエラー(" + status + ")！");
          return null;
        }

        // With no length header, remain starts at -1 and the body is not read at all.
        long contentLength = response.getEntity().getContentLength(); // 読み込み対象ファイルサイズの取得
        // Input stream
        is = response.getEntity().getContent();

        // ストリームを出力に書き込む
        remain = contentLength;
        while (remain > 0) {
          int read = is.read(temp);
          // A stream that ends before its announced length raises IOException, which the catch
          // turns into null.
          if (read < 0) {
            throw new IOException("stream ended early");
          }
          fos.write(temp, 0, read);
          fos.flush();
          
          remain -= read;
          currentSize += read;
        }
        // currentOffset now holds the running total, so the next request continues right after the
        // bytes already written.
        setCurrentOffset(currentSize);
        
        //  ダウンロード済みバイト数の更新
        if (contentLength > 0) {
          setDownloadedBytes(downloadedBytes + contentLength);
        }
        
        // インプットストリームのクローズ
        is.close();
        is = null;
        
        if (currentOffset > 0) {
          setProgress(downloadedBytes);
          currentSize = currentOffset;
        }
        
        // 全体を取得したら終了
        if (currentSize >= totalSize) {
          file = new File(temporaryFolder, pathName);
          fos.close();
          break;
        }
      } while (!cancelled);
    }
    catch (URISyntaxException e) {
      e.printStackTrace();
      return null;
    }
    catch (ClientProtocolException e) {
      e.printStackTrace();
      return null;
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    finally {
      // The client is shut down and both streams are closed on every exit, including the early
      // returns above.
      client.getConnectionManager().shutdown();
      try {
        if (fos != null) {
          fos.close();
        }
        // インプットストリームのクローズ
        if (is != null) {
          is.close();
        }
      }
      catch (IOException e) {
        // Ignore.
      }
    }
    
    return file;
  }
  
  /**
   * パスが無ければ作成する。サブフォルダーの指定可能
   * @param path
   * @return 外部ストレージがマウントされていれば true
   */
  public static boolean ensureDirectory(String path) {
    // Returns true for a read-write or read-only mount; the result of mkdirs does not change it.
    boolean storageAvailable = false;
    // Must be mounted to Read storage
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      storageAvailable = true;
    }
    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      storageAvailable = true;
    }
    
    // ストレージがマウントされている場合のみ処理する
    if (storageAvailable) {
      // ディレクトリ階層を作成
      if (path.lastIndexOf("/") != path.length() - 1) {
        // A trailing slash is added when missing, so "fonts" becomes "fonts/".
        path += "/";
      }
      LogUtil.info("::CreateDir()" + path);

      // mkdirs also returns false when the folder already exists, so the logging below can run in
      // that case too.
      boolean result = new File(path).mkdirs();
      
      // 作成に失敗した場合は書き出し可能なフォルダを出力する
      if (result == false && DeviceInfo.isKitKatOrLater()) {
        // On KitKat and later this only logs the app's external files folders; nothing else is
        // done with them.
        File[] files = EngineCore.context.getExternalFilesDirs(null);
        
        for (int i = 0; files.length > i; i++) {
          if (files[i] != null) {
            LogUtil.debug("getExternalFilesDirs[" + i +"]:" + files[i].toString()); 
          }
        }
      }
    }

    return storageAvailable;
  }
  
  /**
   * リストファイルの取得メソッド。
   * @param urlBase
   * @param pathName
   * @return
   */
  private File downloadListFile(String urlBase, String pathName) {
    InputStream inputStream = null;
    OutputStream outFile = null;
    HttpClient httpClient = null;
    boolean completed = false;
    try {
      // A URL containing "list.php" is used as it is; any other base is joined with pathName to
      // form the request URL.
      if (urlBase.indexOf("list.php") >= 0) {
        LogUtil.error("ダウンロード url " + urlBase);
      }
      else {
        String url = PathUtil.joinPath(urlBase, pathName);
        urlBase = url;
        LogUtil.error("ダウンロード url " + urlBase);
      }
      
      
      /*****************************************************/
      /** 通信クライアント設定                              */
      /*****************************************************/
      //インスタンス生成
      httpClient = new DefaultHttpClient();
      //パラメータ取得
      HttpParams params = httpClient.getParams();
      //タイムアウトの設定
      httpClient.getParams().setParameter("http.connection.timeout", new Integer(10000));
      // Timeouts are 10 s; only this method sends the User-Agent built by getUserAgent.
      httpClient.getParams().setParameter("http.socket.timeout", new Integer(10000));
      //User-Agentの設定
      params.setParameter("http.useragent", getUserAgent());
      
      
      long currentSize = 0;
      // The output file in baseDir is truncated, and the whole body is fetched with one GET and no
      // range.
      outFile = new FileOutputStream(new File(baseDir, pathName));
      LogUtil.error("download_listfile " + baseDir + pathName);
      do {
        
        HttpGet httpGet;
        httpGet = new HttpGet(new URI(urlBase));

        HttpResponse result;
        //リクエストの実行
        result = httpClient.execute(httpGet);
        
        //ステータスコードの取得
        int iStatusCode = result.getStatusLine().getStatusCode();
        if (iStatusCode != 200) {
          lastStatusCode = iStatusCode;
          LogUtil.debug("サーバアクセスエラー(" + iStatusCode + ")！");
          return null;
        }

        //サイズの取得
        long size = result.getEntity().getContentLength();
        //入力ストリーム設定
        inputStream = result.getEntity().getContent();

        // remain is the announced length; with no length header it is -1 and nothing is written.
        long remain = size;
        while (remain > 0) {
          int read = inputStream.read(buffer);
          if (read < 0) {
            throw new IOException("stream ended early");
          }
          //ファイルに書き込み
          outFile.write(buffer, 0, read);
          outFile.flush();
          
          remain -= read;
          currentSize += read;
        }
        setCurrentOffset(currentSize);
        
        //  ダウンロード済みバイト数の更新
        if (size > 0) {
          // downloadedBytes grows by the announced length, not by the bytes actually written.
          setDownloadedBytes(downloadedBytes + size);
        }
        
        // インプットストリームのクローズ
        inputStream.close();
        inputStream = null;
        
        if (currentOffset > 0) {
          setProgress(downloadedBytes);
          currentSize = currentOffset;
        }
        
        //取得が済んだらアウトプットストリームをクローズして終了
        if (currentSize >= 0) {
          outFile.close();
          completed = true;
          break;
        }
      } while (!cancelled);
    }
    //例外処理
    catch (URISyntaxException e) {
      e.printStackTrace();
      return null;
    }
    catch (ClientProtocolException e) {
      e.printStackTrace();
      return null;
    }
    catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    finally {
      //終了処理
      try {
        //アウトプットストリームのクローズ
        if (outFile != null) {
          outFile.close();
        }
        //インプットストリームのクローズ
        if (inputStream != null) {
          inputStream.close();
        }
      }
      catch (IOException e) {
        // Ignore.
      }
      //コネクションマネージャーのシャットダウン
      if (httpClient != null) {
        httpClient.getConnectionManager().shutdown();
      }
    }
    
    // Reaching here without completion means the loop ended through cancellation.
    if (!completed) {
      return null;
    }
    
    // 取得したバイト数が 1 以下なら失敗とみなして削除する
    if (downloadedBytes <= 1) {
      new File(baseDir, pathName).delete();
      return null;
    }
    
    //ファイルの返却
    return new File(baseDir, pathName);
  }
  
  /**
   * JVM に割り当てられる最大メモリーを取得する。
   * @return
   */
  public static long getMaxMemory() {
      return Runtime.getRuntime().maxMemory();
  }
  
  /**
   * 使用されている JVM 上のメモリーを取得する。
   *
   * @return
   */
  public static long getUsedMemory() {
      // Used memory is the heap the JVM has claimed minus its free part; downloadChunked subtracts
      // it from the 70% budget.
      long total = Runtime.getRuntime().totalMemory();
      long free = Runtime.getRuntime().freeMemory();
      return total - free;
  }
  
  public long getDownloadedBytes() {
    return this.downloadedBytes;
  }
  
  /** 保存先の空き容量が残りのダウンロードに足りる場合 true */
  public boolean hasEnoughSpace() {
    // For example, with 10 MB in total and 4 MB downloaded, at least 6 MB must be free under
    // baseDir.
    return StorageSpace.getAvailableBytes(baseDir) >= totalBytes - downloadedBytes;
  }
  
  // == Task の実装

  public int completedCount;

  /**
   * volatile because the background thread writes these flags while the UI thread reads them.
   */
  public volatile boolean allDownloaded = false;
  /**
   * Set by cancelDownload and onCancelled on the UI thread and read by the download loops on the
   * background thread.
   */
  public volatile boolean cancelled = false;
  /**
   * After a full run, currentFileName holds this key instead of a file name.
   */
  public final String allDataKey = "ALLDATADOWNLOAD";

  /**
   * A resume restarts 2048 bytes before the end of the partial file: a 100,000-byte .download file
   * resumes at offset 97,952.
   */
  public final int resumeOverlapBytes = 2048;
  
  /**
   * ダウンロード処理本体。
   */
  protected File downloadAll(ArrayList... paths) {
    boolean failed = false;

    // Only the first list is used, and it is stored in the shared fileNames field.
    fileNames = paths[0];

    if (fileNames == null || fileNames.size() == 0) {
      return null;
    }
    
    // フォルダが無いなら作る
    String folder = baseDir;
    if (folder.lastIndexOf("/") == folder.length()) {
      ensureDirectory(folder);
    }
    else {
      ensureDirectory(folder + "/");
    }
    
    // Flags are reset on the background thread before any file is processed.
    cancelled = false;
    this.allDownloaded = false;
    finished = false;
    File file = null;
    
    String urlBase = "";
    if (queue != null) {
      // With no queue, urlBase keeps its initial non-null value, so the outer loop still runs
      // once.
      urlBase = queue.pickRandom();
    }
    
    // restart forgets the resume position, and partial files on disk are not resumed below.
    if (restart) {
      currentFileName = "";
      currentOffset = 0;
    }

    // Progress is rebuilt from zero out of completed files, resume offsets and new data.
    downloadedBytes = 0;
    
    // 失敗した場合は別のダウンロード元で続きのファイルから再試行する
    int j = 0;
    // j is declared outside the loop, so a retry with a new source starts again at the file that
    // failed, not at the first one.
    while (urlBase != null) {
      failed = false;
      
      for (; j < fileNames.size(); j++) {
        currentFileName = fileNames.get(j).toString();
        
        // Mode 1 is the only path that skips complete files and resumes partial ones.
        if (downloadMode == 1) {
          String dir = baseDir;
          
          // 既存ファイルを探す
          file = findExistingFile(currentFileName, dir);
          long size = 0;
          // The expected size comes from fileSizes at the same index, whose elements must be Long
          // for the cast; without it the existing file's own length is used, so any non-empty
          // existing file counts as complete.
          if (fileSizes != null && fileSizes.size() > j) {
            size = (Long) fileSizes.get(j);
          } else if (file != null) {
            size = file.length();
          }
          
          // restart でなく、ファイルサイズが一致する場合はダウンロード完了とみなす。
          if (restart == false && file != null && (file.length() == size) && size > 0) {
            // Bytes of an already complete file count toward progress so the bar matches the
            // total.
            downloadedBytes += file.length();
            setProgress(downloadedBytes);
          }
          // それ以外はダウンロードする。
          else {
            if (file == null) {
              LogUtil.error("ファイルがないのでダウンロード " + fileNames.get(j).toString());
            }
            else if ((file.length() == size)) {
              // 原因を吐き出す
              LogUtil.error("恐らく原因！！ " + fileNames.get(j).toString());
            }
            
            // The partial file has the same name with ".download" added, as written by
            // downloadChunked.
            File partial = findExistingFile(currentFileName + ".download", dir);
            if (!restart && partial != null && partial.exists()) {
              long offset = partial.length() - resumeOverlapBytes;
              
              // 途中の書き込みのオフセットを設定する
              if (partial.length() - resumeOverlapBytes > 0) {
                currentOffset = offset;
                downloadedBytes += currentOffset;
              }
              
              LogUtil.error(".downloadファイルがあるのでダウンロード再開 " + fileNames.get(j).toString());
              file = downloadChunked(urlBase, fileNames.get(j).toString());
              
              // ダウンロードで書き込みが確認できない
              if (file == null && offset > 0) {
                // On failure the offset added above is taken back out, so the next source's
                // attempt does not count it twice.
                downloadedBytes -= offset;
              }
            }
            else {
              LogUtil.error("新規ダウンロード " + fileNames.get(j).toString());
              file = downloadChunked(urlBase, fileNames.get(j).toString());
            }
          }
        }
        else if (listMode) {
          file = downloadListFile(urlBase, fileNames.get(j).toString());
        }
        else {
          file = downloadWhole(urlBase, fileNames.get(j).toString());
        }
        
        // The first failure ends the pass, and j keeps the index of the file that failed.
        if (file == null) {
          failed = true;
          break;
        }

        LogUtil.info("DownLoad 完了 " + file.getName());
        
        completedCount ++;
        
        // Queue ウェイトをリセットする。
        if (queue != null) {
          // A success restores the picker's weights; a failure lowers one source's weight below.
          queue.resetWeights();
        }
        
        // 次のダウンロードのためリセット
        setCurrentOffset(0);
      }

      // A pass with no failure and no cancel ends the outer loop.
      if (!failed && !cancelled) {
        // set allDownloaded true.
        allDownloaded = true;
        currentFileName = allDataKey;
        urlBase = null;
      }
      else {
        if (cancelled) {
          urlBase = null;
          continue;
        }
        // 失敗したダウンロード元を記録して次を選ぶ
        if (queue == null) {
          urlBase = null;
          continue;
        }
        // After a failure the outer loop ends only when cancelled, when there is no queue, or when
        // pickRandom returns null.
        queue.decrement(urlBase);
        urlBase = queue.pickRandom();
      }
    }
    
    // Set on the background thread before onPostExecute runs.
    finished = true;
    
    // Failure or cancellation returns null; success returns the last file handled.
    return failed ? null : file;
  }
  
  /** ダウンロード元の選択 */
  public WeightedPicker queue    = null;
  
  /** ダウンロードが完了している場合 true */
  public volatile boolean finished      = false;
  
  /** ダウンロードのキャンセルを許可する場合 true */
  public boolean cancelable = false;

  /** ダウンロードするファイル名一覧 */
  public ArrayList fileNames = null;

  /**
   * ダウンロードサイズリスト。
   */
  public ArrayList fileSizes = null;
  
  /**
   * ダウンロードサイズリストを設定する。
   * @param sizeList
   */
  public void setFileSizes(ArrayList sizeList) {
    this.fileSizes = sizeList;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCancelled() {
    // AsyncTask calls this after doInBackground returns, in place of onPostExecute; the download
    // loops see cancellation earlier only through cancelDownload setting the same flag.
    cancelled = true;
    super.onCancelled();
    
    LogUtil.debug("****DownloadTask::onCancelled()");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onPostExecute(Object result) {
    // result is null on failure or when no file names were given.
    onDownloadFinished((File) result);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    cancelled = false;
    finished = false;
    // Shows the dialog built in the constructor or in attach; it must not have been cleared by
    // dismissDialog before execute.
    progressDialog.show();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onProgressUpdate(Object... values) {
    updateProgress((Integer[]) values);
  }

  // == 各種イベント

  /**
   * ダウンロード中の進捗更新
   * @param value
   */
  protected void updateProgress(Integer... value) {
    super.onProgressUpdate(value);
    // Updates are dropped while the dialog is hidden or already cleared.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.setProgress(value[0]);
    }
  }
  
  // == 各種設定

  /**
   * ダウンロードを続行する。
   * @param activity
   * @param openAfterDownload
   */
  public boolean attach(Activity activity, boolean openAfterDownload) {
    // Rebinds the running task to a new Activity with a fresh dialog, restoring the message and
    // the kilobyte maximum from the stored fields.
    this.activity = activity;
    this.openAfterDownload = openAfterDownload;

    active = true;
    dismissedByUser = false;

    // The old dialog is dropped without being dismissed.
    progressDialog = null;
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(activity);
    }
    
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new OtherDialogCancelListener(this));
    progressDialog.setOnDismissListener(new OtherDialogDismissListener(this));
    progressDialog.setCanceledOnTouchOutside(false);
    
    progressDialog.setTitle("ダウンロード中");
    progressDialog.setMessage(progressMessage);
    // Also sets sizeKnown, so downloadChunked will not change the maximum afterwards.
    setTotalBytes(totalBytes);

    progressDialog.show();

    return true;
  }

  /**
   * ダイアログに指定されているファイルサイズを取得する。
   * @return
   */
  public long getTotalBytes() {
    return this.totalBytes;
  }
  
  /**
   * @param fileName
   * @param baseDir 検索するフォルダ
   * @return
   */
  public File findExistingFile(String fileName, String baseDir) {
    File file = null;

    // Returns null for an empty name, unmounted storage, a missing baseDir or a file that does not
    // exist.
    if (fileName != null && fileName.length() > 0) {
      String state = Environment.getExternalStorageState();
      boolean matched = Environment.MEDIA_MOUNTED.equals(state)
                      || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

      // ストレージがマウントされていてフォルダがある場合
      if (matched && new File(baseDir).exists()) {
        // フォルダ名を再構築する
        String path = PathUtil.getApplicationPath(fileName);

        // アクセスしてみる
        File item = new File(PathUtil.joinPath(baseDir, path));
        LogUtil.error("getFileSd " + item.getAbsolutePath());
        if (item.exists()) {
          file = item;
        }
      }
    }

    return file;
  }

  /**
   * webからファイルを取得してテキストに変換する。
   * @param url
   * @return
   */
  public String fetchText(String url) {
    // Redirects are off and timeouts are 10 s; any non-200 status or error gives null, and a 200
    // body is decoded as UTF-8.
    String dataResponseString = null;
    DefaultHttpClient client = null;
    
    try {
      HttpGet request = new HttpGet(new URI(url));

      client = new DefaultHttpClient();
      client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
      HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
      HttpConnectionParams.setSoTimeout( client.getParams(), 10000);
      
      // リクエスト
      HttpResponse response = client.execute(request);

      // ステータスコードの取得
      if (response.getStatusLine().getStatusCode() != 200) {
        throw new Exception("");
      }

      // ステータスコード
      int status = response.getStatusLine().getStatusCode();

      if (status == 404) {
        lastStatusCode = status;
        LogUtil.error("FILE NOT FOUND!! " + url);
      }
      else
        // HTTP_OK(200) と HTTP_PARTIAL_CONTENT(206) 以外はエラー
        if (status !=200 && status != 206) {
          LogUtil.error("HTTP ERROR!! " + url);

          lastStatusCode = status;
        }
        else {
          if (response.getEntity() != null) {
            dataResponseString = EntityUtils.toString(response.getEntity(), "UTF-8");
          }
        }
    }

    catch (Exception e) {
      // Every failure lands here, is logged, and the method returns null.
      LogUtil.debug("DownLoadTask getFileSize error\n" + e.toString());
    }
    finally {
      if (client != null) {
        client.getConnectionManager().shutdown();
      }
    }
    return dataResponseString;
  }

  /**
   * ダウンロード進捗をダイアログに反映する。
   */
  public void setProgress(long value) {
    if (progressDialog != null) {
      // Bytes become kilobytes to match the maximum: 1,536,000 bytes shows as 1500.
      int kb = (int) (value / 1024);

      progressDialog.setProgress(kb);
    }
  }

  public boolean showErrorToast = false;
  
  public void setShowErrorToast(boolean value) {
    showErrorToast = value;
  }

  /**
   * Content-Length ヘッダの取得のため、HEAD リクエストを出す。
   * 
   */
  public String fetchContentLength(String url) {
    // URI をビルドする。
    URI uri = null;
    // Content-Length 用のヘッダを取得する。
    String header = null;
    
    // Sends HEAD and returns the Content-Length value as text, or null when the URL is invalid,
    // the header is missing or the request fails.
    try {
      uri = new URI(url);
    } catch (URISyntaxException e2) {
      e2.printStackTrace();
      return null;
    }

    HttpClient httpClient = new DefaultHttpClient();
    HttpHead head = new HttpHead(uri);
    
    // リダイレクトを禁止する
    httpClient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);

    // Only a connection timeout is set here; no socket timeout is set.
    httpClient.getParams().setParameter("http.connection.timeout", new Integer(
        30000));
    try {
      HttpResponse res = httpClient.execute(head);
      // ダウンロード対象のファイルのサイズを取得
      if (res.getFirstHeader("Content-Length") != null) {
        header = res.getFirstHeader("Content-Length").getValue();
      }
    }
    catch (ClientProtocolException e1) {
      e1.printStackTrace();
    }
    catch (IOException e1) {
      e1.printStackTrace();
    }
    finally {
      httpClient.getConnectionManager().shutdown();
    }

    return header;
  }

  /**
   * 現在処理しているファイルの途中読み込み位置を設定する。
   * @param length
   */
  public synchronized void setCurrentOffset(long length) {
    // Written from the background thread and reset from downloadAll between files.
    currentOffset = length;
  }

  /** クエリーでリスト取得フラグを設定する。 */
  public void enableListMode(boolean enable) {
    this.listMode = enable;
  }
  
  /**
   * 全体が一括ダウンロードされている場合 true
   */
  public boolean isAllDownloaded() {
    return this.allDownloaded;
  }

  /**
   * ダウンロードをキャンセルする。
   */
  public void cancelDownload() {
    // 解凍タスクも止める
    if (openTask != null) {
      // Also stops any UnzipTask started by onDownloadFinished.
      openTask.cancel();
    }
    
    openTask = null;
    
    // ダイアログ削除
    dismissDialog();
    
    // 各種フラグ
    cancelled = true;
  }

  /**
   * Called from the download loops as bytes arrive; downloadAll also adjusts the field directly
   * when skipping and resuming files.
   */
  public synchronized void setDownloadedBytes(long value) {
    downloadedBytes = value;
  }

  @Override
  protected Object doInBackground(Object... params) {
    // Every parameter must be an ArrayList. The array is copied into an ArrayList[], so a raw
    // execute(list) works as well as execute(new ArrayList[] {list}).
    return downloadAll(java.util.Arrays.copyOf(params, params.length, ArrayList[].class));
  }
  
  /**
   * Clearing the reference makes later progress calls do nothing until attach builds a new dialog.
   */
  public void dismissDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = null;
  }
  
  /**
   * 現在のサーバーアクセス時の UserAgent を取得する。
   * @return
   */
  public String getUserAgent() {
    // Built from the package name and versionCode followed by the OS release, SDK level, locale,
    // maker and model in parentheses.
    String userAgent = null;
    PackageInfo pInfo = null;
    
    try {
      //パッケージ情報(APKファイルの詳細)のインスタンス化
      pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      //エラー発生時
      LogUtil.error("GetUserAgent() error");
      e.printStackTrace();
      
      // If the package cannot be found, the User-Agent is empty.
      return "";
    }
    
    //(例)sample.sample.sample/1
    String package_version = pInfo.packageName + "/" + pInfo.versionCode;
    
    //(例)Android 2.3.3; SDK-10; ja_JP; GT-I9100 Build/GINGERBREAD(文字列はAPI、端末依存)
    String system_build_info = "Android " + Build.VERSION.RELEASE + "; SDK-" + Build.VERSION.SDK_INT + "; " + Locale.getDefault() + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    
    //User-Agentの連結
    userAgent = package_version + " (" + system_build_info + ")";
    
    return userAgent;    
  }
}
