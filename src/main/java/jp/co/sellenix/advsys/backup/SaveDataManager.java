/*
 * Manages save slots stored as files under EngineCore.localFilePath. Each slot number maps to a
 * header file, a binary data file and a thumbnail image. loadSlots rebuilds an in-memory list of
 * SaveSlot objects from the header files and tracks the newest slot by file modification time.
 * saveSlot writes a slot's files and updates that list. Index -1 is a separate suspend slot: it is
 * written by createSuspendData and read back into one shared SaveSlot by loadSuspendData. The
 * class also creates, gates and shuts down an auto-save task and a quick-save task through shared
 * static flags.
 */
package jp.co.sellenix.advsys.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * All state is static and shared. List position in slots always equals the slot number, because
 * loadSlots appends in file-number order and saveSlot only appends at index == size. lock guards
 * appends and getSlot; slots.clear() in loadSlots relies on the synchronized list wrapper instead.
 * suspendData is one instance that is reset and refilled, never replaced.
 */
public class SaveDataManager {
	// セーブスロットの最大数
	public static int slotCount = 99;
	
	// ロック用変数
	private static Object lock = new Object();
	
	// スロットリスト
	private static List slots = Collections.synchronizedList(new ArrayList());
	
	// 最新スロット番号
	private static int latestIndex = -1;
	
	// 中断データ
	private static SaveSlot suspendData = new SaveSlot(-1);
	
	// データ読み込みバッファ
	private static byte[] buffer = null;
	
	// オートセーブ有効フラグ
	private static volatile boolean autoSave = false;
	
	// クイックセーブ有効フラグ
	private static volatile boolean quickSave = false;
	
