/*
 * Brings a local directory in line with a server-published file list on an AsyncTask background
 * thread, resuming partial files and checking MD5 hashes. runDownload first moves an older
 * tab-separated list into SharedPreferences and a JSON state file, loads the local records, asks a
 * DownloadOwner for the remote list, and passes the response to handleServerResponse. That method
 * parses the list for this version code and compares it with the local records to fill
 * fileProgress. It then blocks until stopWaitLoop is called, hands the work list to the fetcher
 * and verifies hashes. The result reaches the DownloadListener on the UI thread as onFinished,
 * onSuccess, onError or onCancelled.
 */
package jp.co.talrovo.VAMarketLib.Downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.talrovo.VAMarketLib.VAMarketException;
import jp.co.talrovo.VAMarketLib.VAMarketUtils;

/**
 * AsyncTask is used raw, so params, progress and result are plain Objects. The task also passes
 * itself to the fetcher as a DownloadProgressListener, which gives the fetcher progress reports
 * and cancellation checks.
 */
public class DownloadTask extends AsyncTask implements DownloadProgressListener {
    /*
     * download フォルダ内の状態ファイル
     */
    private String textListFileName = "___DL.txt";      // ダウンロードリスト（旧形式）
    /**
     * Holds one entry per local file with its version, size, md5, essential and completed flags.
     * saveLocalFiles rewrites it, and loadLocalFiles and isDownloadComplete read it back.
     */
    private String jsonListFileName = "___DL.json";     // ローカルファイル情報
    /*
     * 全バージョン共通のバージョン名
     */
    private String anyVersionTag = "any_version";
    /*
     * 設定
     */
    private int pollInterval = 300;  // 待機中のチェック間隔
    /*
     * 内部変数（初期化）
     */
    private Context context = null;
    private String serverUrl = null;
    private String downloadDir = null;   // アプリ内の保存ディレクトリの絶対パス
    private String remoteBaseDir = null; // アプリ内保存ディレクトリ配下のパス
    private DownloadListener listener = null;
    private String productId = null;
    private String licenseKey = null;
    private String productCode = null;
    /**
     * Picks which data_set entry parseRemoteList uses; entries with any other version_code are
     * ignored.
     */
    private int versionCode = 0;
    /*
     * 内部変数
     */
    private HashMap remoteFiles = null;     // 配信ファイルリスト
    /**
     * Keyed by the path relative to downloadDir, that is remoteBaseDir + "/" + file_name.
     * remoteFiles, by contrast, is keyed by the bare file_name.
     */
    private HashMap localFiles = null;      // ダウンロード済みファイル一覧
    /**
     * Keyed the same way as localFiles. compareFiles fills it, and getTotalBytes and
     * getRemainingBytes sum it.
     */
    private HashMap fileProgress = null;    // 進捗認識用
    private DownloadOwner listFetcher = null;
    private String currentFile = null;
    /**
     * Despite the name, it holds the last kilobyte count published from onProgressUpdate2, not a
     * percentage.
     */
    private int progressPercent = 0;
    /**
     * Grows in startDownload and is reset to 0 at the start of runDownload.
     */
    private int totalKb = 0;
    /**
     * 0 after construction, 1 while running, 4 while waiting for stopWaitLoop, 2 while handing
     * files to the fetcher, 3 while verifying hashes.
     */
    private int state = 0;
    private String errorMessage = null;
    /**
     * Set to true on entering waitWhilePaused. Only resumeWaiting clears it.
     */
    private boolean isWaiting = false;
    /**
     * The wait loop runs while this is true; stopWaitLoop is the only thing that clears it.
     */
    private boolean keepWaiting = false;
    /**
     * Set when compareFiles finds nothing to fetch or the conditional request returns null. It
     * makes finish call onFinished instead of onSuccess.
     */
    private boolean upToDate = false;
    /**
     * Also becomes the essential flag of every record that compareFiles builds from the remote
     * list.
     */
    private boolean essentialOnly = false;

