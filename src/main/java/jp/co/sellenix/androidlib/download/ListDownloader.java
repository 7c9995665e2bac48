/*
 * Coordinates list-file and payload downloads for an Activity. It picks list file names and server
 * URLs from AppResources string resources, hands them to a DownloadTask, and checks the resulting
 * files on storage. startThread builds a DownloadThread that is given this object.
 * startListDownload and startDownload each replace any current downloadTask: the first fetches
 * list files into EngineCore.localFilePath, the second loads listData and queues its payload files
 * under targetDir. The static listFiles is rewritten by initialize, setupListFiles, setServerIndex
 * and reset, and loadFileList reads whatever was put there last.
 */
package jp.co.sellenix.androidlib.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.advsys.ui.SDCardCheckActivity;
import jp.co.sellenix.androidlib.AppResources;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.storage.StorageSpace;
import jp.co.sellenix.androidlib.util.LogUtil;

public class ListDownloader {

	// The downloading task.
	public volatile DownloadTask downloadTask = null;

    /**
     * Worker created by startThread; isDownloading and cancelDownload read it, and reset only
     * drops the reference.
     */
    public DownloadThread checkThread = null;


    // Android event dispatcher
    public Handler handler = new Handler();

    // The filename of the list file.
    public String listFileName = "list";

    // The index of the list file.
    public int listNumber = 0;

    // True if overwriting is allowed.
    public boolean overwrite = false;

    // The directory to put the downloaded files.
    String targetDir = "";

    // The basename of the list files.
    public static String listPrefix = "list";

    // The downloaded files
    public DownloadFileList listData;

    // Set when the downloader is reset.
    static boolean stopped = false;
    /**
     * Cleared by startThread; verifyFiles reports success only while this is false.
     */
    private boolean completed = false;
    /**
     * Cap on speedSamples; getAverageSpeed averages nothing until more than half of this (15
     * samples) is held.
     */
    public final int maxSamples = 30;

    /**
     * Static, so it is shared by every instance; it holds list file names as Strings and is passed
     * straight to DownloadTask.execute and loadAndCheckAll.
     */
    public static ArrayList listFiles = new ArrayList();
    /**
     * Integer bytes-per-second samples, kept in ascending order by addSpeedSample.
     */
    public ArrayList speedSamples = new ArrayList();
    /**
     * Copies stored by setFileNames and read by verifyChecksums.
     */
    public String[] fileNames = null;

    public boolean ready = false;
    public long freeSpace = 0;
    /**
     * Byte count at the previous speed sample; updateSpeed subtracts it from the new count.
     */
    public long lastBytes = 0;

    private Activity activity = null;
    /**
     * Canonical app-private files directory ending in a separator; isListFileReadable and
     * loadFileList read list files from here. It stays empty if the canonical path cannot be
     * resolved.
     */
    private String filesDir = "";

    public long lastSampleTime = 0;

    public ListDownloader(Activity activity){


        this.activity = activity;
        listData = new DownloadFileList();

        try {
            // The canonical path is taken so that logged and joined paths use the resolved
            // directory.
            this.filesDir = activity.getFilesDir().getCanonicalPath();
            // A trailing separator is appended so that plain concatenation, as in the
            // isListFileReadable log message, yields a full path.
            if (this.filesDir.length() > 0 && this.filesDir.charAt(this.filesDir.length()-1) != File.separatorChar)
                this.filesDir += File.separatorChar;
        } catch (IOException e) {
        }

        freeSpace = getFreeStorage();


    }

	/*
	 * Verifies the set of downloaded files
	 * @param array the list of files to verify
	 * @param dir the directory to check
	 * @return true if the storage is mounted and all the files exist and are not directories, else false.
	 */
    public static boolean checkSdFiles(ArrayList array, String dir) {
        // Every early return below yields false; only the final copy of bResult can make the
        // result true.
        boolean result = false;
        boolean bResult = false;

        if (array == null || array.size() <=0) {
            LogUtil.error("FileDownLoad::CheckSd() list"
                    + "ファイルの形式がただしくありません" );
            return result;
        }

        // A read-only mount still counts, because the check only reads files.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            bResult = true;
        }

        if(!bResult){
            return result;
        }

