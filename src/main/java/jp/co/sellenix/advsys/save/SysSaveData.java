/*
 * Holds one process-wide system save record (titles, an int slot table, two bit arrays and a
 * footer SaveData) and maps it to and from a fixed-size byte image kept in advsys.dat.
 * computeLayout derives the image size and footer position from the current array lengths and
 * footer size, and both saveAt and loadFrom call it first so they agree on where the footer
 * starts. The constructor sizes the shared fileBytes buffer with save(null), and saveToFile and
 * loadFromFile move that buffer to and from disk. loadFromFile writes a default file instead when
 * the existing one is missing or larger than the buffer.
 */
package jp.co.sellenix.advsys.save;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.util.BitArray;
import jp.co.sellenix.androidlib.util.LogUtil;

/** システム内部用のセーブ情報の保持 */
public class SysSaveData {
	
	/** シングルトンインスタンス */
	private static SysSaveData instance = new SysSaveData();
	
	/** タイトル文字列 */
	private String title = null;
	private String subtitle = null;
	
	//+---------------------------------------------
	// 以下の値は ファイル直接記述の値と対応
	//+---------------------------------------------

	/** セーブデータ スロット */
	public int[] slots = null;
	
	/** チャンクデータ bit array */
	public BitArray bodyBuffer;
	
	/** 使用フラグ bit array */
	public BitArray thumbBuffer;
	
	/** システムフラグ データ */
	public SaveData footer = null;
	
	/**
	 * ファイル内容byte配列
	 */
	private byte[] fileBytes = null;

	/** レイアウト計測ヘルパ */
	SaveLayout layout = new SaveLayout(this);

	//+---------------------------------------------
	//	protected 初期化系
	//+---------------------------------------------

	/**
	 * コンストラクタ
	 */
	protected SysSaveData() {

		subtitle = null;
		title = null;
		
		// These must exist before save(null) below, because computeLayout reads their lengths to
		// size fileBytes.
		slots = new int[4096];
		bodyBuffer = new BitArray( 320000 );
		thumbBuffer = new BitArray( 16384 );
		footer = new SaveData();

		// save(null) は必要なデータサイズを返す
		fileBytes = new byte[ save(null) ];

		// reset only clears contents and leaves the array lengths the header size depends on.
		reset();
	}

	//+---------------------------------------------
	//	public get/setter
	//+---------------------------------------------
	/**
	 * シングルトンインスタンス取得
	 * @return シングルトンインスタンス
	 */
	public static SysSaveData getInstance() {
		return instance;
	}

	/**
	 * 各データサイズ等レイアウトの計算
	 */
	private void computeLayout( SaveLayout layout, int offset ) {
		// 各データサイズ等の計算

		layout.headerSize = (
				+ 68 												// Header余分
				+ ( slots.length * 4 ) 									// slots
				+ ( bodyBuffer.getBytes().length ) 	// bodyBuffer
				+ ( thumbBuffer.getBytes().length ) 	// thumbBuffer
				+ 1023) & (~1023);									// 1kB アライン


		// The header was rounded up to a multiple of 1024 above, e.g. a raw 1500 bytes becomes
		// (1500+1023)&~1023 = 2048; bodySize is whatever footer.serialize reports for a null
		// array.
		layout.bodySize = footer.serialize((byte[])null);

		// 最終データサイズ
		layout.totalSize = layout.headerSize + layout.bodySize + 1023 & (~1023);

		// ---------------------------------------------
		layout.offset = offset;
		// Because + binds tighter than &, totalSize is (headerSize+bodySize+1023)&~1023, e.g.
		// 2048+300 rounds up to 3072; endOffset is where the footer starts, right after the padded
		// header.
		layout.endOffset = layout.offset + layout.headerSize;
	}

	//+---------------------------------------------
	//	public method
	//+---------------------------------------------

	/**
	 * システムセーブファイルのパスを返す
	 * @return システムセーブファイルのパス
	 */
	public static String getFilePath() {
		// No separator is added between EngineCore.localFilePath and the file name.
		return new StringBuilder(String.valueOf(EngineCore.localFilePath)).append("advsys.dat").toString();
	}

	/**
	 * このセーブデータをバイト配列に格納する
	 * @return データサイズ byte (書き込み失敗時は-1)
	 */
	public int save(byte[] saveBytes) {
		return saveAt(saveBytes, 0);
	}

