/*
 * Static helpers that report device state: free storage space, external storage state codes, the
 * CPU's maximum clock, SDK and OS version, model name and heap usage. The CPU clock is read once
 * from a sysfs file through readFile and then kept in cachedMaxFreq, so later calls do no file
 * I/O. getInternalFreeSpace reads EngineCore.context and isPackageInstalled reads
 * EngineCore.activity, so those statics must be set before either is called.
 */
package jp.co.sellenix.androidlib;

import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.sellenix.androidlib.util.LogUtil;

public final class DeviceInfo {

	/**
	 * Maximum CPU clock in MHz after the first getMaxCpuFreq call; 0 means not read yet, and that
	 * value makes getMaxCpuFreq read the file.
	 */
	public static int cachedMaxFreq = 0;

	public static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

	public static long cachedSize = 0;

	/**
	 * 
	 * 引数にファイル又はフォルダのパスを渡すと空き容量を返す
	 * 
	 * @param path
	 *            ファイル又はフォルダのパス
	 * 
	 * @return 空き容量
	 */
	public static long getAvailableSpace(String path) {
		// Stays 0 when path is null or names nothing that exists, so a 0 result can mean either no
		// free space or no lookup at all.
		long availableInternalMemorySize = 0;

		if (path != null) {
			File file = new File(path);
			if (file.exists() == true) {
				// fileが存在していてもフォルダとは限らない
				StatFs statFs = new StatFs(file.getPath());
				long FreeBlock = statFs.getAvailableBlocks();
				int BlockSize = statFs.getBlockSize();
				// Free block count times block size gives bytes, e.g. 1000 free blocks of 4096
				// bytes return 4,096,000.
				availableInternalMemorySize = BlockSize * FreeBlock;
			}
		}

		return availableInternalMemorySize;
	}