        File dirObj = new File(dir);
        if(!dirObj.exists()) {
            return result;
        }

        bResult = true;
        // The loop does not stop at the first missing file, so each missing name in a plain entry
        // is logged before false is returned.
        for(int i = 0; array.size() > i ; i++) {

            // リストファイル中に "../" を含むファイル名指定が
            // 入っている場合は applicationPath を通したパスにする
            if( ((String) array.get(i)).indexOf("../") < 0 ){
                File fileObj = new File(PathUtil.joinPath(
                        dir, (String) array.get(i)));
                if (fileObj.exists() && !fileObj.isDirectory()) {
                    LogUtil.error("SD内ファイル確認 "
                            + fileObj.getAbsolutePath()
                            + " ok !");
                } else {
                    LogUtil.error("SD内ファイル確認 "
                            + fileObj.getAbsolutePath()
                            + "がありません");
                    bResult = false;
                }
            }else{
                // Entries containing "../" are resolved through getApplicationPath first; a null
                // resolution aborts the whole check with false.
                String applicationPath =  PathUtil.getApplicationPath((String) array.get(i));

                if(applicationPath == null){
                    return result;
                }
                File fileObj = new File(PathUtil.joinPath(dir, applicationPath));
                if (!fileObj.exists() || fileObj.isDirectory()) {
                    bResult = false;
                }
            }
        }
        result = bResult;
        return result;
    }

    // Byte count in megabytes, plus one unless it is zero.
    public static long bytesToMegabytes(long bytes)
    {
        // Adds one to the truncated megabyte quotient, so any non-zero size shows at least 1:
        // 1,500,000 bytes gives 1 + 1 = 2, and exactly 1,048,576 bytes also gives 2.
        return( bytes==0 ? 0 : (bytes==0L ? 0L : (1L+bytes/1048576L)) );
    }

	/*
	 * Gets the label of the size dialog, based on the constants in AppResources.
	 * @param i the index of the list
	 * @return the label formatted appropriately.
	 */
    final String getSizeLabel(int i) {
        // Eleven label resource IDs; index i selects both the label text and the file size from
        // AdvActivity.
        Integer[] sizeLabelsStrings = {
                Integer.valueOf(AppResources.sizeLabel0), Integer.valueOf(AppResources.sizeLabel1),
                Integer.valueOf(AppResources.sizeLabel2), Integer.valueOf(AppResources.sizeLabel3),
                Integer.valueOf(AppResources.sizeLabel4), Integer.valueOf(AppResources.sizeLabel5),
                Integer.valueOf(AppResources.sizeLabel6), Integer.valueOf(AppResources.sizeLabel7),
                Integer.valueOf(AppResources.sizeLabel8), Integer.valueOf(AppResources.sizeLabel9),
                Integer.valueOf(AppResources.sizeLabel10)
        };

        String labelStr = "";
        int length = sizeLabelsStrings.length;

        // An index past the eleven labels yields an empty string.
        if (length > 0 && i < length) {
            labelStr = (String)EngineCore.context.getResources().getText(sizeLabelsStrings[i]);
            labelStr = labelStr.trim();

            long size = AdvActivity.getFileSize(i);

            if(size > 0){
                // The "xxx" placeholder becomes the megabyte count; a size of 0 or less leaves the
                // placeholder in the label.
                labelStr = labelStr.replace("xxx", ""+ bytesToMegabytes(size));
            }
        }

        return labelStr;
    }

    public static long getFreeStorage() {
        long result = 0;
        String path;
        // Uses the configured download path when there is one, otherwise the external storage
        // root.
        path = SDCardCheckActivity.getBasePath(EngineCore.context, "SystemData_DownLoad_FilePath");

        if( path==null || path.length()==0 ) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        result = StorageSpace.getAvailableBytes(path);
        LogUtil.debug("Storage[" + path + "] Free[" + result / 1024 + "KB]");
        // A -1 from StorageSpace is reported as 0 free bytes.
        return (result == -1L) ? 0 : result;
    }

	/*
	 * Starts downloading the payload files.
	 */
    final void startDownload() {


        // Both branches leave a brand-new task, so an earlier task's state is never reused.
        if (downloadTask == null)
            downloadTask = new DownloadTask( activity, false);
        else {
            downloadTask = null;
            System.gc();
            downloadTask = new DownloadTask( activity, false);
        }

        // listData must be filled from listFiles before its sizes, queue and name list are read in
        // the following lines.
        loadFileList();
        // Seeds the speed baseline from listData.usedSize so the first updateSpeed sample measures
        // from that count.
        lastBytes = listData.usedSize;
        downloadTask.setQueue(listData.toPicker());
        downloadTask.configure(listNumber, listFileName, 1, true, overwrite);
        downloadTask.setTotalBytes(listData.totalSize.longValue());
        downloadTask.setBaseDir(getTargetDir());
        downloadTask.setFileSizes(listData.getFileSizes());
        // The payload names are passed as the single ArrayList argument of the task.
        downloadTask.execute(new ArrayList[]{ listData.getFileNameList() });

    }

	/*
	 * Starts downloading the list files.
	 */
    final void startListDownload() {
        if (downloadTask != null) {
            downloadTask = null;
            System.gc();
        }

        downloadTask = new DownloadTask( this.activity, false);
        if (downloadTask != null) {
            downloadTask.showListProgress((ProgressDialog)null);
            downloadTask.setDownloadMode(0);
            // List files are saved to the list directory, not to targetDir where payload files go.
            downloadTask.setBaseDir(getListDir());
            downloadTask.enableListMode(true);

            WeightedPicker servers = setupServerUrls();
            // Every server gets weight 1, so the picker has no preference among them.
            servers.setAllWeights(1);

            // Rebuilds the static listFiles before it is handed to execute.
            setupListFiles();

            // In list mode the queue holds server URLs, whereas startDownload queues file entries.
            downloadTask.setQueue(servers);

            downloadTask.execute(new ArrayList[] { listFiles });
        }
    }

	/*
	 * Checks whether all the payload files exist.
	 * @return true if they all exist, else false.
	 */
    final boolean checkFilesExist() {
        boolean result = false;
        // When no files are configured, only the presence of listFileName is checked.
        int count = AdvActivity.getFileCount();

        if (count != 0) {
            for (int i = 0; i < count; i++) {
                String fileName = AdvActivity.getFileName(i);
                if (fileName != null && fileName.length() > 0) {
                    File fileObj = new File(EngineCore.localFilePath, fileName);
                    if (!fileObj.exists() || fileObj.isDirectory()) {
                        // ファイルが存在しない場合、*.orgとみなし拡張子を変更して
                        // 存在確認を行う
                        String newFileName = fileName.replace(".org", ".txt");
                        fileObj = new File(EngineCore.localFilePath, newFileName);
                        if (!fileObj.exists() || fileObj.isDirectory()) {
                            // The first file missing under both names makes the method return
                            // false.
                            return result;
                        }
                    }
                }
            }
        } else if (!new File(EngineCore.localFilePath, listFileName).exists()) {
            return result;
        }

        result = true;
        return result;
    }

	/*
	 * Sets up the list of files to be downloaded from the generated constants
	 * in AppResources.
	 */
    private boolean setupListFiles() {
        // The shared list is emptied so only names found missing in this pass remain.
        if(listFiles != null && listFiles.size() > 0){
            listFiles.removeAll(listFiles);
        }

        Integer[] listFileIds = {
                Integer.valueOf(AppResources.listFile0), Integer.valueOf(AppResources.listFile1),
                Integer.valueOf(AppResources.listFile2), Integer.valueOf(AppResources.listFile3),
                Integer.valueOf(AppResources.listFile4), Integer.valueOf(AppResources.listFile5),
                Integer.valueOf(AppResources.listFile6), Integer.valueOf(AppResources.listFile7),
                Integer.valueOf(AppResources.listFile8), Integer.valueOf(AppResources.listFile9)
        };

        for (int i=0; i < listFileIds.length; i++) {
            String thisListFile = (String)EngineCore.context.getResources().getText(listFileIds[i]);
            thisListFile = thisListFile.trim();

            if(thisListFile != null && thisListFile.length() >0){

                File fileObj = new File(EngineCore.localFilePath, thisListFile);

                // Only list files absent locally under both the ".org" and ".txt" names are
                // queued; ones already present are skipped.
                if (!fileObj.exists() || fileObj.isDirectory()) {
                    // ファイルが存在しない場合、*.orgとみなし拡張子を変更して
                    // 存在確認を行う
                    String newFileName = thisListFile.replace(".org", ".txt");
                    fileObj = new File(EngineCore.localFilePath, newFileName);

                    if (!fileObj.exists() || fileObj.isDirectory()) {
                        listFiles.add(thisListFile);
                        LogUtil.debug("ListFileDownloadRequest :: mListFile[" + i
                                + "] =" + thisListFile);
                    }
                }
            }
        }

        // If nothing is missing, listFileName is queued so the list download always has at least
        // one name.
        if(listFiles.size() <= 0){
            listFiles.add(listFileName);
        }

        return true;

    }

	/*
	 * Sets up the list of servers to download from based on the generated constants
	 * in AppResources.
	 * @return the picker holding the server URLs.
	 */
    private WeightedPicker setupServerUrls() {
        Integer[] serverUrlIds = { Integer.valueOf(AppResources.serverUrl0),
                                    Integer.valueOf(AppResources.serverUrl1),
                                    Integer.valueOf(AppResources.serverUrl2),
                                    Integer.valueOf(AppResources.serverUrl3),
                                    Integer.valueOf(AppResources.serverUrl4),
                                    Integer.valueOf(AppResources.serverUrl5),
                                    Integer.valueOf(AppResources.serverUrl6),
                                    Integer.valueOf(AppResources.serverUrl7),
                                    Integer.valueOf(AppResources.serverUrl8),
                                    Integer.valueOf(AppResources.serverUrl9),
                                    Integer.valueOf(AppResources.serverUrl10)
                                    };

        int urlLength = serverUrlIds.length;
        if(urlLength > 0){
            WeightedPicker servers = new WeightedPicker();

            for (int i=0; i < serverUrlIds.length; i++) {
                String url =  (String)EngineCore.context.getResources().getText(serverUrlIds[i]);
                url = url.trim();
                if(url != null && url.length() >0){
                    // URLs that go through list.php are kept whole.
                    if(url.indexOf("list.php") >= 0){
                        LogUtil.debug("SetDownloadSever :: PHP");
                    }else {
                        // Cut the URL off where the first list file name begins
                        int indexPath = url.indexOf(AdvActivity.getFileName(0));
                        // A URL containing the first configured file name is cut just before it,
                        // leaving the base that the file name is appended to.
                        if(indexPath >= 0){
                            url = url.substring(0,indexPath);
                        }
                    }

                    if(url != null && url.length() >0){
                        LogUtil.debug("SetDownloadSever :: URL [" + i + "] =" + url);
                        // Blank resources are skipped, so the picker holds only the non-empty URLs
                        // in resource order.
                        servers.add(url);
                    }
                }
            }
            return servers;
        }

        return null;
    }

	/*
	 * Gets the labels for the download size dialog.
	 * @return the phrases with inserted digits.
	 */
    final CharSequence[] getSizeLabels() {
        Integer[] sizeLabelsStrings = {
                Integer.valueOf(AppResources.sizeLabel0),
                Integer.valueOf(AppResources.sizeLabel1),
                Integer.valueOf(AppResources.sizeLabel2),
                Integer.valueOf(AppResources.sizeLabel3),
                Integer.valueOf(AppResources.sizeLabel4),
                Integer.valueOf(AppResources.sizeLabel5),
                Integer.valueOf(AppResources.sizeLabel6),
                Integer.valueOf(AppResources.sizeLabel7),
                Integer.valueOf(AppResources.sizeLabel8),
                Integer.valueOf(AppResources.sizeLabel9),
                Integer.valueOf(AppResources.sizeLabel10)
        };

        int labelLength = sizeLabelsStrings.length;
        if(labelLength > 0){

            // One entry per configured file; entries with a blank label stay empty strings.
            CharSequence [] sizes = new CharSequence[AdvActivity.getFileCount()];

            for (int i = 0; i < sizes.length; i++)
            {
                sizes[i] = "";

                String labelStr = (String)EngineCore.context.getResources().getText(sizeLabelsStrings[i]);
                labelStr = labelStr.trim();

                if(labelStr != null && labelStr.length() >0){
                    // Uses the downloaded size, while getSizeLabel uses the full file size.
                    long size = AdvActivity.getDownloadedSize(i);

                    if(size > 0){
                        labelStr = labelStr.replace("xxx", ""+ bytesToMegabytes(size));
                    }

                    sizes[i] = labelStr;
                }
            }

            return sizes;
        }

        return null;
    }

    public void reset(){
        freeSpace = getFreeStorage();
        overwrite = false;
        // Static flag, so it affects every instance.
        stopped = true;

        if(listFiles != null)
        {
            listFiles.removeAll(listFiles);
        }

        if(speedSamples != null)
        {
            speedSamples.removeAll(speedSamples);
        }

        if(listData != null)
        {
            listData.reset();
        }

        if(downloadTask != null)
        {
            // Dropping the references does not stop the task or the thread; cancelDownload is what
            // signals them.
            downloadTask = null;
        }

        if(checkThread != null)
        {
            checkThread = null;
        }

        System.gc();
    }

    public void addSpeedSample(int nSpeed){
        if(speedSamples != null){
            // Once full, the last element is removed before the new one is added. Because the list
            // is kept sorted, that is the largest sample: with 30 samples topped by 900, adding
            // 100 drops 900.
            if(speedSamples.size() < maxSamples){
                speedSamples.add(Integer.valueOf(nSpeed));
            }else{
                speedSamples.remove(speedSamples.size()-1);
                speedSamples.add(Integer.valueOf(nSpeed));
            }

            Collections.sort(speedSamples);
        }
    }

    public void updateSpeed(long bytesDownloaded) {
        long curTime = SystemClock.elapsedRealtime();
        long duration = curTime - lastSampleTime;
        // Samples at most once every 2000 ms; calls in between only return.
        if (duration > 2000) {
            lastSampleTime = curTime;
            long bytes = bytesDownloaded - lastBytes;
            if (bytes > 0) {
                // Converts to bytes per second: 600,000 new bytes over 3000 ms gives 200,000. A
                // zero or negative difference is recorded unchanged.
                bytes = (bytes * 1000) / duration;
            }
            lastBytes = bytesDownloaded;

            addSpeedSample((int)bytes);
        }
    }

    public void initialize(String fileName, String dir, int number){
        // reset empties listFiles first, so the name added below is the only entry.
        reset();

        targetDir = dir;

        if(fileName != null && fileName.length() >0){
            listFileName = fileName;
        }else{
            // Without a name, one is built from the prefix and number, e.g. number 3 gives
            // "list3.txt".
            listFileName = listPrefix + number + ".txt";
        }

        listFiles.add(listFileName);
        listNumber = number;
    }

    public void setCompleted(boolean completed){
        this.completed = completed;
    }

    public void setFileNames(String[] fileNames){
        // A null argument leaves the previously stored names in place.
        if(null != fileNames){
            int length = fileNames.length;
            this.fileNames = new String[length];
            for(int i=0; i<length; i++) {
                this.fileNames[i] = new String(fileNames[i]);
            }
        }
    }

    public boolean isListFileReadable(String fileName){

        boolean result = true;
        InputStream inStream = null;

        try
        {
            // Opening the file is the whole test; the stream is closed at once in the finally
            // block.
            inStream = new FileInputStream(PathUtil.joinPath(filesDir, fileName));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            result = false;
            LogUtil.info("FileDownLoad::CheckListFile() " +
                    this.filesDir + fileName +
                    "が存在しませんリストファイルダウンロードへ移行します");
            result = false;

        } finally {
            try {
                if (null != inStream) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public String getTargetDir(){
        return targetDir;
    }

    public void setServerIndex(int index){
        // One index selects both the server and its list file. An index that names no list file
        // keeps the selected one, which the menu's data check reads.
        String indexList = AdvActivity.getFileName(index);
        if(indexList != null && indexList.length() != 0){
            AdvActivity.setSelectedIndex(index);
        }

        // The list is emptied so exactly one name is left after this method.
        if(listFiles != null && listFiles.size() > 0){
            listFiles.removeAll(listFiles);
        }

        // The selected file name, whether updated just above or kept from before, becomes the only
        // list file; listFileName is the fallback.
        String listStr = AdvActivity.getSelectedFileName();
        if(listStr != null && listStr.length() != 0){
            listFiles.add(listStr);
        }
        else
        {
            listFiles.add(listFileName);
        }
    }

    public void startThread(boolean allowOverwrite){
        // Does nothing while a download runs or the previous check thread is still alive.
        if(!isDownloading() && (checkThread == null || !checkThread.isAlive())) {
            overwrite = allowOverwrite;
            setCompleted(false);

            if(overwrite){
                // Overwriting first deletes the files named by the current list and the list file
                // itself, before the thread starts.
                deleteDownloadedFiles();
            }

            checkThread = new DownloadThread(this, activity);
            if(!checkThread.isAlive()){
                checkThread.start();
            }
        }
    }

    public String getListDir(){
            return EngineCore.localFilePath;
    }

    public boolean isCompleted(){
        return completed;
    }

    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancelDownload();
        }

        if (checkThread != null) {
            // Sets the flag the thread reads to end its work, then closes its dialog if it is
            // showing.
            checkThread.DoEndFlg = true;

            if (checkThread.dialog.isShowing()) {
                checkThread.dialog.dismiss();
            }
        }
        Toast.makeText(activity, "ダウンロードが中止されました。", Toast.LENGTH_LONG).show();

        // Finishes the activity, so the caller leaves the screen after cancelling.
        activity.finish();
    }

    public boolean hasDownloadedData(){

        // True when the loaded list reports a non-zero total size.
        return (listData.totalSize > 0);
    }

    public boolean verifyFiles(){

        boolean result = false;

        if(targetDir != null && targetDir.length() != 0){

            String listFileName2 = null;
            // The list file is tried under its own name here and under its ".txt" form below, with
            // the same handling.
            if(isListFileReadable(listFileName)){
                loadFileList();
                if(checkSdFiles(listData.getFileNameList(), targetDir)){
                    // Succeeds only when every listed file exists and the download is not already
                    // marked completed.
                    if(!isCompleted()){
                        return true;
                    }
                }else{
                    // When files are missing and the list reports no size, the list file is
                    // deleted so the next pass starts with a list download.
                    if (!hasDownloadedData()) {
                        // Only wipe out the list file if we got no files.
                        // リストファイルを一度削除してリストダウンロードから始める
                        activity.deleteFile(listFileName);
                        LogUtil.info("list.txt の形式が正しくありません " + listFileName + "を削除します" );
                    }

                }
            }

            listFileName2 = listFileName.replace(".org", ".txt");
            LogUtil.info("ファイル確認  " + listFileName2);
            if(isListFileReadable(listFileName2)){
                loadFileList();
                if(checkSdFiles(listData.getFileNameList(), getTargetDir())){
                    if(!isCompleted()){
                        return true;
                    }
                }else{
                    if (!hasDownloadedData()) {
                        // Only wipe out the list file if we got no files.
                        // リストファイルを一度削除してリストダウンロードから始める
                        activity.deleteFile(listFileName2);
                        LogUtil.info("list.txt の形式が正しくありません " + listFileName + "を削除します" );
                    }
                }
            }
        }else{
            LogUtil.info("保存先ディレクトリが選択されていません");
        }

        // Reached only when neither list name led to a successful check, or no target directory is
        // set.
        return result;

    }

    public boolean isDownloading(){
      return (null != checkThread )? checkThread.isRunning() : false;
    }

    public long getAverageSpeed() {
        int start = 0;
        int end = 0;
        long speedAverage = 0;

        // Works on a sorted copy, so samples added meanwhile do not change the list being
        // averaged.
        ArrayList tempSpeedSamples = (ArrayList) speedSamples.clone();
        Collections.sort(tempSpeedSamples);

        if(tempSpeedSamples == null || tempSpeedSamples.size() == 0){
            // -1 means no sample has been taken yet.
            return -1;
        }else{
            // Once there are more than half the maximum samples, only the ones around the median are averaged
            if (tempSpeedSamples.size() > (maxSamples / 2)){
                // Averages indices start-7 up to end-1 around the middle. With 16 samples: start
                // 8, end 15, then start 1, giving indices 1 to 14. With 30: start 15, end 22,
                // start 8, giving 8 to 21.
                start = tempSpeedSamples.size() / 2;
                // An odd sample count takes one more so the range stays around the median
                end =   start + 7 + (tempSpeedSamples.size() % 2);
                start = start - 7;
            }else{
                // Too few samples: nothing is averaged
                start = 0;
                end = 0;
            }

            int nDivider = 0;
            for(int i = start; i < end; i++){
                // Zero samples are skipped
                if(((Integer)tempSpeedSamples.get(i)).intValue() != 0){
                    speedAverage += ((Integer)tempSpeedSamples.get(i)).intValue();
                    nDivider++;
                }
            }

            // Too few samples, or only zero samples, give 0 rather than a division by zero.
            if(speedAverage == 0){
                speedAverage = 0;
            }else{
                speedAverage /= nDivider;
            }
        }

        return speedAverage;
    }

    public ArrayList loadFileList(){
        // Parses every list named in the static listFiles from filesDir and checks the entries
        // against targetDir.
        listData.loadAndCheckAll(filesDir, getTargetDir(), ListDownloader.listFiles);
        return listData.getFileNameList();
    }

    public void deleteDownloadedFiles(){
        ArrayList fileNames = loadFileList();
        int totalFiles = fileNames.size();

        String folderPath = getTargetDir();

        for (int i = 0; i < totalFiles; i++) {
            // For each name, the finished file is deleted, or if it is absent, its ".download"
            // partial file.
            String filePath = PathUtil.joinPath(folderPath, fileNames.get(i).toString());
            File file = new File(filePath);
            if(file.exists()){
                // A name that resolves outside the target directory, for example through "..", is
                // left in place.
                if(isInsideDir(folderPath, file)){
                    file.delete();
                }
            }else{
                file = new File(filePath + ".download");
                if(file.exists() && isInsideDir(folderPath, file)){
                    file.delete();
                }
            }
        }

        // The list file is removed from app storage as well, so the next pass must fetch it again.
        activity.deleteFile(listFileName);
    }

    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // A separator is appended so that a sibling such as "/data/dl2" does not match the
            // base "/data/dl".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so nothing is deleted for it.
            return false;
        }
    }

    // Checks the downloaded files against the condition list files.
    boolean checkFileHashes() {
        boolean result = false;

        DownloadFileList listDataTemp = new DownloadFileList();

        // Each saved list name is checked in turn, stopping at the first failure; an empty list
        // returns false and a null list falls back to listFileName.
        ArrayList conditioinFile = AdvActivity.loadSaveFileNames(EngineCore.context);
        if(conditioinFile != null){
            result = false;
            for (int i = 0; i < conditioinFile.size(); i++){
                result = listDataTemp.loadAndCheck(getListDir(), getTargetDir(), (String)conditioinFile.get(i));
                if (result == false) { break; }
            }
        } else {
            result = listDataTemp.loadAndCheck(getListDir(), getTargetDir(), listFileName);
        }
        return result;
    }

    public boolean isAlreadyComplete(){
        boolean isAlreadyComplete = false;
        // The first configured file name is used as the list to check, with listFileName as the
        // fallback.
        String condFileName = AdvActivity.getFileName(0);
        if(condFileName == null || condFileName.length() == 0){
            condFileName = listFileName;
        }
        if (condFileName != null && condFileName.length() != 0){

            DownloadFileList listDataTemp = new DownloadFileList();

            String condExistFileName = condFileName;
            if(condFileName == null){
                condExistFileName = listFileName;
            }

            listDataTemp.loadAndCheckFile(getListDir(), getTargetDir(), condExistFileName);
            // Complete when that single list reports a usedSize of 0.
            isAlreadyComplete = (listDataTemp.usedSize == 0L);
            // The temporary list is cleared as soon as its size has been read.
            listDataTemp.reset();

        }

        return isAlreadyComplete;
    }

    public boolean verifyChecksums() {
        if (this.fileNames != null) {
            // Requires the activity to be an AdvActivity, because the cast happens whenever file
            // names are set.
            AdvActivity activity = (AdvActivity)(this.activity);
            if (activity.archive != null) {
                int fileCount = fileNames.length;
                for (int i = 0; i < fileCount; i++) {
                    int crcValue = activity.archive.getCrc(fileNames[i]);
                    // Returns true as soon as any named file's CRC in the archive equals this
                    // fixed value; otherwise the result is false.
                    if (crcValue == 285217352) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
