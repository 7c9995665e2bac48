/*
 * Static helpers that probe a fixed list of mount points for removable storage using StatFs.
 * createStatFs returns null for a null or missing path, and every caller treats that as
 * unavailable. hasExternalStorage stops at the first candidate that exists. checkExternalPath
 * matches a path against the list after removing "/Android/data/". compareFileSystems decides
 * whether two paths sit on different volumes by comparing block count, block size and free blocks.
 * Both candidate loops start at index 1, so "/mnt/sdcard" is never matched or probed.
 */
package jp.co.sellenix.androidlib.storage;

import android.os.StatFs;

import java.io.File;

import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.util.LogUtil;

public class ExternalStorage 
{
    /** 外部ストレージのパス候補 */
    public static final String[] candidatePaths = {
		"/mnt/sdcard",
        "/mnt/sdcard/external",
        "/mnt/sdcard/external_sd",
        "/mnt/sdcard-ext",
        "/mnt/sdcard/ext_sd",
        "/mnt/sdcard/usbStorage",
        "/mnt/ext_card",
        "/mnt/external_sd",
        "/mnt/extSdCard",
        "/mnt/sdcard2",
        "/mnt/external1",
        "/storage/removable/sdcard1",
        "/storage/external_SD",
        "/storage/extSdCard",
        "/storage/ext_sd",
        "/storage/sdcard0/external_sd",
        "/storage/sdcard1",
        "/sdcard","/sdcard1","/sdcard2",
        "/ext_card",
        "/storage/MicroSD",
        "/removable/MicroSD",
        "/mnt/sdcard/extStorages/SdCard"
    };
    
    /**
     * 外部ストレージのパスを取得します。
     * @return 外部ストレージのパスを取得します。
     */
    public static String getDefaultPath() {
        return DeviceInfo.getExternalStoragePath();
    }
    
    /**
     * 指定したStatFsのインスタンスの情報をロギングします。
     * @param path StatFsを生成したパス情報
     * @param fs ロギングしたいStatFsのインスタンス
     */
	public static void logStatFs(String path, StatFs fs) 
	{
		if (fs == null) 
		{
			return;
		}
		// The int getters are widened to long here, so the byte products below are computed in
		// long.
		final long blocksize = fs.getBlockSize();
		final long blockcount = fs.getBlockCount();
		final long free = fs.getAvailableBlocks();

		LogUtil.info("-----------------------------------------------------------------");
		LogUtil.info("Path[" + path + "] BlockSize[" + blocksize / 1024 + "KB]");
		// Example: block size 4096 with 1,000,000 free blocks logs 4KB and 4,096,000,000 / 1024 /
		// 1024 = 3906 MB free.
		LogUtil.info("Free[" + free * blocksize / 1024 / 1024 + "MB] All[" + blocksize * blockcount / 1024 / 1024 + "MB]");
		LogUtil.info("-----------------------------------------------------------------");
	}
	
	/**
	 * 外部ストレージパスが正しいか検証します。
	 * 
	 * <p>指定されたパスがパス候補配列に従っているかを検証します。
	 * 
	 * @param path 外部ストレージ候補パス
	 * @return 指定されたパスが正しければtrueを返します。
	 */
	public static boolean checkExternalPath(String path)
	{
		String path_org = path;
		
		if(path_org != null)
		{
			// Removes every occurrence of the segment, so "/storage/sdcard1/Android/data/" becomes
			// "/storage/sdcard1". A null path stays null, never matches, and is logged as unknown.
			path_org = path_org.replace("/Android/data/", "");
		}
		
		boolean isCheck = false;
		for(int idx = 1 ; idx < candidatePaths.length ;++idx )
		{ 
			if( candidatePaths[idx].equals(path_org)){
				isCheck = true;
				break;
			}
		}
		
		if(isCheck) 
		{
			LogUtil.info("Externl Check Found[" + path_org + "]");
		}
		else
		{
			LogUtil.error("Externl Check Unknow[" + path_org + "]");
		}
		
		return isCheck;
	}
	