	/**
	 * 
	 * ファイル入出力機能
	 */
	// Read a file
	public static String readFile(String fileName, String FileCode) {
		// Each line read gets a trailing newline, so a one-line file "X" returns "X\n"; on any
		// failure the text read so far, possibly empty, is returned instead of an exception.
		String tempData = "";
		String readData = "";
		BufferedReader br = null;

		try {
			FileInputStream fis = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(fis, FileCode);
			br = new BufferedReader(isr);

			while ((tempData = br.readLine()) != null) {
				readData += tempData + "\n";
			}
		} catch (Exception e) {
			System.out.println("CommonFile.readFile" + e.getMessage());
		} finally {
			// br stays null if opening the stream or building the reader failed, so only a reader
			// that was actually created is closed.
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
					System.out.println("CommonFile.readFile" + e.getMessage());
				}
			}
		}
		return readData;
	}

	// buildのバージョンを取得
	public static boolean isKitKatOrLater() {
		return getSdkVersion() >= Build.VERSION_CODES.KITKAT; // API
																// lebel19以上か判定
	}
	
	/**
	 * @return 端末内の空き容量.
	 */
	public static long getInternalFreeSpace() {
		long freeSpace = 0;
		// Measures the filesystem that holds the app's private files directory, which needs
		// EngineCore.context to be set.
		File dir = EngineCore.context.getFilesDir();
		if (dir.exists() == true) {
			StatFs statFs = new StatFs(dir.getPath());

			if (statFs != null) {
				int availBlock = statFs.getAvailableBlocks();
				// availBlock is widened to long before the multiply, so the product is computed in
				// 64 bits rather than int.
				long bytes = (long) availBlock * statFs.getBlockSize();
				// カード利用可能バイト数 = 空きブロック数 * ブロックサイズ

				freeSpace = bytes;
			}
		}
		return freeSpace;
	}
	
	/**
	 * パッケージがインストールされているか調べるメソッド
	 * 
	 * @param targetPackage
	 *            ターゲットのパッケージ名
	 * @return ターゲットのパッケージが存在すれば true、存在しなければ false
	 */
	public static boolean isPackageInstalled(String targetPackage) {
		// Uses EngineCore.activity's package manager, so the activity must already be set.
		PackageManager pm = EngineCore.activity.getPackageManager();
		pm.getInstalledApplications(0);
		try {
			// Only whether this throws decides the result; the returned application info is not
			// used.
			pm.getApplicationInfo(targetPackage, 0);
		} catch (final PackageManager.NameNotFoundException ignored) {
			return false;
		}
		return true;
	}

	/**
	 * 外部ストレージのパスを取得する
	 * 
	 * 
	 */
	public static String getExternalStoragePath() {
		File sdCard = Environment.getExternalStorageDirectory();

		String externalPath;
		try {
			// The canonical path resolves symbolic links; if that fails, the absolute path is used
			// instead, so a path is still returned and logged.
			externalPath = sdCard.getCanonicalPath();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(e.getMessage());
			externalPath = sdCard.getAbsolutePath();
		}

		LogUtil.info("AndroidSystem External Path [" + externalPath + "]" );
		return externalPath;
	}

	// 外部ストレージの状態を調べる
	public static int getExternalStorageState() {
		final int MEDIA_MAIN = 1;
		final int MEDIA_UNREAD = 2;
		final int MEDIA_ERROR = 0x80000005;
		// Codes returned: 1 for mounted, 0 for removed, checking or any state not listed, 2 for
		// shared or unmounted, MEDIA_ERROR for no filesystem, unmountable or bad removal.
		int state = 0;
		{
			String estate = android.os.Environment.getExternalStorageState();
			if (estate.compareTo(android.os.Environment.MEDIA_MOUNTED) == 0) {
				state = MEDIA_MAIN;
			} else if (estate.compareTo(android.os.Environment.MEDIA_REMOVED) == 0
					|| estate.compareTo(android.os.Environment.MEDIA_CHECKING) == 0) {
				state = 0;
			} else if (estate.compareTo(android.os.Environment.MEDIA_SHARED) == 0
					|| estate
							.compareTo(android.os.Environment.MEDIA_UNMOUNTED) == 0) {
				state = MEDIA_UNREAD;
			} else if (estate.compareTo(android.os.Environment.MEDIA_NOFS) == 0
					|| estate.compareTo(android.os.Environment.MEDIA_UNMOUNTABLE) == 0
					|| estate
							.compareTo(android.os.Environment.MEDIA_BAD_REMOVAL) == 0) {
				state = MEDIA_ERROR;
			}
		}
		return state;
	}

	/**
	 * CPUのMAXクロック取得
	 * 
	 * @return 周波数(MHz)
	 */
	public static int getMaxCpuFreq() {

		String result = "";
		String cpuInfoMaxFreqFilePath = File.separator + "sys" + File.separator
				+ "devices" + File.separator + "system" + File.separator
				+ "cpu" + File.separator + "cpu0" + File.separator + "cpufreq"
				+ File.separator + "scaling_max_freq";

		long defaultMaxFreq = 1000000L; // 初期値使用時の取得デフォルト値

		// The sysfs file is read only while nothing is cached, so only the first call pays for the
		// file read.
		if (cachedMaxFreq == 0) {
			result = readFile(cpuInfoMaxFreqFilePath, "UTF8");

			// Only the text before the first newline is parsed; the file gives kHz, so "1800000\n"
			// yields 1800 MHz, while an unreadable file makes readFile return "" and the default
			// 1000000 gives 1000 MHz.
			int end = result.indexOf("\n");
			long maxFreq = defaultMaxFreq;

			if (end != -1) {
				maxFreq = Long.parseLong(result.substring(0, end));

				cachedMaxFreq = (int) (maxFreq / 1000);
			} else {
				maxFreq = defaultMaxFreq;

				cachedMaxFreq = (int)(maxFreq / 1000);
			}
		}

		return cachedMaxFreq;
	}

	public static String getCpuInfo() {
		// ABI name, a space, then the clock, such as "<abi> 1800MHz"; the first call here also
		// fills cachedMaxFreq.
		String cpuInfo = Build.CPU_ABI + " " + getMaxCpuFreq() + "MHz";
		return cpuInfo;
	}

	/**
	 * SDKのバージョンを取得する
	 * 
	 * @return Android SDK のバージョン
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * OSのバージョンを取得する
	 * 
	 * @return Android OS のバージョン
	 */
	public static String getOsVersionName() {

		final int OS_VERSION = getSdkVersion();

		String osName;

		// Maps the API level to a label; any level not listed, including every level after
		// KITKAT_WATCH, gets the unknown-version label.
		switch (OS_VERSION) {
		case android.os.Build.VERSION_CODES.BASE:
			osName = "Android OS 1.0";
			break;

		case android.os.Build.VERSION_CODES.BASE_1_1:
			osName = "Android OS 1.1";
			break;

		case android.os.Build.VERSION_CODES.CUPCAKE:
			osName = "Android OS 1.5";
			break;

		case android.os.Build.VERSION_CODES.DONUT:
			osName = "Android OS 1.6";
			break;

		case android.os.Build.VERSION_CODES.ECLAIR:
			osName = "Android OS 2.0";
			break;

		case android.os.Build.VERSION_CODES.ECLAIR_0_1:
			osName = "Android OS 2.0.1";
			break;

		case android.os.Build.VERSION_CODES.ECLAIR_MR1:
			osName = "Android OS 2.1";
			break;

		case android.os.Build.VERSION_CODES.FROYO:
			osName = "Android OS 2.2";
			break;

		case android.os.Build.VERSION_CODES.GINGERBREAD:
			osName = "Android OS 2.3";
			break;

		case android.os.Build.VERSION_CODES.GINGERBREAD_MR1:
			osName = "Android OS 2.3.3";
			break;

		case android.os.Build.VERSION_CODES.HONEYCOMB:
			osName = "Android OS 3.0";
			break;

		case android.os.Build.VERSION_CODES.HONEYCOMB_MR1:
			osName = "Android OS 3.1";
			break;

		case android.os.Build.VERSION_CODES.HONEYCOMB_MR2:
			osName = "Android OS 3.2";
			break;

		case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH:
			osName = "Android OS 4.0";
			break;

		case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			osName = "Android OS 4.03";
			break;

		case android.os.Build.VERSION_CODES.JELLY_BEAN:
			osName = "Android OS 4.1";
			break;

		case android.os.Build.VERSION_CODES.JELLY_BEAN_MR1:
			osName = "Android OS 4.2";
			break;

		case android.os.Build.VERSION_CODES.JELLY_BEAN_MR2:
			osName = "Android OS 4.3";
			break;

		case android.os.Build.VERSION_CODES.KITKAT:
			osName = "Android OS 4.4";
			break;

		case android.os.Build.VERSION_CODES.KITKAT_WATCH:
			osName = "Android OS 4.4 Watch";
			break;

		default:
			osName = "Android OS Unknown Version";
			break;
		}

		return osName;
	}

	/**
	 * モデル情報を取得する
	 * 
	 * @return 機種名
	 */
	public static String getDeviceModel() {
		// Model followed by the product name in brackets.
		return android.os.Build.MODEL + " ["
				+ android.os.Build.PRODUCT + "]";
	}

	public static long getMaxHeapSize() {
		return Runtime.getRuntime().maxMemory();
	}

	public static long getUsedHeapSize() {
		// Heap in use is the memory the runtime has reserved minus what is still free inside it.
		return Runtime.getRuntime().totalMemory()
				- Runtime.getRuntime().freeMemory();
	}

	public static int getMemoryUsagePercent() {
		int maxslot = 100;
		int maxmemory = (int) getMaxHeapSize();
		int usedmemory = (int) getUsedHeapSize();

		// Used over max times 100, e.g. 64 MB used of a 256 MB heap gives 25; the float division
		// keeps the fraction until the final truncation to int.
		return (int) ((float) maxslot / maxmemory * usedmemory); // ％の値が分かる
	}
}
