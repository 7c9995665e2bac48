/*
 * Reports free space on a path as available blocks times block size, for example 1000 × 4096 =
 * 4,096,000 bytes. It returns -1 when StatFs fails, so failure is distinct from a full volume (0).
 */
package jp.co.sellenix.androidlib.storage;

import android.os.StatFs;

/**
 * ストレージ空き容量を管理するクラスです。
 */
public class StorageSpace
{
	/** ストレージのパス候補 */
	final static String[] fallbackPaths =
	{ 
		"",
		"/external_sd",
		"/usbStorage",
		"/sdcard-ext" 
	};

	/** 対象ストレージの空き容量(byte単位)を求める */
	public static long getAvailableBytes(String path)
	{
		try {
			final StatFs statfs = new StatFs(path);
			final long availableBlocks = statfs.getAvailableBlocks();
			final long blockSize = statfs.getBlockSize();
			return availableBlocks * blockSize;
		} catch (Exception err) {
			return -1;
		}
	}
}
