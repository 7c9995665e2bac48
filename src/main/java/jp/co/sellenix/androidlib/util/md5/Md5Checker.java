/*
 * Checks a list of files against expected MD5 strings on a background loop thread, handing each
 * file in turn to one Md5Thread and polling it while publishing byte progress. Callers add entries
 * with addFile2 before starting, because additions are refused while the thread runs. work() then
 * sums the file sizes, hashes each file, sets FileEntry.ok and deletes files whose hash differs;
 * results are read through isFileOk, isAllOk and getProgress. A marker file,
 * check_game_data_abend.dat in the files directory, is created or deleted at start depending on
 * removeAbendMarker, and is deleted at the end only when every entry passed. totalSize and
 * elapsedSize are volatile because the worker writes them while other threads call getProgress.
 */
package jp.co.sellenix.androidlib.util.md5;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.thread.LoopThread;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * MD5チェッカー。MD5チェック処理用のスレッドを立てるので非同期処理可能。
 *
 *  MD5のチェックをする。
 * <br>- 複数のファイルをチェック可能。
 * <br>- 内部MD5スレッドを使用するのでUIスレッドでこのクラスのスレッドを処理できる。
 * <br>
 * <br>全ファイルの合計サイズにおける進捗を取得可能（MAX100%）
 * <br>
 * <br>MD5チェックで異常が発生すると自動的に該当ファイルを削除。
 * <br>
 * <br>ゲームデータ破損チェックのために【ABENDファイル】を生成・削除する。
 * <br>
 */
public class Md5Checker extends LoopThread{

    /** アプリケーションのコンテキスト　*/
    private Context appContext = null;
    /** true:開始時にAbendファイルを削除 false:開始時にAbendファイルを生成　*/
    private boolean removeAbendMarker = false;


    /** ファイル毎のMD5値　*/
    private List files				= null;
    /** 全ファイルの合計サイズ　*/
    private volatile long totalSize	= 0;
    /** 処理済みサイズ*/
    private volatile long elapsedSize = 0;


    /** 初期化処理 */
    public Md5Checker() {
        // A null context makes the marker file live under EngineCore.localFilePath instead of the
        // context's files directory.
        this(null);
    }

    /** 初期化処理
     *  @param context アプリケーションのコンテキスト */
    public Md5Checker(Context context) {
        // Defaults removeAbendMarker to true, so the marker is deleted rather than created when a
        // check starts.
        this(context, true);
    }


    /** 初期化処理
     *  @param context	ゲームデータ破損チェック用にABENDファイル保存場所にこのクラスのコンテキストを使う。
     *  @param removeAbendMarker trueだとチェック開始時にAbendファイルを削除、falseだと生成する。 */
    public Md5Checker(Context context, boolean removeAbendMarker) {
        super("Check MD5 thread");
        appContext = context;
        this.removeAbendMarker = removeAbendMarker;
        // Wrapped in a synchronized list so adds and reads from the caller's thread and the worker
        // thread go through one lock; 16 is only an initial capacity.
        files = Collections.synchronizedList(new ArrayList(16));
    }


    /**
     * Abendファイルが存在するか確認する。
     * @return true = ファイル破損の可能性がある、false = 破損の可能性ナシ
     */
    public static final boolean isAbend() {
        return isAbend(null);
    }


    /**
     * Abendファイルが存在するか確認する。
     * @param context	ゲームデータ破損チェック用にABENDファイル保存場所にこのクラスのコンテキストを使う。
     * @return true = ファイル破損の可能性がある、false = 破損の可能性ナシ
     */
    public static final boolean isAbend(Context context) {
        // Uses the same directory rule as createAbendFile and deleteAbendFile, so the same context
        // must be passed to find the marker they wrote.
        final String path = PathUtil.joinPath(getFilesDirPath(context), "check_game_data_abend.dat");
        boolean exist = new File(path).exists();

        if (EngineCore.debugMode) {
            if (exist) {
                LogUtil.error("isABEND()==true ファイル破損チェックが完了していなかったかデータが破損してる");
            }
        }

        return exist;
    }