    /**
     * コンストラクタ
     *
     * @param context      アプリケーションコンテキスト
     * @param productId    商品ID
     * @param licenseKey   ライセンスキー
     * @param productCode  アプリコード
     * @param versionCode  バージョンコード
     * @param serverUrl    ダウンロードサーバーURL
     * @param downloadDir  ダウンロード先の絶対ディレクトリパス
     * @param remoteBaseDir リモートファイルのベースディレクトリ
     * @param essentialOnly 必須ファイルのみDL
     * @param listener     ダウンロードリスナー
     */
    public DownloadTask(Context context,
                        String productId,
                        String licenseKey,
                        String productCode,
                        int versionCode,
                        String serverUrl,
                        String downloadDir,
                        String remoteBaseDir,
                        boolean essentialOnly,
                        DownloadListener listener) {

        super();

        // The application context is kept so that a long-running task does not hold on to a
        // shorter-lived Activity context.
        this.context = context.getApplicationContext();

        this.productId = productId;
        this.licenseKey = licenseKey;
        this.productCode = productCode;
        this.versionCode = versionCode;
        this.serverUrl = serverUrl;
        this.downloadDir = downloadDir;
        this.remoteBaseDir = remoteBaseDir;
        this.essentialOnly = essentialOnly;
        this.listener = listener;

        // A null base becomes "", so joins give paths such as "/a.bin" and downloadDir + "//a.bin"
        // instead of containing "null".
        if (this.remoteBaseDir == null) this.remoteBaseDir = "";

        this.state = 0;
        // remoteFiles stays null until parseRemoteList runs, so downloadAndVerify and compareFiles
        // need that call first.
        this.localFiles = new HashMap();
        this.fileProgress = new HashMap();
    }

    // parseRemoteList
    private void parseRemoteList(String responseAll) throws JSONException {
        // A fresh map on each call, so entries from an earlier response do not survive.
        this.remoteFiles = new HashMap();

        JSONObject root = new JSONObject(responseAll);
        // Expects
        // {"data_set":[{"version_code":n,"data":[{in_file_name,file_name,version_code,file_size,md5}...]}]}.
        // Any missing key throws JSONException, which ends the run with the parse error message.
        JSONArray dataSet = root.getJSONArray("data_set");

        for (int i = 0; i < dataSet.length(); i++) {
            JSONObject verObj = dataSet.getJSONObject(i);
            int verCode = verObj.getInt("version_code");
            // If no entry matches, remoteFiles stays empty and compareFiles reports that nothing
            // needs downloading.
            if (verCode == this.versionCode) {
                JSONArray inner = verObj.getJSONArray("data");
                for (int j = 0; j < inner.length(); j++) {
                    JSONObject fileObj = inner.getJSONObject(j);
                    RemoteFileInfo info = new RemoteFileInfo(this);
                    info.inFileName = fileObj.getString("in_file_name");
                    info.fileName = fileObj.getString("file_name");
                    // The per-file version_code is read as a string and compared as a string in
                    // compareFiles.
                    info.versionCode = fileObj.getString("version_code");
                    info.fileSize = fileObj.getLong("file_size");
                    info.md5 = fileObj.getString("md5");
                    // One bad name, such as "../x", rejects the whole list before any file is
                    // touched.
                    if (!isWithinDownloadDir(info.fileName)) {
                        throw new JSONException("invalid file_name: " + info.fileName);
                    }
                    // If a file_name appears twice, the later entry replaces the earlier one.
                    this.remoteFiles.put(info.fileName, info);
                }
            }
        }
    }