	/*
	    dataSize    int
	    title       UTF
	    subtitle    UTF
	    slots       int[]
	    bodyBuffer  byte[]
	    thumbBuffer byte[]

	    footer      offset + headerSize の位置
	    */
	/**
	 * このセーブデータをバイト配列に格納する
	 * 配列がnullまたは小さい場合は何も書かずに必要なサイズを返す
	 * @return データサイズ byte (書き込み失敗時は-1)
	 */
	public int saveAt(byte[] saveBytes, int offset) {
		// 各データサイズ等の計算
		computeLayout(layout, offset);

		int totalSize = layout.totalSize;// 最終データサイズ
		// result starts as the required size, so a null or too-short array gets that size back
		// with nothing written, and a write failure replaces it with -1.
		int result = totalSize;

		int bodyStart = layout.offset; // 書き出し開始位置
		int footerStart = layout.endOffset; // footerの書き出し位置

		//+---------------------------------------------
		// 出力処理
		//+---------------------------------------------
		if( ( saveBytes != null ) && ( saveBytes.length-offset >= totalSize ) )
		{
			BufferOutputStream bos = new BufferOutputStream(saveBytes);
			// bodyStart is handed over as the place where the streamed header writes begin, in the
			// order the block comment lists.
			bos.setBufferAt(saveBytes, bodyStart);
			DataOutputStream dos = new DataOutputStream(bos);
			try {
				do {

					// The leading int is the padded total size; loadFrom reads it and discards it.
					dos.writeInt( totalSize );
					// getTitle and getSubtitle substitute empty strings for null, so writeUTF
					// always receives a value.
					dos.writeUTF( getTitle() );
					dos.writeUTF( getSubtitle() );

					for( int s : slots ) { dos.writeInt( s ); }

					dos.write( bodyBuffer.getBytes() );
					// The footer below bypasses the stream and goes straight into saveBytes at
					// footerStart, so bytes between the end of the streamed header and footerStart
					// are not written here.
					dos.write( thumbBuffer.getBytes() );

					// footerは最後に
					footer.serializeAt( saveBytes, footerStart );

				} while(false);
			} catch (IOException e) {
				e.printStackTrace();
				// saveToFile sees this -1 as a mismatch with save(null) and does not write the
				// file.
				result = -1;
			}finally{
				if( dos != null ) {
					try {
						dos.flush();
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	/**
	 * 使用済フラグの追加
	 * @param index 使用済みのセーブファイル
	 */
	public void markFileUsed( int index )
	{
		// Out-of-range indices are ignored without a log; the debug line appears only when a bit
		// changes from unused to used.
		if( index >= 0 && index < thumbBuffer.getSize() ) {
			if(EngineCore.debugMode && !thumbBuffer.get(index)) {
				LogUtil.debug( "["+index+"]番目のファイルを使用済にしました！" );
			}
			thumbBuffer.set( index, true );
		}
	}

	/**
	 * タイトル、サブタイトル説明の設定
	 * @param title タイトル文字列
	 * @param subtitle サブタイトル文字列
	 */
	public void setTitles( String title, String subtitle )
	{
		// Empty strings collapse to null, which the getters turn back into "", so a saved empty
		// title reloads as null and reads back the same way.
		this.title = (title==null)? null : ( (title.length()<=0)? null : new String( title ) );
		this.subtitle = (subtitle==null)? null : ( (subtitle.length()<=0)? null : new String( subtitle ) );
	}

	/**
	 * 使用済チェックの取得
	 * @param index 使用済みのセーブファイル
	 * @return 使用済の場合はtrue, それ以外はfalse
	 */
	public boolean isFileUsed( int index )
	{
		// Out-of-range indices answer false and log instead of throwing.
		boolean result = false;

		if( index >= 0 && index < thumbBuffer.getSize() )
		{
			result = thumbBuffer.get( index );
		}
		else
		{
			LogUtil.debug( "SysSaveData::getUseFileFlag("+index+")インデックス範囲外です" );
		}

		return result;
	}

	/**
	 * このセーブデータをバイト配列から読み込む
	 * @return 読み込めたらtrue
	 */
	public boolean loadFrom(byte[] targetBytes, int offset) {
		boolean result = true;

		// 各データサイズ等の計算
		computeLayout( layout, offset );

		// Offsets come from the current array sizes, so the bytes must come from a save made with
		// the same sizes and footer length.
		int bodyStart = layout.offset; // 読み込み開始位置
		int footerStart = layout.endOffset; // footerの読み込み位置

		//+---------------------------------------------
		// 入力処理
		//+---------------------------------------------

		ByteArrayInputStream bis = new ByteArrayInputStream(targetBytes, bodyStart, targetBytes.length-bodyStart);
		DataInputStream dis = new DataInputStream(bis);

		try {
			do {
				// The stored size is skipped without being checked.
				dis.readInt(); 	// 4byte

				// Java evaluates arguments left to right, so the first string read becomes the
				// title, matching the write order.
				setTitles( dis.readUTF(), dis.readUTF() );

				for( int i = 0, len = slots.length; i < len; ++i )
				{
					slots[i] = dis.readInt();
				}

				// Reads into the arrays getBytes returns, in the same order they were written.
				dis.read( bodyBuffer.getBytes() );
				dis.read( thumbBuffer.getBytes() );

				// footer
				footer.deserializeAt(targetBytes, footerStart);

			} while(false);
		}
		catch( IOException ex ) {
			ex.printStackTrace();
			// Fields read before the failure keep their new values; nothing is rolled back.
			result = false;
		}finally{
			if( dis != null ) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if( bis != null ) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/** 内容をリセットする*/
	public void reset()
	{
		subtitle = null;
		title = null;

		// slot初期化
		for(int i=0, len=slots.length; i<len;++i ) { slots[i] = 0; }

		bodyBuffer.clear();
		thumbBuffer.clear();
		footer.resetToDefaults();
	}

	/**
	 * タイトル文字列を返す
	 * @return タイトル文字列
	 */
	public String getTitle()
	{
		return (title == null)? "" : title;
	}

	/**
	 * サブタイトル文字列を返す
	 * @return サブタイトル文字列
	 */
	public String getSubtitle()
	{
		return (subtitle == null)? "" : subtitle;
	}

	/**
	 * システムセーブデータをファイルに書き出す
	 * @return ファイルに落とすことができたらtrue
	 */
	public boolean saveToFile()
	{
		boolean result = false;

		if( fileBytes != null )
		{
			String filePath = SysSaveData.getFilePath();
			FileOutputStream fos = null;

			try
			{
				// fileBytes was sized from save(null) at construction; this catches a layout that
				// has grown since.
				if( fileBytes.length < save( null ) )
				{
					LogUtil.error( "システムセーブを行うためのテンポラリが足りません" );
				}
				else if( save(fileBytes) != save(null) )
				{
					LogUtil.error( "システムセーブデータの作成に失敗しました" );
				}
				else
				{
					// save(fileBytes) equals save(null) only when the write succeeded, since
					// failure returns -1; false truncates any existing file before the whole
					// buffer is written.
					fos = new FileOutputStream( filePath, false );
					fos.write( fileBytes );
					fos.flush();

					result = true;
				}
			}
			catch( FileNotFoundException ex ) { ex.printStackTrace(); }
			catch( IOException ex ) { ex.printStackTrace(); }
			finally
			{
				if( fos != null )
				{
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed close turns a reported success back into failure.
						result = false;
					}
				}
			}
		}

		return result;
	}

	/**
	 * ファイル内のバイナリデータからシステムセーブデータを構成する
	 * @return ファイルから読み込むことができたらtrue
	 */
	public boolean loadFromFile()
	{
		boolean result = false;

		if( fileBytes != null )
		{
			String filePath = getFilePath();

			FileInputStream fis = null;

			do
			{
				try {
					fis = new FileInputStream( filePath );
				} catch (FileNotFoundException e) {
					// ファイルなくてもok
					reset();
					// A missing file is not an error: defaults are written and the result is
					// whether that write worked.
					result = saveToFile();
					break;
				}
				try
				{
					int len = fis.available(); // ファイルサイズ
					// The available() count serves as the file length; a file larger than
					// fileBytes is discarded and overwritten with defaults.
					if( len > fileBytes.length )
					{
						LogUtil.error( "システムセーブデータのファイルサイズが想定外です" );
						reset();
						result = saveToFile();
						break;
					}
					int cnt = 0;

					// read may return fewer bytes than asked, so this loops until len bytes have
					// been copied into fileBytes.
					while( len > 0 )
					{
						int f = fis.read( fileBytes, cnt, len );
						len -= f;
						cnt += f;
					}

					// Parses from offset 0, matching saveToFile, which fills fileBytes through
					// save at offset 0.
					result = loadFrom(fileBytes, 0);

				} catch (FileNotFoundException e) {
					reset();
					result = saveToFile();
				}
				catch ( IOException  e) { e.printStackTrace(); }
				finally
				{
					if( fis != null ) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} while(false);
		}

		return result;
	}

}
