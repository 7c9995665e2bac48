/*
 * Snapshot of one game state: slot name, chapter, mode and sound switches, last full-screen
 * message, three choices, last window name, saved variables, script position, CG state and revisit
 * flags. write serializes it to a SaveDataStream and read restores it in the same field order. The
 * layout depends on the stream's version: version 1 stops after the script position, version 2 and
 * above append the extended flag and CG state, and only version 3 appends the revisit flags.
 * calcSize gives the fixed slot size for a version. The pending BGM/PCM ids are never serialized;
 * they are either flushed into system save bits or dropped.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import jp.co.sellenix.advsys.effect.EffectParams;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.util.BitArray;

/**
 * ゲームの状態を保存するクラス
 */
class SaveState {
	/// スロット名
	public String saveName;
	/// シナリオ上の章
	public int chapter;
	/// モード別の二度目以降のテキスト判定フラグ
	public boolean seenIntro;
	/// スキップモード
	public boolean skipMode;
	/// オートモード
	public boolean autoMode;
	/// ボイスのON/OFF
	public boolean voiceOn;
	/// BGMのON/OFF
	public boolean bgmOn;
	/// SEのON/OFF
	public boolean seEnabled;
	/// 全画面メッセージの表示中か
	public boolean fullscreen;
	/// 最後に出したメッセージ
	public String lastMessage;
	/// 最後に選択した値
	public boolean[] choiceFlags = new boolean[3];
	/// 最後に選択したテキスト
	public String[] choiceTexts = new String[3];
	/// 最後に出したメッセージウィンドウ名
	public String lastSpeaker;
	/// 追加データあり
	public boolean extended;
	/// スクリプト位置
	public int scriptPos;
	/// CGの状態
	public EffectParams cgState = new EffectParams();
	/// 再訪判定フラグ
	public boolean[] seenFlags = new boolean[5];
	/// 保存する変数
	public SaveHeader variables = new SaveHeader();
	/// 退避しているBGMとPCMのID
	public LinkedList pendingSoundIds;
	
	public SaveState() {
		// reset also creates the pending-sound list, so the list is never null after construction.
		reset();
	}
	
	//====================================================================================================
	// IOクラスからの操作
	//----------------------------------------------------------------------------------------------------
	
	/**
	 * セーブデータの容量を計算します。
	 * 
	 * @param version セーブデータバージョン
	 * @return セーブデータの容量
	 */
	public int calcSize(int version) {
		int size;
		// Version 5 and above use a base of 2348 bytes plus the variables, other versions 1708.
		// variables.write with a null output is used here only for its returned size.
		if (version >= 5) {
			size = 1708 + variables.write(null, version);
			size = 2348 + variables.write(null, version);
		} else {
			size = 1708 + variables.write(null, version);
		}
		if (version >= 2) {
			// 追加分
			size += 4 + cgState.write(null);
		}
		if (version == 3) {
			// Version 3 reserves 4 bytes per revisit flag, 20 for the five flags.
			size += 4 * seenFlags.length;
		}
		if (version >= 2) {
			// Versions 2 and up round the total up to a multiple of 256; for example 1800 becomes
			// 2055 & 0xFFFFFF00 = 2048.
			size += 255;
			size &= 0xFFFFFF00;
		}
		return size;
	}
	/**
	 * セーブデータをIOクラスへ書き込みます。
	 * 
	 * @param stream
	 * @return セーブデータの容量
	 */
	public int write(SaveDataStream stream) {
		// IOクラスの取り出し
		DataOutputStream output = null;
		if (stream != null) {
			output = stream.output;
		}
		// バージョンの取り出し
		int version = (stream != null) ? stream.version : 5;
		// セーブデータの容量計算
		int size = calcSize(version);
		// セーブ実行
		if (output != null) {
			try {
				// スロット名
				output.writeUTF(saveName != null ? saveName : "");
				// シナリオ上の章
				output.writeInt(chapter);
				output.writeBoolean(seenIntro);
				output.writeBoolean(skipMode);
				output.writeBoolean(autoMode);
				// サウンド
				output.writeBoolean(voiceOn);
				output.writeBoolean(bgmOn);
				output.writeBoolean(seEnabled);
				// 全画面メッセージ
				output.writeBoolean(fullscreen);
				// The last message is stored only while full screen is on; otherwise an empty
				// string is written.
				output.writeUTF((fullscreen && lastMessage != null) ? lastMessage : "");
				// 最後に選択した値
				for (int i = 0; i < 3; ++i) {
					boolean selected = choiceFlags[i];
					String text = choiceTexts[i];
					output.writeBoolean(selected);
					// A choice's text is kept only when that choice is selected.
					output.writeUTF(selected && text != null ? text : "");
				}
				// 最後に出したメッセージウィンドウ名
				output.writeUTF(lastSpeaker != null ? lastSpeaker : "");
				// 保存する変数
				variables.write(output, version);
				// スクリプト位置
				output.writeInt(scriptPos);
				
				// 追加分
				if (version >= 2) {
					// The fields after the script position must keep the order read expects:
					// extended flag, then CG state.
					output.writeBoolean(extended);
					cgState.write(output);
				}
				
				if (version == 3) {
					for(int i = 0; i < seenFlags.length; i++){
						output.writeBoolean(seenFlags[i]);
					}
				}
			} catch (IOException e) {
				// A write failure is only printed, and the computed size is still returned.
				e.printStackTrace();
			}
		}
		return size;
	}
	
	//====================================================================================================
	// 初期化
	//----------------------------------------------------------------------------------------------------
	