	/**
	 * 候補パスの中に利用可能な外部ストレージがあるか調べます。
	 * @return 見つかった場合はtrueを返します。
	 */
	public static boolean hasExternalStorage()
	{
		// Returns on the first candidate that exists, so later candidates are not probed.
		for( int idx = 1 ; idx < candidatePaths.length ; ++idx )
		{
			if(checkStorageAvailable(candidatePaths[idx]) == false)
			{
				continue;
			}
			else { 
				// 利用できそうなストレージ発見
				LogUtil.debug("外部メモリ存在！！！" + candidatePaths[idx]);
			
			    // アプリ用のディレクトリが存在するかチェック
				if(DeviceInfo.isKitKatOrLater()) {
					// On KitKat or later, the first existing candidate must also contain
					// Android/data/<packageName>. If it does not, the method returns false without
					// trying other candidates.
					final String systemStoragePath = candidatePaths[idx] ;  
					final String appStorage = PathUtil.joinPath(PathUtil.joinPath(systemStoragePath, "Android/data/"), EngineCore.packageName);
    				final File file = new File(appStorage);
    				if (file.exists() == false) {
    	    			return false;
    	            }
				}
			
				return true; // 発見
			}
		}
		
		return false; // 見つからなかった
	}

	/**
	 * 指定したパスのストレージが利用可能か調べます。
	 * @param path 調べるパス
	 * @return 利用可能な場合はtrueを返します。
	 */
	public static boolean checkStorageAvailable(String path)
	{
		StatFs tmpstat = null;
		tmpstat = createStatFs(path);
		
		if (tmpstat == null) {
			return false;
		}
		logStatFs(path, tmpstat);
		
		return true;
	}
	
	/**
	 * 2つのパスが別のファイルシステムを指しているか調べます。
	 * 
	 * @param now 比較元のパス
	 * @param next 比較先のパス
	 * @return 別のファイルシステムと判断できた場合はtrueを返します。
	 */
    public static boolean compareFileSystems(String now, String next) 
    {
		StatFs stNow = createStatFs(now);
		StatFs st = createStatFs(next);
		
		if (st == null) {
			LogUtil.debug("@@@ パスがないようです["+next+"]");
			return false;
		}
		if (stNow == null) {
			LogUtil.debug("@@@ パスがないようです["+now+"]");
			return false;
		}
        logStatFs(now, stNow);
        logStatFs(next, st);
		// サイズが取得できない場合は別のファイルシステムとみなさない
		if (st.getBlockCount() <= 0 || st.getBlockSize() <= 0) {
			LogUtil.debug("@@@ サイズが0。 getBlockSize = " +st.getBlockSize()+" / getBlockCount ="+ st.getBlockCount());
			return false;
		}
		boolean found = false;
		
		// BlockCountが違う
		if (stNow.getBlockCount() != st.getBlockCount()) {
			found = true;
			LogUtil.debug("@@@ getBlockCount()が異なる。"+stNow.getBlockCount()+"/"+st.getBlockCount());
		}
		// BlockSizeが異なる
		else if (stNow.getBlockSize() != st.getBlockSize()) {
			found = true;
			LogUtil.debug("@@@ getBlockSize()が異なる。"+stNow.getBlockSize()+"/"+st.getBlockSize());
		}
		else {
			// With equal counts and sizes, free blocks decide. If now has 1000 free and next has
			// 800, stNow is re-read from the default path. If that read stays at 1000, the loop
			// ends and the paths count as different. If it drops to 800, the next pass finds them
			// equal and returns false.
			long available;
			do {
				available = stNow.getAvailableBlocks();
				// getAvailableBlocks()が等しい
				if (available == st.getAvailableBlocks()) {
					LogUtil.debug("@@@ getAvailableBlocks()が等しい。"+stNow.getAvailableBlocks()+"/"+st.getAvailableBlocks());
					return found;
				}
				// 内部メモリの情報を更新して値が変わる間は比較を繰り返す
				stNow.restat(getDefaultPath());
			} while (available != stNow.getAvailableBlocks());
			LogUtil.debug("@@@ 内部メモリのrestat()後のgetAvailableBlocks()が等しい。");
			found = true;
		}
		
		return found;
    }
	
	/**
	 * 指定したパス名でのStatFsインスタンスを生成します。
	 * @param root パス指定
	 * @return StatFsを返す
	 */
	public static StatFs createStatFs(String root)
	{
		if (root == null) {
			return null;
		}
		
		File file = new File(root);
		// A missing path is rejected here because StatFs throws IllegalArgumentException for a
		// path it cannot stat.
		if (file == null || !file.exists()) {
			return null;
		}
		
		return new StatFs(root);
	}
}