    private boolean isWithinDownloadDir(String fileName) {
        try {
            // Both paths are canonicalized so that ".." segments and symlinks resolve before the
            // prefix test. The target also includes remoteBaseDir.
            String base = new File(this.downloadDir + "/").getCanonicalPath();
            String target = new File(this.downloadDir + "/" + this.remoteBaseDir + "/" + fileName).getCanonicalPath();
            // Adding the separator keeps a sibling such as "/data/dl2" from matching the base
            // "/data/dl".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }

    private void startDownload(String token, String key) {
        ArrayList<DownloadInfo> downloadList = new ArrayList();

        log("start_download_core");
        // Adds each file's size in whole kilobytes, truncated, with completed files included. For
        // example, 1500 bytes adds 1 and 800 bytes adds 0.
        Set entryFp = this.fileProgress.entrySet();
        Iterator itFp = entryFp.iterator();
        while (itFp.hasNext()) {
            Entry entry = (Entry) itFp.next();
            FileProgress fp = (FileProgress) entry.getValue();
            this.totalKb += (int) (fp.fileSize / 1024);
        }

        // Builds one DownloadInfo for every fileProgress entry, completed files included.
        entryFp = this.fileProgress.entrySet();
        itFp = entryFp.iterator();
        while (itFp.hasNext()) {
            Entry entry = (Entry) itFp.next();
            FileProgress fp = (FileProgress) entry.getValue();
            DownloadInfo item = new DownloadInfo(this.listFetcher);
            item.url = fp.inFileName;
            item.downloadedBytes = fp.fileSize;
            item.totalBytes = fp.downloadedBytes;
            // fp.localPath already starts with remoteBaseDir, so this is the same full path that
            // compareFiles checked.
            item.filePath = this.downloadDir + "/" + fp.localPath;
            downloadList.add(item);
        }

        // Passes this task as the listener, so the fetcher reports progress through
        // onProgressUpdate2 and checks cancellation through isCancelled2.
        this.listFetcher.downloadFiles(this.context,
                token,
                key,
                this.productId,
                this.licenseKey,
                this.productCode,
                downloadList,
                this);
    }

    private void handleServerResponse(String token, String key, String responseAll) throws IOException, NoSuchAlgorithmException, JSONException {
        log("download_step_2");
        parseRemoteList(responseAll);

        // compareFiles returns false when every remote file is present, at the right version and
        // hash, and completed.
        if (!compareFiles()) {
            this.upToDate = true;
        } else {
            // The background thread blocks here until stopWaitLoop is called or the task is
            // cancelled. Without one of them the run never ends.
            this.state = 4;
            waitWhilePaused();
            // Checking for cancellation before each step means a cancel during the wait skips both
            // the transfer and the verification.
            if (!isCancelled()) {
                this.state = 2;
                startDownload(token, key);
            }
            if (!isCancelled()) {
                this.state = 3;
                // The boolean result is not used here. A hash mismatch shows up through
                // errorMessage, which runDownload turns into a false result.
                downloadAndVerify();
            }
        }
    }

    private void log(String msg) {
        // Every message goes through the error-level logger.
        VAMarketUtils.logError("[VAMarketDownloadTask3]", msg);
    }

    // waitWhilePaused
    private void waitWhilePaused() {
        // isWaiting is not cleared here; only resumeWaiting resets it.
        this.isWaiting = true;
        this.keepWaiting = true;
        // Polls every pollInterval milliseconds (300) until stopWaitLoop clears keepWaiting or the
        // task is cancelled.
        while (this.keepWaiting && !isCancelled()) {
            VAMarketUtils.sleepMillis(this.pollInterval);
        }
    }

    // loadDownloadListFromTxt
    private void loadDownloadListFromTxt() throws IOException, JSONException {
        // Mode 0 is Context.MODE_PRIVATE; the same preference file holds the token, the key and
        // the download list.
        SharedPreferences pref = this.context.getSharedPreferences("VAMarketPref", 0);

        // SharedPreferencesに download エントリが既にあれば何もしない
        String dlValue = pref.getString("download", "");
        // The migration runs only while the "download" entry is empty, so it happens at most once.
        if (!dlValue.equals("")) {
            return;
        }

        // ___DL.txtが存在しなければ何もしない
        String txtPath = this.downloadDir + "/" + this.textListFileName;
        if (!VAMarketUtils.fileExists(txtPath)) {
            return;
        }

        // ___DL.txt を読み込んでSharedPreferencesに保存
        FileInputStream fis = new FileInputStream(txtPath);
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);

        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArr = new JSONArray();
        jsonObj.put("file_list", jsonArr);

        for (; ; ) {
            String line = br.readLine();
            if (line == null) {
                break;
            }
            String[] fields = line.split("\t");
            // Only lines with exactly four tab-separated fields become entries. Field 0 is the
            // name, field 2 the size and field 3 the md5; field 1 is ignored.
            if (fields.length == 1) {
                continue;
            }
            if (fields.length != 4) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("file_name", fields[0]);
            // The any_version tag keeps compareFiles from discarding migrated files over a version
            // mismatch.
            item.put("version_code", this.anyVersionTag);
            item.put("original_size", Integer.parseInt(fields[2]));
            item.put("md5", fields[3]);
            // Marking entries incomplete makes isDownloadComplete false for a migrated list, so
            // the full list is requested.
            item.put("completed", false);
            item.put("essential", true);
            jsonArr.put(item);
        }

        br.close();
        isr.close();
        fis.close();

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("download", jsonObj.toString());
        // commit writes synchronously, so the entry is in place before saveListToPrefs reads it.
        editor.commit();
    }

    // saveListToPrefs
    private void saveListToPrefs() throws IOException {
        SharedPreferences pref = this.context.getSharedPreferences("VAMarketPref", 0);
        // Despite its name, this method copies the preference entry out to the JSON state file.
        String dlValue = pref.getString("download", "");
        if (!dlValue.equals("")) {
            String if2Path = this.downloadDir + "/" + this.jsonListFileName;
            // An existing state file is never overwritten, so the preference copy is used only to
            // seed it.
            if (!VAMarketUtils.fileExists(if2Path)) {
                VAMarketUtils.writeTextFile(if2Path, dlValue);
            }
        }
    }

    // isDownloadComplete
    private boolean isDownloadComplete() throws IOException, JSONException {
        // Returns true only if the file exists and is non-empty and every essential entry is
        // completed. A missing essential flag counts as true and a missing completed flag as
        // false. For example, [{essential:false,completed:false},{completed:true}] gives true, and
        // an empty file_list also gives true.
        boolean retValue = false;
        String path2 = this.downloadDir + "/" + this.jsonListFileName;
        if (VAMarketUtils.fileExists(path2)) {
            String jsonStr = VAMarketUtils.readTextFile(path2);
            if (!jsonStr.equals("")) {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray jsonArr = jsonObj.getJSONArray("file_list");
                retValue = true;
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject item = jsonArr.getJSONObject(i);
                    boolean isEssential = true;
                    if (item.has("essential")) {
                        isEssential = item.getBoolean("essential");
                    }
                    if (isEssential) {
                        boolean completed = false;
                        if (item.has("completed")) {
                            completed = item.getBoolean("completed");
                        }
                        if (!completed) {
                            retValue = false;
                            break;
                        }
                    }
                }
            }
        }
        return retValue;
    }