	/**
	 * 状態をリセットします。
	 */
	public void reset() {
		saveName = null;
		chapter = 0;
		skipMode = false;
		seenIntro = false;
		autoMode = false;
		voiceOn = false;
		bgmOn = false;
		seEnabled = false;
		fullscreen = false;
		lastMessage = null;
		for (int i = 0; i < choiceFlags.length; ++i) {
			choiceFlags[i] = false;
		}
		for (int i = 0; i < choiceTexts.length; ++i) {
			choiceTexts[i] = null;
		}
		lastSpeaker = null;
		extended = false;
		cgState.reset();
		for(int i = 0; i < seenFlags.length; i++){
			seenFlags[i] = false;
		}
		// 保存する変数
		variables.reset();
		
		// スクリプト位置
		scriptPos = -1;
		
		// The pending list is created on the first reset and emptied on every later one.
		if (pendingSoundIds == null) pendingSoundIds = new LinkedList();
		pendingSoundIds.clear();
	}
	
	/**
	 * 他の状態からコピーします。
	 * @param state コピー元のデータ
	 */
	public void copyFrom(SaveState state) {
		if (state == null) {
			return;
		}
		saveName = state.saveName;
		chapter = state.chapter;
		seenIntro = state.seenIntro;
		skipMode = state.skipMode;
		autoMode = state.autoMode;
		voiceOn = state.voiceOn;
		bgmOn = state.bgmOn;
		seEnabled = state.seEnabled;
		extended = state.extended;
		cgState.copyFrom(state.cgState);
		fullscreen = state.fullscreen;
		lastMessage = state.lastMessage;
		for (int i = 0; i < 3; ++i) {
			choiceFlags[i] = state.choiceFlags[i];
			choiceTexts[i] = state.choiceTexts[i];
		}
		for(int i = 0; i < seenFlags.length; i++){
			seenFlags[i] = state.seenFlags[i];
		}
		variables.copyFrom(state.variables);
		lastSpeaker = state.lastSpeaker;
		scriptPos = state.scriptPos;
		
		// Pending sound ids are not copied, so the copy starts with an empty list.
		clearSounds();
	}
	/**
	 * 退避しているBGMとPCMのIDをセーブデータのビット列へ反映します。
	 * <br>
	 * 補助メソッドです。
	 * @param sysSaves セーブデータ
	 */
	final void flushSounds(SysSaveData sysSaves) {
		if (pendingSoundIds == null || sysSaves == null || pendingSoundIds.isEmpty()) {
			return;
		}
		BitArray bodyBuffer = sysSaves.bodyBuffer;
		int length = pendingSoundIds.size();
		for (int i = 0; i < length; ++i) {
			// Each pending id is used as a bit index in the system save body, and these bits are
			// only ever set to true.
			int id = ((Integer) pendingSoundIds.get(i)).intValue();
			bodyBuffer.set(id, true);
		}
		// Clearing after the loop means each id is flushed once.
		pendingSoundIds.clear();
	}
	/**
	 * 退避しているBGMとPCMのID情報を破棄します。
	 * <br>
	 * 補助メソッドです。
	 */
	final void clearSounds() {
		if (pendingSoundIds == null) {
			return;
		}
		pendingSoundIds.clear();
	}
	
	//====================================================================================================
	// IOクラスからの操作
	//----------------------------------------------------------------------------------------------------
	
	/**
	 * IOクラスからセーブデータに読み込みます。
	 * 
	 * @param stream
	 * @return 処理が成功したか
	 */
	public boolean read(SaveDataStream stream) {
		// The stream must be non-null. Its version comes from a prior readHeader or from direct
		// assignment.
		DataInputStream input = stream.input;
		int version = stream.version;
		boolean result = input != null;
		if (result) {
			try {
				// スロット名
				saveName = input.readUTF();
				if (saveName.length() <= 0) {
					saveName = null;
				}
				// シナリオ上の章
				chapter = input.readInt();
				seenIntro = input.readBoolean();
				skipMode = input.readBoolean();
				autoMode = input.readBoolean();
				// サウンド
				voiceOn = input.readBoolean();
				bgmOn = input.readBoolean();
				seEnabled = input.readBoolean();
				// 全画面メッセージ
				fullscreen = input.readBoolean();
				lastMessage = input.readUTF();
				if (lastMessage.length() <= 0) {
					lastMessage = null;
				}
				// 最後に選択した値
				for (int i = 0; i < 3; ++i) {
					choiceFlags[i] = input.readBoolean();
					choiceTexts[i] = input.readUTF();
					if (choiceTexts[i].length() <= 0) {
						choiceTexts[i] = null;
					}
				}
				// 最後に出したメッセージウィンドウ名
				lastSpeaker = input.readUTF();
				if (lastSpeaker.length() <= 0) {
					lastSpeaker = null;
				}
				// 再訪判定フラグ
				for(int i = 0; i < seenFlags.length; i++){
					// Revisit flags are cleared first, so data without them (any version other
					// than 3) leaves them all false.
					seenFlags[i] = false;
				}
				// 保存する変数
				result &= variables.read(input);
				// スクリプト位置
				scriptPos = input.readInt();
				// Version1はここで終わり
				if (version >= 2) {
					extended = input.readBoolean();
					result &= cgState.read(input);
				}
				if (version == 3) {
					for(int i = 0; i < seenFlags.length; i++){
						seenFlags[i] = input.readBoolean();
					}
				}
			} catch (IOException e) {
				// An I/O error makes the read report failure; fields already assigned keep their
				// new values.
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}
}