    /**
     * マーカーファイル作成
     * @param context	ゲームデータ破損チェック用にABENDファイル保存場所にこのクラスのコンテキストを使う。
     */
    private static final void createAbendFile(Context context) {
        FileOutputStream fos = null;
        try {
            // Only the file's existence matters to isAbend, so a single zero byte is written; any
            // I/O failure is swallowed and leaves no marker.
            fos = new FileOutputStream(new File(getFilesDirPath(context), "check_game_data_abend.dat"));
            fos.write(0);
            fos.flush();
            fos.close();
            // Clearing fos after a successful close keeps the finally block from closing it a
            // second time; that block only closes when a write or flush threw.
            fos = null;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            try {

                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) { }
        }
    }


    /**
     * 不正終了マーカーファイル削除
     * @param context	ゲームデータ破損チェック用にABENDファイル保存場所にこのクラスのコンテキストを使う。
     */
    private static final void deleteAbendFile(Context context) {
        File markerFile = new File(getFilesDirPath(context), "check_game_data_abend.dat");
        // The result of delete() is ignored, so a failed delete leaves isAbend returning true.
        if (markerFile.exists()) {
            markerFile.delete();
        }
    }


    /**
     * files ディレクトリのパスを取得
     * @param context	ゲームデータ破損チェック用にABENDファイル保存場所にこのクラスのコンテキストを使う。
     * @return	ディレクトリパス
     */
    private static final String getFilesDirPath(Context context) {
        String result = "";
        if (context == null) {
            result = EngineCore.localFilePath;
        } else if ( context != null ) {

            try {
                // On IOException the result stays an empty string, which callers then join with
                // the marker file name.
                result = context.getFilesDir().getCanonicalPath();
            } catch (IOException ex) {
                result = "";

                if (EngineCore.debugMode) {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * ファイル情報取得
     * @param index ファイルリストのインデックス
     * @return FileEntry
     */
    public FileEntry getFile(int index) {
        // Returns null for an out-of-range index instead of throwing.
        return ((index >= 0) && (index < getFileCount()))? (FileEntry)files.get(index) : null;
    }


    /**
     * MD5チェックするファイル情報追加
     * <br>
     * <br>※スレッドが起動中の場合は追加できない。
     * @param path MD5チェックするファイルPATH
     * @param md5 カタログデータにあるファイルのMD5値
     * @return true:ファイル情報追加 false:エラーでファイル情報追加されていない
     */
    public boolean addFile2(String path, String md5) {
        boolean ret = false;

        // A null path or md5 is rejected with false and no log; md5 is therefore non-null when
        // compared later.
        if ( path != null && md5 != null ) {
            // ThreadCheckMD5::addFile() スレッドが起動中に、ファイルの情報を追加できません
            if (isRunning()) {
                LogUtil.error("ThreadCheckMD5::addFile() スレッドが起動中に、ファイルの情報を追加できません");
            }
            else {
                files.add(new FileEntry(this, path, md5));
                ret = true;
            }
        }

        return ret;
    }


    /**
     * スレッド処理内容
     */
    @Override
    protected void work() {
        // Only drives a log message; missing files still go through the hashing loop below.
        boolean fileNoExitFlg = true;	// ファイルが存在するかどうか true:存在する false:存在しない

        long startTimeNanoTime = System.nanoTime();

        // フラグがONならAbendファイル削除、OFFならAbendファイル生成
        if (removeAbendMarker) {
            // 不正終了マーカーファイル削除
            deleteAbendFile(appContext);

        }
        else {
            // 不正終了マーカーファイル生成
            createAbendFile(appContext);
        }

        // Reset so progress from an earlier run does not carry into this one.
        totalSize	= 0;
        elapsedSize = 0;

        //
        // ファイルの合計サイズを算出
        //
        int fileCount = files.size();
        // readSize holds the bytes of finished files, and the current file's bytes are added on
        // top for elapsedSize.
        long readSize = 0;		// 処理したサイズの合計

        for ( int i = 0; i < fileCount; i++ )
        {
            FileEntry info = (FileEntry)files.get(i);

            // 正常、異常フラグクリア
            info.ok = false;

            File inputFile = new File(info.path);

            // ファイルが存在するかチェック
            if ( !inputFile.exists() )
            {
                // [ThradCheckMD5::execute() ファイルが存在しません[" + path + "]]
                LogUtil.error("ThradCheckMD5::execute() ファイルが存在しません[" + info.path + "]");
                // A missing file adds nothing to totalSize.
                fileNoExitFlg = false;
            }
            else {
                // ファイルサイズ取得
                totalSize += inputFile.length();
            }
        }


        // ファイルが存在しない時の処理
        // [存在しないファイルが指定された可能性があります]
        if ( fileNoExitFlg == false ) {
            LogUtil.error("存在しないファイルが指定された可能性があります");
        }


        //
        // MD5チェック処理
        //
        if (isWorking()) {
            // One hashing thread is reused, with setTarget and start called again for each file.
            Md5Thread calcThread = null;


            try {
                //
                // スレッド生成
                //
                calcThread = new Md5Thread();

                //
                // ファイル毎にMD5チェック
                //
                {
                    int maxCount = files.size();

                    // Stops early once isWorking() turns false; unvisited entries keep ok ==
                    // false.
                    for ( int i = 0; (i < maxCount) && isWorking(); i++ ) {
                        FileEntry info = (FileEntry)files.get(i);

                        calcThread.setTarget(info.path);

                        calcThread.start();

                        // Busy-waits with yield and refreshes progress on each spin; for example,
                        // 3000 bytes of finished files plus 500 bytes read of the current one
                        // gives elapsedSize 3500.
                        while (isWorking() && calcThread.isRunning()) {
                            Thread.yield();

                            elapsedSize = readSize + calcThread.getProcessedBytes();
                        }

                        // Still running here means the wait ended because this checker stopped
                        // working, so the hasher is cancelled and the remaining files are skipped.
                        if (calcThread.isRunning()) {
                            // 中断
                            LogUtil.debug("ThradCheckMD5::execute() : 中断");
                            LogUtil.debug("thrMD5.stopRequest()");

                            calcThread.stop2();

                            LogUtil.debug("thrMD5.stopRequest() OK");

                            break;
                        }

                        String resultRampener = calcThread.getResult();
                        // A null digest is counted as a pass; Md5Thread returns null for a blank
                        // path, and the log treats it as a possibly missing file.
                        if (resultRampener == null)
                        {
                            info.ok = true;		// OK
                            LogUtil.debug("ファイルが存在しなかった可能性がありますが、MD5チェックとしては正常とします[" + info.path + "]");
                        }
                        else
                        {
                            // Compared case-insensitively, so catalogue hashes in either case
                            // match.
                            info.ok = info.md5.toUpperCase().equals(resultRampener.toUpperCase());

                            if (!info.ok) {
                                // ファイルが破損していたので削除します[
                                LogUtil.error("ファイルが破損していたので削除します[" + info.path + "]");

                                // 破損ファイル削除
                                File file = new File(info.path);
                                // Mismatching files are removed; the result of delete() is
                                // ignored.
                                file.delete();
                            }
                        }


                        readSize += calcThread.getProcessedBytes();
                        elapsedSize = readSize;

                        if (EngineCore.debugMode) {
                            LogUtil.debug("ThradCheckMD5::execute() : isOK = " + info.ok + "[" + info.path + "]");
                        }
                    }
                }
            } finally {
                // 正常終了できなかった場合、スレッド中断
                if (calcThread != null && calcThread.isRunning()) {
                    // Runs even if an exception escaped the loop, so the hashing thread is not
                    // left reading a file.
                    calcThread.stop2();
                }

                // メモリの後片づけ
                System.gc();
            }

            // Skipped after an interruption, so the marker stays as set at start and progress is
            // not forced to 100.
            if (isWorking()) {
                //------------------------------------------------------------------------------------------------------------
                //
                // 時間計測
                //
                //------------------------------------------------------------------------------------------------------------

                if (elapsedSize < totalSize) {
                    LogUtil.error("処理終了したはずなのに elapsedSize < totalSize.... おかしい");
                    // Clamped so a file that shrank or was not fully counted still lets progress
                    // reach the end.
                    elapsedSize = totalSize;
                }

                LogUtil.debug("ThreadCheckMD5 : " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNanoTime) + "ms : " + totalSize + "byte");

                //
                // 終了処理
                //
                totalSize = 100;
                // From here both fields hold 100, so getProgress reports 100 and the real byte
                // totals are no longer available.
                elapsedSize = 100;

                //
                // ファイル破損チェックが終わったが、ゲームの起動処理は行わない。
                // ここではABENDファイル削除など。
                //
                if (isAllOk()) {
                    // 全ファイル正常時のみABENDファイル削除
                    deleteAbendFile(appContext);

                    // Reached only after the marker was deleted because every entry passed; the
                    // log re-reads the marker to confirm it is gone.
                    if (EngineCore.debugMode) {
                        LogUtil.error("ファイル破損チェックは正常終了したのでABEND_FILEは消す isABEND() == " + isAbend(appContext));
                    }
                }
                else {
                    if (EngineCore.debugMode) {
                        // The marker stays as set at start: present when removeAbendMarker is
                        // false, absent when it is true, so failures only show through isAbend in
                        // the first case.
                        LogUtil.error("ファイル破損チェックは終わったけど、ファイルに破損があるようなので、ABEND_FILEは消さない isABEND() == " + isAbend(appContext));
                    }
                }
            }
        }
    }



    /**
     * ファイルが正常かどうかを返す
     * @param index インデックス
     * @return true:正常 false:異常
     */
    public boolean isFileOk(int index) {
        boolean ret = false;

        // An out-of-range index yields false and an error log rather than an exception.
        if ( ( index >= 0 ) && ( index < getFileCount() ) ) {
            FileEntry info = (FileEntry)files.get(index);

            ret = info.ok;
        }
        else {
            LogUtil.error("ThreadCheckMD5::isOK() インデックスが範囲外です[" + index + "]");
        }

        return ret;
    }


    /**
     * チェックするファイル数を返す
     * @return チェック対象ファイル数
     */
    public int getFileCount() {
        return files.size();
    }


    /**
     * 全てのファイルが正常かどうかを返す
     * @return true:全て正常 false:どれか1つでも異常
     */
    public boolean isAllOk() {
        // An empty list counts as all OK; the loop stops at the first failing entry.
        boolean ret = true;
        int lines = getFileCount();

        for (int count = 0; count < lines && ret;  count++) {
            ret &= isFileOk(count);
        }

        return ret;
    }


    /**
     * 現在の進捗率を返す
     * @return 終了しているファイルの累計サイズと、現在処理中のファイルの進捗率を盛り込んだ進捗(%)
     */
    public int getProgress() {
        // With no files the result is 100; with files but totalSize 0 (for example, all missing
        // before the run ends) it is 0. Otherwise, 2500 of 10000 bytes gives 25, truncated toward
        // zero, and elapsedSize >= totalSize gives 100.
        int p = 100;
        if (getFileCount() > 0) {
            if (totalSize <= 0) {
                p = 0;
            }
            else if (elapsedSize < totalSize) {
                p = (int) (((float) elapsedSize / (float) totalSize) * 100.0f);
            }
        }
        return p;
    }

}