    /*
     * loadLocalFiles
     */
    private void loadLocalFiles() throws IOException, JSONException {
        // Starts from an empty map, so records from an earlier call are dropped.
        this.localFiles = new HashMap();
        String path2 = this.downloadDir + "/" + this.jsonListFileName;
        try {
            if (VAMarketUtils.fileExists(path2)) {
                String modText = VAMarketUtils.readTextFile(path2);
                if (!modText.equals("")) {
                    JSONObject jsonObj = new JSONObject(modText);
                    JSONArray jsonArr = jsonObj.getJSONArray("file_list");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject item = jsonArr.getJSONObject(i);
                        // The stored file_name already includes the remoteBaseDir prefix.
                        File localFile = new File(this.downloadDir + "/" + item.getString("file_name"));
                        // Entries whose file is gone are left out, so compareFiles treats those
                        // files as new.
                        if (localFile.exists()) {
                            FileInputStream fis = new FileInputStream(localFile);
                            // The size is taken from available() on a freshly opened stream. It
                            // becomes the resume offset for incomplete files.
                            long localSize = fis.available();
                            fis.close();

                            LocalFileRecord record = new LocalFileRecord(this);
                            record.fileName = item.getString("file_name");
                            record.versionCode = item.getString("version_code");
                            record.originalSize = item.getInt("original_size");
                            record.md5 = item.getString("md5");
                            record.localSize = localSize;
                            record.essential = true;
                            record.completed = false;

                            if (item.has("essential")) {
                                record.essential = item.getBoolean("essential");
                            }
                            if (item.has("completed")) {
                                record.completed = item.getBoolean("completed");
                            }
                            this.localFiles.put(record.fileName, record);
                        }
                    }
                }
            }
        } catch (org.json.JSONException e) {
            // A state file that cannot be parsed is deleted so the next run starts from scratch.
            // The exception is still rethrown, so this run fails.
            VAMarketUtils.deleteFile(path2);
            throw e;
        }
    }

    /*
     * compareFiles
     */
    private boolean compareFiles() throws IOException, JSONException {
        boolean needDownload = false;

        // Local records whose fileName is not a key of remoteFiles are marked non-essential, so
        // isDownloadComplete no longer waits on them.
        if (this.essentialOnly) {
            Set entrySetLocal = this.localFiles.entrySet();
            Iterator it = entrySetLocal.iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                LocalFileRecord lf = (LocalFileRecord) entry.getValue();
                if (!this.remoteFiles.containsKey(lf.fileName)) {
                    lf.essential = false;
                }
            }
        }

        Set entrySetRemote = this.remoteFiles.entrySet();
        Iterator it = entrySetRemote.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            RemoteFileInfo rf = (RemoteFileInfo) entry.getValue();

            boolean isNew = false;
            LocalFileRecord lfRec = new LocalFileRecord(this);
            // The record key and the state-file name both carry the base prefix, which matches the
            // keys loadLocalFiles produced.
            String fName = this.remoteBaseDir + "/" + rf.fileName;
            lfRec.fileName = fName;
            lfRec.versionCode = rf.versionCode;
            lfRec.originalSize = rf.fileSize;
            lfRec.localSize = 0;
            lfRec.md5 = rf.md5;
            lfRec.essential = this.essentialOnly;
            lfRec.completed = false;

            String fullPath = this.downloadDir + "/" + fName;
            // The checks run in order: missing on disk; on disk but unrecorded; recorded with a
            // different version (unless any_version); md5 differs. Each of these starts the file
            // over, deleting any existing copy.
            if (!VAMarketUtils.fileExists(fullPath)) {
                isNew = true;
            } else if (!this.localFiles.containsKey(fName)) {
                VAMarketUtils.deleteFile(this.downloadDir + "/" + fName);
                isNew = true;
            } else if (!((LocalFileRecord) this.localFiles.get(fName)).versionCode.equals(this.anyVersionTag)
                    && !((LocalFileRecord) this.localFiles.get(fName)).versionCode.equals(rf.versionCode)) {
                VAMarketUtils.deleteFile(this.downloadDir + "/" + fName);
                isNew = true;
            } else if (!((LocalFileRecord) this.localFiles.get(fName)).md5.equals(rf.md5)) {
                VAMarketUtils.deleteFile(this.downloadDir + "/" + fName);
                isNew = true;
            } else {
                // Version and hash match. An incomplete record resumes from its local size, and a
                // completed one is kept as is. For example, completed=false with localSize 2048
                // gives fp.downloadedBytes 2048 and needDownload true.
                if (!((LocalFileRecord) this.localFiles.get(fName)).completed) {
                    lfRec.localSize = ((LocalFileRecord) this.localFiles.get(fName)).localSize;
                    lfRec.completed = false;
                    isNew = false;
                    // 途中までのファイルは続きをダウンロードする
                    needDownload = true;
                } else {
                    lfRec.localSize = ((LocalFileRecord) this.localFiles.get(fName)).localSize;
                    lfRec.completed = true;
                }
            }

            if (isNew) {
                needDownload = true;
            }

            FileProgress fp = new FileProgress(this);
            fp.inFileName = rf.inFileName;
            fp.localPath = this.remoteBaseDir + "/" + rf.fileName;
            fp.fileSize = rf.fileSize;
            if (isNew) {
                fp.downloadedBytes = 0;
            } else {
                // The resume offset comes from the record loaded from disk, not from lfRec.
                fp.downloadedBytes = ((LocalFileRecord) this.localFiles.get(fName)).localSize;
            }
            this.fileProgress.put(fp.localPath, fp);
            // This replaces the loaded record. Records for files no longer on the remote list stay
            // in the map and are saved again.
            this.localFiles.put(fName, lfRec);
        }

        // The new state is written before any transfer, so an interrupted run resumes from these
        // records.
        saveLocalFiles();
        return needDownload;
    }

    /*
     * saveLocalFiles
     */
    private void saveLocalFiles() throws IOException, JSONException {
        // Rewrites the whole list from localFiles in HashMap iteration order, replacing the file's
        // previous contents.
        JSONObject modObj = new JSONObject();
        JSONArray modArr = new JSONArray();
        modObj.put("file_list", modArr);
        Set entrySetLocal = this.localFiles.entrySet();
        Iterator it = entrySetLocal.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            LocalFileRecord lf = (LocalFileRecord) entry.getValue();
            JSONObject jo = new JSONObject();
            jo.put("file_name", lf.fileName);
            jo.put("version_code", lf.versionCode);
            jo.put("original_size", lf.originalSize);
            jo.put("md5", lf.md5);
            jo.put("essential", lf.essential);
            jo.put("completed", lf.completed);
            modArr.put(jo);
        }
        VAMarketUtils.writeTextFile(this.downloadDir + "/" + this.jsonListFileName, modObj.toString());
    }

    /*
     * downloadAndVerify
     */
    private boolean downloadAndVerify() throws IOException, NoSuchAlgorithmException, JSONException {
        // One digest instance is used for every file checked in this loop.
        MessageDigest md = MessageDigest.getInstance("MD5");
        Set entrySet = this.remoteFiles.entrySet();
        Iterator it = entrySet.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            RemoteFileInfo rf = (RemoteFileInfo) entry.getValue();
            String fName = this.remoteBaseDir + "/" + rf.fileName;
            // compareFiles added a record for every remote entry under this key, so lf is present
            // whenever compareFiles ran first.
            LocalFileRecord lf = (LocalFileRecord) this.localFiles.get(fName);
            // Only incomplete records are hashed; files already marked completed are trusted as
            // recorded.
            if (!lf.completed) {
                String fullPath = this.downloadDir + "/" + lf.fileName;
                byte[] buf = new byte[4096];
                int len = 0;
                InputStream is = new FileInputStream(fullPath);
                for (; ; ) {
                    len = is.read(buf, 0, buf.length);
                    if (len < 0) {
                        break;
                    }
                    md.update(buf, 0, len);
                }
                is.close();
                String currentMd5 = VAMarketUtils.digestToHex(md);
                // On the first mismatch the file is deleted and the loop stops. Files after it
                // stay unchecked and the state is not saved, so completions marked earlier in this
                // loop are not persisted.
                if (!lf.md5.equals(currentMd5)) {
                    this.errorMessage = "ファイルが破損しています！ (" + lf.fileName + ")\n正: " + lf.md5 + "\n現: " + currentMd5;
                    VAMarketUtils.deleteFile(this.downloadDir + "/" + lf.fileName);
                    return false;
                } else {
                    lf.completed = true;
                }
            }
        }
        // Persists the completed flags so that later runs skip these files.
        saveLocalFiles();
        return true;
    }

    protected Boolean runDownload(Void... params) {

        // These resets let finish and the getters reflect only the current run.
        this.progressPercent = 0;
        this.totalKb = 0;
        this.errorMessage = null;
        this.state = 1;

        try {
            SharedPreferences pref = this.context.getSharedPreferences("VAMarketPref", 0);
            // Missing credentials come back as empty strings and are passed on as they are.
            String token = pref.getString("token", "");
            String key = pref.getString("key", "");

            // SharedPreferencesに download リストがなければ変換して保存、
            // あれば .json に書き出す
            loadDownloadListFromTxt();
            saveListToPrefs();

            // When only essential files are wanted and they are all complete, a conditional
            // request is made. A null reply means nothing changed and the task finishes as up to
            // date.
            if (this.essentialOnly && isDownloadComplete()) {
                loadLocalFiles();

                this.listFetcher = new DownloadOwner();
                String responseAll = this.listFetcher.requestFileListIfUpdated(this.context,
                        token,
                        key,
                        this.productId,
                        this.licenseKey,
                        this.productCode,
                        this.serverUrl,
                        null,
                        this);

                if (responseAll != null) {
                    handleServerResponse(token, key, responseAll);
                } else {
                    this.upToDate = true;
                }
            } else {
                loadLocalFiles();

                this.listFetcher = new DownloadOwner();
                // Any other case requests the full list. A null reply here leaves upToDate false,
                // so the run ends with onSuccess.
                String responseAll = this.listFetcher.requestFileList(this.context,
                        token,
                        key,
                        this.productId,
                        this.licenseKey,
                        this.productCode,
                        this.serverUrl,
                        null,
                        this);

                if (responseAll != null) {
                    handleServerResponse(token, key, responseAll);
                }
            }
        } catch (VAMarketException updateEx) {
            // Only these four exception types become messages; runtime exceptions propagate out of
            // the task.
            this.errorMessage = updateEx.toString();
        } catch (NoSuchAlgorithmException e) {
            // A fixed Japanese prefix followed by the exception text.
            this.errorMessage = "\u30A2\u30EB\u30B4\u30EA\u30BA\u30E0\u304C\u898B\u3064\u304B\u308A\u307E\u305B\u3093\u3067\u3057\u305F\u3002" + e.toString();
        } catch (JSONException e) {
            this.errorMessage = "\u60C5\u5831\u306E\u89E3\u6790\u306B\u5931\u6557\u3057\u307E\u3057\u305F\u3002" + e.toString();
        } catch (IOException e) {
            this.errorMessage = e.toString();
        }

        // A run succeeds exactly when no step recorded an error message.
        if (this.errorMessage != null) {
            return false;
        }
        return true;
    }

    /*
     * onPostExecute
     */
    protected void finish(Boolean result) {
        // AsyncTask calls this on the UI thread through onPostExecute.
        if (result) {
            if (this.upToDate) {
                this.listener.onFinished();
            } else {
                this.listener.onSuccess();
            }
        } else {
            this.listener.onError(this.errorMessage);
        }
    }

    /*
     * onProgressUpdate2
     */
    @Override
    public void onProgressUpdate2(String inFileName, long downloadedBytes) {
        // Called from the fetcher on the background thread. publishProgress forwards the value to
        // the UI thread.
        this.currentFile = inFileName;
        // Converts bytes to whole kilobytes, so 5000 bytes is published as 4.
        publishProgress(new Integer[]{(int) (downloadedBytes / 1024)});
    }

    /*
     * onProgressUpdate
     */
    protected void updateProgress(Integer... progress) {
        // Runs on the UI thread and keeps only the first value.
        this.progressPercent = progress[0].intValue();
    }

    @Override
    public boolean isCancelled2() {
        // Lets the fetcher poll AsyncTask cancellation through the listener interface.
        return isCancelled();
    }

    public long getTotalBytes() {
        // Returns 0 before compareFiles has filled fileProgress.
        long tot = 0;
        if (this.fileProgress != null) {
            Set entrySet = this.fileProgress.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                FileProgress fp = (FileProgress) entry.getValue();
                tot += fp.fileSize;
            }
        }
        return tot;
    }

    public long getRemainingBytes() {
        long rem = 0;
        if (this.fileProgress != null) {
            Set entrySet = this.fileProgress.entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                FileProgress fp = (FileProgress) entry.getValue();
                // Uses the offsets recorded by compareFiles. Nothing in this class updates them
                // while the transfer runs.
                rem += fp.fileSize - fp.downloadedBytes;
            }
        }
        return rem;
    }

    public int getState() {
        return this.state;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // AsyncTask is used raw, so the result is cast in the callbacks below. runDownload takes
        // no parameters, so a plain execute() works.
        return runDownload();
    }

    // getProgressPercent
    public int getProgressPercent() {
        return this.progressPercent;
    }

    // getTotalKb
    public int getTotalKb() {
        return this.totalKb;
    }

    // isWaiting()
    public boolean isWaiting() {
        return this.isWaiting;
    }

    // resumeWaiting()
    public void resumeWaiting() {
        // Clears only the flag; the wait loop ends only through stopWaitLoop or cancellation.
        this.isWaiting = false;
    }

    // stopWaitLoop()
    public void stopWaitLoop() {
        // Releases waitWhilePaused so the run continues to the transfer.
        this.keepWaiting = false;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancellation, so finish does not
        // run.
        this.listener.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        // runDownload always returns a Boolean, so this cast holds.
        finish((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        // onProgressUpdate2 always publishes an Integer[], so this cast holds.
        updateProgress((Integer[]) progress);
    }
}
