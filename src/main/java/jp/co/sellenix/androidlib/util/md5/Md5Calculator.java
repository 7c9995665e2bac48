/*
 * Computes MD5 digests as lowercase hex strings from a stream, a file, a whole byte array or a
 * slice of one. Every entry point ends in digestStream. It reads through the shared 10 KB buffer,
 * feeds each chunk to a MessageDigest and adds its size to bytesRead. The volatile cancelled and
 * bytesRead fields let another thread stop the loop with cancel and poll progress with
 * getBytesRead while a digest runs. Because buffer, digest and those counters belong to the
 * instance, one instance handles one digest at a time.
 */
package jp.co.sellenix.androidlib.util.md5;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * MD5値の算出をするクラス
 */
public class Md5Calculator {
	/**
	 * MD5読み込み時に使うバッファサイズ(10K)
	 */
	final static private int BUFF_SIZE = 1024 * 10;

	/**
	 * 読み込み用のバッファ
	 */
	byte[] buffer = new byte[BUFF_SIZE];

	/**
	 * ダイジェスト結果を保存する領域
	 */
	byte[] digest = null;

	/**
	 * 途中で処理を中断するためのフラグ
	 */
	private volatile boolean cancelled = false;
	
	 /**
	  * ダイジェストの進捗のため、処理バイト数
	  */
	private volatile long bytesRead = 0;

	/**
	 * バイナリを２桁のユニコードの16進数文字列に変換する
	 */
	private String toHex(byte[] bytes) {
		// Each byte becomes exactly two hex digits, and the & 0xff keeps negative bytes from
		// sign-extending. For example 0x0A masks to 10, gets a leading 0 and yields 0a.
		if (bytes == null) {
			return null;
		}
		int n = bytes.length;
		StringBuffer buff = new StringBuffer(n * 2 + 1);
		for (int i = 0; i < n; i++) {
			int b = bytes[i] & 0xff;
			if (b < 0x10) {
				buff.append('0');
			}
			buff.append(Integer.toHexString(b));
		}
		return buff.toString();
	}

	/**
	 * ダイジェスト算出の前に初期化処理
	 */
	private void reset() {
		// This clears any earlier cancel, so cancel only affects a digest already running. A
		// cancel made before the digest starts is lost.
		cancelled = false;
		bytesRead = 0;
	}

	/**
	 * バイトストリームからダイジェストしてMD5値の文字列にして返す
	 * 
	 * @param in 読み込んでダイジェストしたいバイト列ストリーム
	 * @return MD5値文字列 / null = MD5ダイジェストエラー
	 */
	public String digestStream(InputStream in) {
		String ret = null;
		if (in == null) {
			return ret;
		}
		try {
			reset();
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			md5Digest.reset();
			// The result array is reused across calls and is reallocated only when it is smaller
			// than the MD5 length.
			int size = md5Digest.getDigestLength();
			if (digest == null || digest.length < size) {
				digest = new byte[size];
			}
			int readed;
			do {
				// read returns -1 at end of stream, which ends the loop. A 0-byte read just loops
				// again, and cancelled is checked after each chunk.
				readed = in.read(buffer);
				if (readed > 0) {
					md5Digest.update(buffer, 0, readed);
					// Yielding between chunks gives other threads, such as one polling
					// getBytesRead, a chance to run.
					Thread.yield();
					bytesRead += readed;
				}
			} while (readed >= 0 && cancelled == false);
			/*
			 * MD5値のダイジェストを算出して読み出し用の文字列に変換する
			 */
			if (cancelled == false) {
				// A cancelled digest skips this step and returns null, the same result as an
				// error.
				md5Digest.digest(digest, 0, digest.length);
				ret = toHex(digest);
			}
		} catch (NoSuchAlgorithmException e) {
			// Every exception path logs and leaves ret null.
			LogUtil.error("MD5:calc() NoSuchAlgorithmException : MD5がサポートされていません");
		} catch (IOException e) {
			LogUtil.error("MD5::calc() IOException");
		} catch (DigestException e) {
			LogUtil.error("MD5::calc() DigestException");
			if (EngineCore.debugMode) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * ファイル名からダイジェストしてMD5値の文字列にして返す
	 * 
	 * @param name 読み込んでダイジェストしたいファイル名(フルパス)
	 * @return MD5値文字列 / null = MD5ダイジェストエラー、ファイルが存在しない場合も
	 */
	public String digestFile(String name) {
		String ret = null;
		FileInputStream in = null;
		try {
			// Clearing progress before opening means a missing file also leaves bytesRead at 0.
			reset();
			in = new FileInputStream(name);
			ret = digestStream(in);
		} catch (FileNotFoundException e) {
			LogUtil.error("MD5::calc() : ファイルが存在しません[" + name + "]");
		} finally {
			try {
				if (in != null) {
					// The stream is closed here because digestStream does not close what it reads.
					// Close failures are ignored.
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * バイト配列からダイジェストしてMD5値の文字列にして返す
	 * 
	 * @param data 読み込んでダイジェストしたいデータ
	 * @return MD5値文字列 / null = MD5ダイジェストエラー、引数のデータがnullの場合も
	 */
	public String digestArray(byte[] data) {
		return (data == null) ? null : digestRange(data, 0, data.length);
	}

	/**
	 * バイト配列の指定区間をダイジェストしてMD5値の文字列にして返す
	 * 
	 * @param data 読み込んでダイジェストしたいデータ
	 * @param offset データ内のダイジェストしたい範囲の開始オフセット
	 * @param size ダイジェストするデータ長
	 * @return MD5値文字列 / null = MD5ダイジェストエラー、引数のデータがnullの場合も
	 */
	public String digestRange(byte[] data, int offset, int size) {
		String ret = null;
		if (data != null) {
			ByteArrayInputStream in = null;
			try {
				in = new ByteArrayInputStream(data, offset, size);
				// Any exception raised while reading the slice is logged by the catch below, and
				// null is returned.
				ret = digestStream(in);
			} catch (Exception e) {
				LogUtil.error("MD5::calc(buff,off,len) : " + e.getMessage());
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException ioex) {
				}
			}
		}
		return ret;
	}

	/**
	 * ダイジェスト処理中にそれを中断する
	 * 
	 * <p><br>
	 * 複数のスレッドが存在する場合、別スレッドからキャンセルを命じることを想定
	 */
	public void cancel() {
		// Because the flag is volatile, the loop in digestStream sees it at its next chunk
		// boundary.
		this.cancelled = true;
	}

	/**
	 * ダイジェスト処理に対する、処理済みのバイト数を取得する
	 * 
	 * <p><br>
	 * AsyncTaskなどで主処理と計算メソッドが分かれている場合、この値を参照して進捗具合を調べます
	 * <p><br>
	 * 例：プログレスバーによる処理進捗の表示
	 * 
	 * @return 処理したバイト数
	 */
	public long getBytesRead() {
		// Counts only the bytes fed so far in the current digest, and it is reset at the start of
		// each one.
		return this.bytesRead;
	}
}