	// 中断データロード済み
	private static volatile boolean suspendLoaded = false;
	
	
	/**
	 * オートセーブを有効にします。
	 */
	public static void enableAutoSave() {
		setAutoSave(true);
	}
	
	
	/**
	 * クイックセーブを有効にします。
	 */
	public static void enableQuickSave() {
		setQuickSave(true);
	}
	
	
	/**
	 * オートセーブを無効にします。
	 */
	public static void disableAutoSave() {
		setAutoSave(false);
	}
	
	
	/**
	 * クイックセーブを無効にします。
	 */
	public static void disableQuickSave() {
		setQuickSave(false);
	}
	
	
	/**
	 * オートセーブが有効かどうかを取得します。
	 * 
	 * @return trueの場合は有効、falseの場合は無効
	 */
	public static boolean isAutoSave() {
		return autoSave;
	}
	
	
	/**
	 * クイックセーブが有効かどうかを取得します。
	 * 
	 * @return trueの場合は有効、falseの場合は無効
	 */
	public static boolean isQuickSave() {
		return quickSave;
	}
	
	
	/**
	 * オートセーブの有効状態を設定します。
	 * 
	 * @param value trueの場合は有効とするように設定、falseの場合は無効とするように設定
	 */
	public static void setAutoSave(boolean value) {
		// The flag is volatile, so a reader on another thread sees the new value without taking
		// lock.
		autoSave = value;
	}
	
	
	/**
	 * クイックセーブの有効状態を設定します。
	 * 
	 * @param value trueの場合は有効とするように設定、falseの場合は無効とするように設定
	 */
	public static void setQuickSave(boolean value) {
		quickSave = value;
	}
	
	
	/**
	 * サムネイルのファイル名を作成して取得します。
	 * 
	 * @param index 取得したい画像のインデックス
	 * @return ファイル名。インデックスが不正な場合はnullを返す。
	 */
	static String pngPath(int index) {
		// For index 5 this gives localFilePath + "savedata0005.dat.png"; headerPath gives the same
		// name with ".hdr" appended. Both return null whenever dataPath does.
		String ret = dataPath(index);
		if (ret != null)
			ret = ret + ".png";
		return ret;
	}
	
	
	/**
	 * ヘッダデータのファイル名を作成して取得します。
	 * 
	 * @param index 取得したいデータのインデックス
	 * @return ファイル名。インデックスが不正な場合はnullを返す。
	 */
	static String headerPath(int index) {
		String ret = dataPath(index);
		if (ret != null)
			ret = ret + ".hdr";
		return ret;
	}
	
	
	/**
	 * バイナリデータのファイル名を作成して取得します。
	 * 
	 * @param index 取得したいデータのインデックス(-1は中断データ)
	 * @return ファイル名。インデックスが不正な場合はnullを返す。
	 */
	static String dataPath(int index) {
		String ret = null;
		// Valid indices are -1 (the suspend file) and 0 through slotCount inclusive; anything else
		// yields null. With the default of 99, index 99 still maps to "savedata0099.dat" and 100
		// yields null.
		if (index <= slotCount) {
			if (index >= 0)
				ret = EngineCore.localFilePath + String.format("savedata%04d.dat", index);
			else if (index == -1)
				ret = EngineCore.localFilePath + "savedata_suspend.dat";
		}
		return ret;
	}
	
	
	// スロットデータをメンバに読み込みます。
	public static boolean loadSlots(int maxFileNo) {
		
		// 読み込み成功フラグ
		boolean ret = true;
		
		// 新しい日付がわかっているかどうかのフラグ
		boolean newDateFound = false;
		
		// 最新インデックスの初期化
		SaveDataManager.latestIndex = -1;
		
		// スロットクリア
		slots.clear();
		
		// すべてのファイル番号名を使ってスロットデータを読み込む
		int fileno = 0;
		// newDate holds the newest header modification time seen so far. latestIndex follows it.
		Date newDate = null;
		// Files are read from 0 upward while every read so far has succeeded. A failed
		// tempSlot.read still adds that slot, then ends the loop. IO exceptions are only printed
		// and leave ret unchanged. When maxFileNo <= 0, the first missing header stops the scan:
		// with files 0 and 1 present and 2 missing, the list ends with 2 slots. When maxFileNo >
		// 0, a missing file becomes an empty SaveSlot so positions stay aligned.
		while (ret && fileno < slotCount) {
			
			// 指定されたファイル番号数までの読み込みか、すべて読むかで条件を決め、
			// ループを抜ける
			if ((maxFileNo > 0) && (fileno >= maxFileNo))
				break;
			
			// ファイル存在チェック
			String path = headerPath(fileno);
			File file = new File(path);
			SaveSlot tempSlot = new SaveSlot(fileno);
			if (file.exists() && file.isFile()) {
				
				// ファイルが存在する場合は
				// セーブデータを読み込む
				FileInputStream fin = null;
				try {
					fin = new FileInputStream(path);
					ret &= tempSlot.read(fin);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fin != null) {
						try { fin.close(); } catch (IOException ignore) { ignore.printStackTrace(); }
						fin = null;
					}
				}
				
				// スロットの日時を設定
				tempSlot.savedDate = new Date(file.lastModified());
				
			} else if (maxFileNo <= 0) {
				// ファイル一覧をとっていたときに、ファイルが存在しない場合は
				// 読み込みを終了する。
				// ただし、最大ファイル番号が指定されている場合は、指定された番号までは読み込みする。
				break;
			}
			
			// 最新日付のスロットを保持
			if (tempSlot.savedDate != null) {
				// The comparison uses strict before(), so on equal timestamps the lower slot
				// number stays latest.
				if (newDate == null || newDate.before(tempSlot.savedDate)) {
					newDate = tempSlot.savedDate;
					latestIndex = fileno;
					newDateFound = true;
				}
			}
			
			// スロットリストに格納
			synchronized (lock) {
				// fileno is incremented together with the append, keeping list position equal to
				// file number.
				slots.add(tempSlot);
				fileno++;
			}
			
		}
		
		// スロットが存在するが、newDateFoundがfalseの場合は、先頭を最新のスロットとする
		if ((getSlotCount() > 0) && !newDateFound) {
			// No slot carried a date, so slot 0 is reported as latest whenever any slot was added.
			latestIndex = 0;
		}
		
		if (EngineCore.debugMode) {
			LogUtil.info("\u6700\u65b0\u306e\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u306e\u30a4\u30f3\u30c7\u30c3\u30af\u30b9\u306f\u300c" + latestIndex + "\u300d\u3067\u3059");
		}
		
