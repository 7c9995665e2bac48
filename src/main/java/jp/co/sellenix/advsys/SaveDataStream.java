/*
 * Wraps one save-data byte array in a DataInputStream and a DataOutputStream that share it. A
 * caller points both at a position with setBuffer or seek, then reads or writes fields through
 * input or output. The header methods put a marker string and a version number in front of the
 * data. readHeader stores the detected version in the public version field for the state reader to
 * consult.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.BufferInputStream;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.util.LogUtil;

public class SaveDataStream {
	final AdvEngine owner;
	// 書き込み情報
	public DataInputStream input;
	public DataOutputStream output;
	
	// セーブデータバッファ
	private byte[] buffer;
	// 入力バッファ
	private BufferInputStream inBuffer;
	// 出力バッファ
	private BufferOutputStream outBuffer;
	
	// セーブデータバージョン
	public int version;
	
	public SaveDataStream(AdvEngine owner) {
		this.owner = owner;
		
		// OutPutStream関連初期化
		this.input = null;
		this.output = null;
		this.buffer = null;
		this.inBuffer = null;
		this.outBuffer = null;
		this.version = 0;
		
		// 入出力バッファのセット
		this.inBuffer = new BufferInputStream();
		this.input = new DataInputStream(inBuffer);
		this.outBuffer = new BufferOutputStream();
		this.output = new DataOutputStream(outBuffer);
	}
	
	/**
	 * セーブデータのヘッダーを書き込みます。
	 * <p>
	 * セーブデータバージョンを格納するために使われます。
	 * 
	 * @param version セーブデータバージョン
	 * @param output セーブデータバッファ
	 * @return セーブデータヘッダーの容量
	 */
	public int writeHeader(int version, DataOutputStream output) {
		// Version 1 has no header and takes no space. Later versions reserve the marker length
		// plus 4 plus 128, rounded up to a 512-byte block: (32 + 4 + 128 + 511) & ~0x1ff = 512.
		int size = (version <= 1) ? 0 : ("PROTOTYPE_ADV_SCENARIO_SAVE_DATA".length() + 4 + 128 + 511) & ~0x1ff;
		// With a null output only the size is computed, so callers can size a buffer before
		// writing.
		if (version > 1 && output != null) {
			try {
				output.writeUTF("PROTOTYPE_ADV_SCENARIO_SAVE_DATA");
				output.writeInt(version);
			} catch (IOException e) {
				if (EngineCore.debugMode) e.printStackTrace();
			}
		}
		return size;
	}
	/**
	 * セーブデータバッファとセーブデータを結びつけます。
	 * 
	 * @param buffer セーブデータバッファ
	 */
	public void setBuffer(byte[] buffer, int pos) {
		this.buffer = buffer;
		// Both streams start at the same offset, so a read and a write at one position address the
		// same bytes.
		inBuffer.setBufferAt(this.buffer, pos);
		outBuffer.setBufferAt(this.buffer, pos);
	}
	
	/**
	 * IOクラスを指定の位置に移動します。
	 * 
	 * @param pos 移動先の位置
	 */
	public boolean seek(int pos) {
		boolean seekResult = true;
		try {
			inBuffer.seekTo(pos);
			outBuffer.seekTo(pos);
		} catch (IOException e) {
			if (EngineCore.debugMode) {
				LogUtil.error("セーブデータ読み書き用のバッファがセットされていないのに");
				e.printStackTrace();
			}
			seekResult = false;
		}
		return seekResult;
	}
	
	/**
	 * セーブデータのヘッダーを読み込みます。
	 * <p>
	 * セーブデータのバージョンを取り出すために使われます。
	 * 
	 * @param input セーブデータバッファ
	 * @return ヘッダー読み込みの成否
	 */
	public boolean readHeader(DataInputStream input) {
		boolean readResult = true;
		try {
			String version = input.readUTF();
			// ヘッダーが無い場合はバージョン1とみなす
			if (version.compareTo("PROTOTYPE_ADV_SCENARIO_SAVE_DATA") != 0) {
				this.version = 1;
			} else {
				this.version = input.readInt();
			}
		} catch (IOException e) {
			if (EngineCore.debugMode) e.printStackTrace();
			readResult = false;
		}
		return readResult;
	}
}