		return ret;
	}
	
	
	/**
	 * 指定されたスロットを指定されたセーブスロットに保存します。
	 */
	public static boolean saveSlot(int index, SaveSlot cs) {
		
		// index must lie in 0..slots.size(), where size means "append a new slot", or be -1 for
		// suspend data. Example: with 3 slots, index 3 appends, 4 is rejected, and -1 gives addNew
		// false because -1 < size.
		boolean ret = true;
		
		// パラメタチェック
		// フラグ
		boolean addNew = false;
		// パラメタがnullの場合エラー
		if (cs == null) {
			ret = false;
		}
		// スロットの範囲より大きいインデックスが指定されている場合エラー
		else if (index > slots.size()) {
			ret = false;
		} else {
			// Other negative indices pass this check but fail later when dataPath returns null.
			if (index >= slots.size()) {
				// リストの大きさぴったりのインデックスの場合は、新規スロットとみなす
				addNew = true;
			}
		}
		
		if (!ret) {
			return ret;
		}
		
		// パス取得
		String pngPath = pngPath(index);
		String headerPath = headerPath(index);
		String dataPath = dataPath(index);
		
		// This also catches indices above slotCount and negatives other than -1.
		if (pngPath == null || headerPath == null || dataPath == null) {
			LogUtil.error("\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u3078\u306e\u30d1\u30b9\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u4e0d\u6b63\u306a\u30a4\u30f3\u30c7\u30c3\u30af\u30b9\u304c\u6307\u5b9a\u3055\u308c\u305f\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002[index:" + index + "]");
			return false;
		}
		
		// 一時的に保存されたサムネイル画像をサムネイル実ファイルに置き換える
		File thumbTemp = new File(EngineCore.localFilePath, "thumbTemp.png");
		// The old thumbnail is deleted first, so a save without a pending thumbTemp.png leaves the
		// slot with no image. When the temp file exists, renameTo moves it into place and it is
		// consumed.
		File thumb = new File(pngPath);
		
		// 一応、サムネイルファイルは削除しておく
		thumb.delete();
		
		if (!thumbTemp.exists()) {
			// サムネイルファイルの状態も確認しておく
			if (EngineCore.debugMode)
				LogUtil.info("\u30b5\u30e0\u30cd\u30a4\u30eb\u753b\u50cf\u304c\u30c6\u30f3\u30dd\u30e9\u30ea\u306b\u4fdd\u5b58\u3055\u308c\u3066\u3044\u306a\u3044[" + thumbTemp.getAbsolutePath() + "]");
		} else {
			
			// サムネイルファイルの完成
			thumbTemp.renameTo(thumb);
			
			// デバッグ時限定で、SDカードにサムネイルファイルのコピーを保存する
			if (EngineCore.debugMode) {
				// Debug-only copy of the finished thumbnail to sdDataPath. Any failure here is
				// swallowed and does not affect ret.
				String sdPath = PathUtil.joinPath(EngineCore.sdDataPath, String.format("savedata%04d.dat.png", index));
				
				FileInputStream fis = null;
				FileOutputStream fos = null;
				FileChannel srcChannel = null;
				FileChannel dstChannel = null;
				
				try {
					// 直接ファイルからコピーする
					fis = new FileInputStream(thumb.getAbsoluteFile());
					fos = new FileOutputStream(sdPath);
					srcChannel = fis.getChannel();
					dstChannel = fos.getChannel();
					// Copies the whole file in one transferTo call from position 0 through the
					// source size.
					srcChannel.transferTo(0, srcChannel.size(), dstChannel);
					
					LogUtil.debug("\u30b5\u30e0\u30cd\u30a4\u30eb\u3092SD\u306b\u3082\u4fdd\u5b58\u3057\u307e\u3057\u305f[" + sdPath + "]");
					
				} catch (FileNotFoundException e) {
					
				} catch (IOException e) {
					
				} finally {
					try {
						
						if (srcChannel != null) srcChannel.close();
						if (dstChannel != null) dstChannel.close();
						if (fos != null) fos.close();
						if (fis != null) fis.close();
						
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		
		// セーブデータ保存処理
		// ヘッダファイル
		FileOutputStream fout = null;
		try {
			// ヘッダファイル出力
			fout = new FileOutputStream(headerPath, false);
			// The header goes first and the data file second. A failure in either clears ret and
			// triggers the cleanup below.
			ret &= cs.write(fout);
		} catch (FileNotFoundException e) {
			ret = false;
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.flush();	// flush!
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		fout = null;
		try {
			// データファイル出力
			fout = new FileOutputStream(dataPath, false);
			// The data file holds exactly the cs.thumbnail bytes. A null array produces an empty
			// data file.
			if (cs.thumbnail != null) fout.write(cs.thumbnail);
		} catch(FileNotFoundException e) {
			ret = false;
			e.printStackTrace();
		} catch(IOException e) {
			ret = false;
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.flush();	// flush!
					fout.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		File fileHeader = new File(headerPath);
		File fileData = new File(dataPath);
		
		// On failure both files are removed. For index -1, getSlot returns null, so the shared
		// suspendData is not reset.
		if (!ret) {
			// 保存に失敗したら、ファイルを削除
			fileHeader.delete();
			fileData.delete();
			// 該当スロットを未使用にしてしまう
			SaveSlot target = getSlot(index);
			if (target != null) {
				target.reset();
			}
		} else {
			// インデックスが負の場合は中断データなので、スロット状態は更新しない
			if (index >= 0) {
				
				// The new slot is appended before getSlot so that getSlot(index) finds it at
				// position size-1.
				if (addNew) {
					synchronized (lock) {
						slots.add(new SaveSlot(index));
					}
				}
				
				// 該当スロットの状態を更新する
				SaveSlot target = getSlot(index);
				
				if (target != null) {
					target.copyFrom(cs);
					// After the copy, the in-memory slot drops its byte array, since those bytes
					// now live in the data file. The date comes from the header just written.
					target.thumbnail = null;
					target.loaded = true;
					target.savedDate = new Date(fileHeader.lastModified());
				}
				
				// 最新のインデックスを更新する
				latestIndex = index;
				
				// Cleared after a successful numbered save; the suspend path skips this branch.
				SaveDataManager.stale = false;
				
			}
		}
		
		return ret;
	}
	
	
	/**
	 * 指定されたインデックスのセーブスロットを返します。
	 * 
	 * @return セーブスロット。範囲外の場合はnull。
	 */
	public static SaveSlot getSlot(int index) {
		// Returns null for -1 and for any index at or beyond the list size.
		synchronized (lock) {
			SaveSlot slot = null;
			if (index >= 0 && index < slots.size()) {
				slot = (SaveSlot)slots.get(index);
			}
			return slot;
		}
	}
	
	
	/**
	 * 全セーブスロットを読み込みます。
	 * 
	 * @return 読み込みに成功した場合はtrue
	 */
	public static boolean loadAllSlots() {
		// Because slotCount is positive, this always takes the "fixed count" path, reading
		// 0..slotCount-1 and filling gaps with empty slots.
		return loadSlots(slotCount);
	}
	
	
	/**
	 * 中断セーブデータを読み込みます。
	 * 読み込み後のオブジェクトは、getSuspendDataで取得できます。
	 *
	 * @param dataSlot
	 * @return 読み込みに成功した場合はtrueを返す
	 */
	public static boolean loadSuspendData(int dataSlot) {
		
		// suspendData is reset on entry and again on any failure. Callers see either a fully
		// loaded slot or an empty one.
		boolean ret = false;
		byte[] repro = null; // データ格納コピー
		
		// 中断セーブデータ格納変数を初期化します
		resetSuspendData();
		
		String headerPath = headerPath(dataSlot);
		String dataPath = dataPath(dataSlot);
		
		if (headerPath == null || dataPath == null) {
			return ret;
		}
		
		// ヘッダーファイルとデータファイルが存在しない場合は続行できません
		File hFile = new File(headerPath);
		File dFile = new File(dataPath);
		// Both the header and the data file must exist. Checking only the data file, as
		// hasSuspendFile does, is not enough here.
		if (!hFile.exists() || !dFile.exists()) {
			return ret;
		}
		
		// まずヘッダファイルの読み込みを行う
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(headerPath);
			// ret takes the header result. The data-file block can only turn it false, never true.
			boolean headerOk = suspendData.read(fis);
			
			// 日付の設定
			suspendData.savedDate = new Date(hFile.lastModified());
			
			ret = headerOk;
		} catch (FileNotFoundException e) {
			ret = false;
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// つぎにデータファイルを読み込む
		FileInputStream fdis = null;
		try {
			fdis = new FileInputStream(dataPath);
			
			// available() on a file stream is used as the full file size. The bytes are read into
			// the shared buffer.
			int size = fdis.available();
			int offset = 0;
			int cursor = size;
			// The shared buffer may be longer than size, so reads are bounded by cursor and offset
			// instead.
			repro = allocateBuffer(size);
			
			if (repro != null) {
				// read may return fewer bytes than asked. The loop advances offset and shrinks
				// cursor until all size bytes are in place.
				while (cursor > 0) {
					int readSize = fdis.read(repro, offset, cursor);
					cursor -= readSize;
					offset += readSize;
				}
				// Trims to the exact file length and gives suspendData its own array, separate
				// from the shared buffer that later loads will overwrite.
				repro = Arrays.copyOf(repro, size);
			}
			
		} catch (FileNotFoundException e) {
			ret = false;
			e.printStackTrace();
			
		} catch (IOException e) {
			ret = false;
			e.printStackTrace();
			
		} finally {
			if (fdis != null) {
				try {
					fdis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// ヘッダ、データともに読み込みに成功していて、
		// コピー先が確保できている場合に復元に成功したとみなす
		if (ret && repro != null) {
			// getSuspendData depends on loaded and a non-null thumbnail, so both are set here.
			suspendData.loaded = true;
			suspendData.thumbnail = repro;
			
			suspendLoaded = true;
			SaveDataManager.stale = false;
		} else {
			// コピー先の内容をリセットする
			resetSuspendData();
		}
		
		return ret;
	}
	
	
	/**
	 * バッファを作成します。
	 * 既にバッファが指定されたサイズよりも小さいバッファがある場合、
	 * 新しくバッファを確保し直します
	 */
	private static byte[] allocateBuffer(int size) {
		// バッファがそもそも、指定されたサイズよりも小さいか、
		// バッファがまだnullか、のどちらかの場合、新しくバッファを再確保します
		if (buffer == null || size > buffer.length) {
			// The buffer only grows. With a 100-byte buffer, a request for 50 returns the same
			// 100-byte array, and a request for 200 allocates a new one.
			buffer = new byte[size];
		}
		return buffer;
	}
	
	
	/**
	 * 中断セーブデータの削除を行います。
	 * @return 常にtrueを返します。
	 */
	public static boolean deleteSuspendData() {
		// Deletes only the suspend data file. The header stays, but hasSuspendFile, which checks
		// only this file, then returns false.
		File target = new File(dataPath(-1));
		boolean ret = true;
		target.delete(); // 中断ファイルを削除する(存在しなくてもOK)
		LogUtil.info("deleteSusupendSaveData:\u4e2d\u65ad\u30c7\u30fc\u30bf\u524a\u9664");
		return ret;
	}
	
	/**
	 * 中断セーブデータが読み込まれている場合、バックアップを一時停止してtrueを返します。
	 */
	public static boolean resumeFromSuspend() {
		boolean ret = false;
		// Succeeds only after a successful loadSuspendData. On success it pauses backups, which
		// makes requestQuickSave and requestAutoSave refuse.
		SaveSlot ss = getSuspendData();
		if (ss != null) {
			SaveDataManager.pause();
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * 中断セーブデータファイルが存在する場合は読み込みます。
	 * @return 読み込みに成功した場合はtrue
	 */
	public static boolean loadSuspendIfExists() {
		boolean ret = false;
		// Reads the fixed suspend index -1, and only when its data file exists.
		if (SaveDataManager.hasSuspendFile()) {
			// 中断セーブデータを読み込む
			ret = SaveDataManager.loadSuspendData(-1);
		}
		return ret;
	}
	
	/**
	 * 中断データの存在を判定します。
	 * @return 中断データファイルが存在する場合はtrueを返します。ファイルが存在しない場合はfalseを返します。
	 */
	public static boolean hasSuspendFile() {
		// Only the data file is checked.
		File target = new File(dataPath(-1));
		if (target.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * セーブデータファイルをすべて削除します。
	 */
	public static void deleteAllSaveFiles() {
		
		// スロット最大数ループ
		for (int i = 0; i < slotCount; i++) {
			// Covers indices 0 through slotCount-1 (0..98 by default), three files each. It
			// neither touches the suspend files nor clears the in-memory list.
			String[] path = { pngPath(i), headerPath(i), dataPath(i) };
			File[] files = new File[3];
			files[0] = new File(path[0]);
			files[1] = new File(path[1]);
			files[2] = new File(path[2]);
			for (int j = 0; j < files.length; j++) {
				// ファイルが存在する場合
				if (files[j].exists()) {
					// 対象ファイルを削除します
					files[j].delete();
					LogUtil.debug("[" + i + "]DeleteFile:" + files[j].getPath());
				}
			}
		}
	}
	
	/**
	 * セーブデータの最新インデックスを返します
	 * @return 最新スロットのインデックス。スロットが無い場合は-1を返します。
	 */
	public static int getLatestIndex() {
		// latestIndex can outlive a cleared list, so an empty list is checked first.
		if (SaveDataManager.getSlotCount() <= 0)
			return -1;
		return SaveDataManager.latestIndex;
	}
	
	/**
	 * 読み込まれているセーブスロット数を取得します。
	 */
	public static int getSlotCount() {
		return slots.size();
	}
	
	/**
	 * 中断セーブデータのロード済みフラグをクリアします。
	 */
	public static void clearSuspendLoaded() {
		suspendLoaded = false;
	}
	
	
	/**
	 * 中断セーブデータのロード状態を取得します。
	 */
	public static boolean isSuspendLoaded() {
		return suspendLoaded;
	}
	
	
	public static SaveSlot getSuspendData() {
		// A slot counts as present only with both loaded set and data bytes held. A header-only
		// state returns null.
		if (suspendData != null && suspendData.loaded && suspendData.thumbnail != null) {
			return suspendData;
		}
		return null;
	}
	
	public static void resetSuspendData() {
		// Empties the shared suspend slot in place, so references obtained earlier also see it
		// cleared.
		if (suspendData != null) suspendData.reset();
	}
	
	
	/**
	 * trueの場合、中断セーブデータを作成しません。
	 */
	public volatile static boolean saveBlocked = false;
	
	/**
	 * オートセーブ処理の参照
	 */
	public static BackupCopyTask autoSaveTask = null;
	
	/**
	 * クイックセーブ処理の参照
	 */
	public static BackupTask quickSaveTask = null;
	
	
	/**
	 * バックアップタスクを初期化して開始します。
	 */
	public static void startBackupTasks(BaseScene currentScene) {
		// Each task is created once. Further calls do nothing until shutdown nulls the fields.
		// Listeners and autoSaveEnabled are read only at creation, so they must be set beforehand.
		if (autoSaveTask == null) {
			autoSaveTask = new BackupCopyTask(currentScene, SaveDataManager.autoSaveEnabled);
			autoSaveTask.setExtractor(SaveDataManager.autoSaveListener);
			autoSaveTask.start();
		}
		if (quickSaveTask == null) {
			quickSaveTask = new BackupTask(currentScene);
			quickSaveTask.addNode(SaveDataManager.quickSaveListener);
			quickSaveTask.start();
		}
	}
	
	/**
	 * クイックセーブタスクの要求試行を行います。
	 */
	public static boolean requestQuickSave() {
		boolean ret = true;
		
		// Refused when no task exists, when paused, or when BackupTask.getInstance() returns true.
		// Otherwise the request is only signalled through the static active flag.
		if (quickSaveTask == null || paused || BackupTask.getInstance()) {
			ret = false;
		} else {
			BackupTask.active = true;
		}
		
		return ret;
	}
	
	/**
	 * オートセーブタスクの要求試行を行います。
	 */
	public static boolean requestAutoSave() {
		boolean ret = true;
		
		// Same gating as requestQuickSave. A granted request clears finished and sets running.
		if (autoSaveTask == null || paused || BackupCopyTask.getInstance()) {
			ret = false;
		} else {
			BackupCopyTask.finished = false;
			BackupCopyTask.running = true;
		}
		
		return ret;
	}
	
	/**
	 * オートセーブ（取り込み）が終わったかどうかを取得します。
	 */
	public static boolean isAutoSaveFinished() {
		// Without a task this reports false, so callers waiting on it never see completion before
		// startBackupTasks.
		return (autoSaveTask != null) ? BackupCopyTask.isFinished() : false;
	}
	
	/**
	 * オートセーブタスクが存在する場合、finishedフラグをクリアします。
	 */
	public static void clearAutoSaveFinished() {
		if (autoSaveTask != null) {
			BackupCopyTask.finished = false;
		}
	}
	
	// オートセーブタスク生成時に渡すフラグ
	public static boolean autoSaveEnabled = false;
	
	/**
	 * セーブデータのバックアップを一時停止するかどうかのフラグ
	 */
	public static boolean paused = false;
	
	/**
	 * クイックセーブタスクに渡すリスナ
	 */
	public static ZipCompressTask quickSaveListener = null;
	
	
	/**
	 * オートセーブタスクに渡すリスナ
	 */
	public static ZipExtractTask autoSaveListener = null;
	
	
	/**
	 * クイックセーブ用リスナを設定します。
	 */
	public static void setQuickSaveListener(ZipCompressTask listener) {
		// A null argument is ignored, so this setter cannot clear a listener already set.
		if (listener != null) {
			quickSaveListener = listener;
		}
	}
	
	/**
	 * オートセーブ用リスナを設定します。
	 */
	public static void setAutoSaveListener(ZipExtractTask listener) {
		// As with the quick-save setter, null leaves the current listener in place.
		if (listener != null) {
			autoSaveListener = listener;
		}
	}
	
	
	/**
	 * セーブデータのバックアップを一時停止します。
	 */
	public static void pause() {
		// This is read by requestQuickSave and requestAutoSave. Tasks already running are not
		// stopped.
		paused = true;
	}
	
	/**
	 * セーブデータのバックアップを再開します。
	 */
	public static void resume() {
		paused = false;
	}
	
	
	/**
	 * 中断セーブデータを作成します。
	 * saveBlockedがtrueの場合は何もせずfalseを返します。
	 */
	public static boolean createSuspendData() {
		boolean ret = false;
		// With saveBlocked set, nothing runs and false is returned. Otherwise the engine state is
		// read and saved under AdvEngine.lock.
		if (!saveBlocked) {
			synchronized (AdvEngine.lock) {
				//ゲーム本体の状態の取得
				SaveSlot tempSlot = AdvEngine.getCurrentSlot();
				//ゲーム本体の状態を取得済かチェックします
				if (tempSlot == null) {
					// アドベンチャーシーンが終了している場合は中断は行わないように
					// ここで処理を止めます
					LogUtil.info("\u6050\u3089\u304f\u3001\u30a2\u30c9\u30d9\u30f3\u30c1\u30e3\u30fc\u30b7\u30fc\u30f3\u306f\u7d42\u4e86\u3057\u3066\u3044\u308b\u306e\u3067\u3001\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u4e2d\u65ad\u30bb\u30fc\u30d6\u306f\u884c\u3044\u307e\u305b\u3093");
					// No current game state counts as success: nothing needs suspending, so true
					// is returned without writing files.
					return true;
				} else {
					// 中断データ保存処理
					boolean saved = SaveDataManager.saveSlot(-1, tempSlot);
					// Success needs both a true result from saveSlot and the data file now
					// existing at index -1.
					ret = SaveDataManager.hasSuspendFile() & saved;
				}
			}
			if (EngineCore.debugMode) {
				LogUtil.error("\u4e2d\u65ad\u30bb\u30fc\u30d6\u30c7\u30fc\u30bf\u4f5c\u6210\u306b" + ((ret) ? "\u6210\u529f" : "\u5931\u6557") + "\u3057\u307e\u3057\u305f");
			}
		}
		return ret;
	}
	
	/**
	 * 進行中のバックアップタスクを中止し、終了を待機します。
	 */
	public static void shutdown() {
		// Both tasks are asked to stop before either is waited on, so they wind down together.
		if (autoSaveTask != null && autoSaveTask.isActive()) {
			autoSaveTask.stop();
		}
		if (quickSaveTask != null && quickSaveTask.isActive()) {
			quickSaveTask.stop();
		}
		if (autoSaveTask != null) {
			// A busy wait that yields until isActive turns false. It does not return while a task
			// stays active.
			while (autoSaveTask.isActive()) {
				Thread.yield();
			}
		}
		if (quickSaveTask != null) {
			while (quickSaveTask.isActive()) {
				Thread.yield();
			}
		}
		
		// Clearing both references lets a later startBackupTasks create fresh tasks.
		autoSaveTask = null;
		quickSaveTask = null;
	}
	
	
	/**
	 * Cleared after a successful numbered save or suspend load.
	 */
	public static volatile boolean stale = false;
	/**
	 * 未使用の文字列
	 */
	private static String placeholderA = new String();
	
	/**
	 * 未使用の文字列
	 */
	private static String placeholderB = new String();
	
	/**
	 * 未使用の文字列
	 */
	private static String placeholderC = new String();
}
