/*
 * Keeps one process-wide byte buffer that holds a serialized array of SavableItem records, and
 * moves it between memory and a single data file in the app's files directory. Each constructor
 * sets the directory and the buffer size, then calls loadFile right away and records the outcome
 * in loadFailed. saveItems serializes items into the buffer and, only on success, overwrites the
 * file with the whole buffer; loadItems deserializes from the buffer into items the caller
 * supplies. When at least one item is non-empty, the buffer starts with an int type id and an int
 * item count, followed by each item's own record as written by its writeTo.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//---------------------------------------------------------------------------

/**
*
* SavableItem の配列をバイナリとしてバッファに保持し、
* データファイルへの読み書きを行うクラスです。
*
**/
public class BillItemStore
{
	// データファイル名
	private static String contentsFileName	= new String( "contents.dat" );

	/**
	 * Static, so every instance shares it; each constructor replaces it, and loadFile swaps in a
	 * larger array when the file is longer than the current one.
	 */
	private static byte[]	buffer			= null;
	/**
	 * Each constructor sets this to the negation of loadFile's result, so it stays true when no
	 * data file exists yet.
	 */
	public  static boolean	loadFailed		= true;

	//---------------------------------------------------------------------------
	/**
	*
	* データファイル置き場のデフォルトです。
	*
	**/
	public static String	dataDir				= null;

	/**
	 * Makes loadItems and saveItems calls made through this instance run one at a time.
	 */
	private Object lock = new Object();

	//---------------------------------------------------------------------------
	/**
	*
	* データファイル名込みのフルパスを取得します。
	*
	**/
	static public String getDataFilePath()
	{
		// dataDir already ends with a separator because the constructors append one, so plain
		// concatenation gives the directory followed by the file name.
		return  ( dataDir + contentsFileName );
	}

	//---------------------------------------------------------------------------
	/**
	*
	* バッファの先頭にある商品アイテムの数を返します。
	* @param buffer バッファ
	* @return 商品数
	*
	**/
	public int readCount( byte[] buffer )
	{
		// Stays 0 when the buffer is shorter than the two leading ints, because the read failure
		// is caught and this default is returned.
		int resultValue = 0;

		ByteArrayInputStream byteIn =
			new ByteArrayInputStream(buffer);
		DataInputStream dataIn = new DataInputStream(byteIn);
		try {
			// The first int is the type id written by serializeItems; it is read only to move past
			// it to the count.
			@SuppressWarnings("unused")
			int classTypeIndex = dataIn.readInt();

			//商品の数
			resultValue = dataIn.readInt();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultValue;
	}

	//---------------------------------------------------------------------------
	/**
	*
	* 拡張クラスのロード処理
	*
	**/
	public void loadItems( SavableItem[] items)
	{
		// Reads from the shared buffer, so items reflect whatever loadFile or the last successful
		// serializeItems left there; the boolean result is not passed on.
		synchronized (lock) {
			deserializeItems( buffer, items);
		}
	}

	//---------------------------------------------------------------------------
	/**
	*
	* 拡張クラスのセーブ処理
	*
	**/
	public void saveItems( SavableItem[] items )
	{
		synchronized (lock) {
			// The file is rewritten only when every item wrote successfully; on failure both the
			// buffer and the file keep their previous contents.
			if(serializeItems( buffer, items )) {
				// Writes the entire buffer, not just the serialized bytes, so the file length
				// equals the buffer length and loadFile later reads all of it back.
				saveFile(this.getDataFilePath());
			}
		}
	}

	//---------------------------------------------------------------------------
	/**
	*
	* 指定されたファイル名でデータを置きます。
	*
	**/
	public BillItemStore(Context _context, String _fileName, int _numBilling )
	{
		// The two-argument constructor runs first and already calls loadFile with the earlier
		// static file name; the new name applies only to later loads and saves.
		this(_context, _numBilling);

		contentsFileName = _fileName;

	}

	//---------------------------------------------------------------------------
	/**
	*
	* 指定された DataDir の場所にデータを置きます。
	*
	**/
	public BillItemStore(Context _context, int _numBilling )
	{
		String path = null;
		try {
			// dataDir is static, so this resolved path replaces the directory for every instance.
			path = _context.getFilesDir().getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// /がついていないとき付ける
		if( path.charAt(path.length()-1) != File.separatorChar )
		{
			path = path + File.separatorChar;
		}

		dataDir = new String( path );

		// 32 KiB per billing item; for example _numBilling = 4 gives 4 * 32 * 1024 = 131072 bytes.
		buffer =
			new byte[ _numBilling * 32 * 1024 ];

		// Loads into the freshly sized buffer; a missing file or a read error leaves loadFailed
		// true.
		loadFailed =( ! loadFile() );

	}

	//---------------------------------------------------------------------------
	/**
	*
	* 指定された DataDir の場所にデータを置きます。
	*
	**/
	public BillItemStore( Context _context )
	{
		// Starts empty, so the branch below always runs and fills path from the files directory.
		String path = new String();
		if( path.length() == 0 )
		{
			try {
				path = _context.getFilesDir().getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if( path.charAt(path.length()-1) != File.separatorChar )
			{
				path = path + File.separatorChar;
			}
		}
		
		dataDir = new String( path );
		//64k * 8 = 512KBで固定。
		buffer = new byte[ 64 * 1024 * 8 ];

		// コンテンツ数が指定されていないことを通知する
		Log.e(
			"PROT",
			   "========================================================================================================\n"
			);

		// Logged at error level so the missing item count stands out; the size shown is
		// buffer.length / 1024.
		Log.e( "PROT", "BillItemListCtr:一時バッファ用としてデフォルト値16個分のバッファサイズが確保されます["+ ( buffer.length / 1024 ) + "KB]\n");
		Log.e(
			"PROT",
			"BillItemListCtr:アプリ内課金のコンテンツ数が指定されていません。リリース時には必ず設定してください。\n"
			);

		Log.e(
			"PROT",
			   "\n========================================================================================================"
			);

		// As in the other constructors, a missing file leaves loadFailed true.
		loadFailed = ( ! loadFile() );

	}

	//---------------------------------------------------------------------------
	/**
	*
	* ファイルからの読み込み処理
	*
	**/
	public boolean loadFile()
	{
		// Overwrites the shared buffer from offset 0 with the file's bytes; bytes past the file
		// length keep their old values.
		String filePath = getDataFilePath();

		int shortage;

		boolean result = true;

		FileInputStream inputStream = null;
        try {
            try {
                inputStream = new FileInputStream( filePath );
            }catch (FileNotFoundException e) {
                // A missing file is reported as a failure without touching the buffer; the finally
                // block still runs but finds no stream to close.
                return false;
            }

            //一次ロードバッファ
            shortage = inputStream.available();
            int offset = 0;
            // The buffer only grows: a 600000-byte file read against a 524288-byte buffer gets a
            // new 600000-byte array, while a smaller file is read into the existing array.
            if( shortage > buffer.length )
            {
                buffer = null;
                System.gc();
                buffer = new byte[shortage];
            }

	        // read may return fewer bytes than requested, so the loop moves offset forward and
	        // shrinks shortage until the whole length has been read.
	        while (shortage > 0 ) {
	            int readSize = inputStream.read(buffer, offset, shortage);
	            shortage -= readSize;
	            offset += readSize;
	        }

        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if(inputStream != null)
                {
                	inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        	inputStream = null;
        }

		return result;
	}

	//---------------------------------------------------------------------------
	/**
	*
	* ファイルへの書き出し。path をフルパスで渡すこと。
	*
	**/
	public boolean saveFile(String savePath)
	{
		Log.i( "BillItemListCtr", "saveData:" + savePath  );
		boolean result = true;

		FileOutputStream outputStream = null;
	    try {
			// With append set to false any existing file is truncated, so afterwards it holds
			// exactly buffer.length bytes.
			outputStream = new FileOutputStream( savePath , false );
	        outputStream.write(buffer);
	        outputStream.flush();

	    } catch (IOException e) {
	        e.printStackTrace();
	        result = false;
	    } finally {
			try {
				if(outputStream != null)
				{
					outputStream.close();
				}
	        } catch (IOException e) {
	            e.printStackTrace();
	            // A failing close also makes the result false, unlike in loadFile.
	            result = false;
	        }
	        outputStream = null;
	    }

		return result;
	}

	//---------------------------------------------------------------------------
	/**
	*
	* このクラスの一時バッファにあるバイナリデータの数=商品の数を返します。
	*
	**/
	public int getItemCount()
	{
		// Reads the count straight from the shared buffer, so it is 0 after clearData and
		// otherwise reflects the last load or successful save.
		return readCount(buffer);
	}

	/**
	 * 指定された配列にSavableItemのバイナリデータを書き込みます。
	 * @param dataBuffer
	 * @param items
	 * @return 成功した場合は true
	 */
	public boolean serializeItems( byte[] dataBuffer, SavableItem[] items )
	{
		// Null arguments report failure without touching dataBuffer.
		if (items == null || dataBuffer == null) {
			return false;
		}

		// SavableItemの配列のバイナリデータを指定されたバッファに書き込む

        ByteArrayOutputStream bao = new ByteArrayOutputStream(dataBuffer.length);
        DataOutputStream out = new DataOutputStream(bao);

        int maxElement = items.length;
        int validElements = 0;
		// The header's type id comes from the first element, so items must have at least one slot
		// and, when any item is valid, items[0] must be non-null.
		SavableItem firstElement = items[0];

		// Counts items that are non-null and not empty; this count goes into the header and bounds
		// the write loop below.
		for (int i=0; i<maxElement; i++) {
			if ((items[i] != null) && (items[i].isEmpty() == false)) {
				validElements++;
			}
		}

		// With no valid items nothing is written, the copy below moves zero bytes, dataBuffer
		// keeps its old contents, and the method still returns true.
		if (validElements != 0) {
			try {
				out.writeInt(firstElement.getTypeId());
				out.writeInt(validElements);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		boolean result = true;

		for (int i=0; i<validElements; i++) {
			SavableItem item = items[i];

			// Tags become -Save0, -Save1 and so on; PurchaseRecord ignores setTag, so its saved
			// tag stays as it was.
			item.setTag("-Save" + i);

			// A failing item ends the loop with result false, which skips the copy into
			// dataBuffer.
			if (item.writeTo(out) == false) {
				result = false;
				break;
			}
		}

		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (result == true) {
			// バイナリデータを指定されたバッファに書き込む
			byte[] outBuffer = bao.toByteArray();

			// Copies only the serialized length to the front of dataBuffer, so the bytes after it
			// keep their previous values; output longer than dataBuffer makes arraycopy throw.
			System.arraycopy(outBuffer, 0, dataBuffer, 0, outBuffer.length);
		}

		return result;
	}

	/**
	 * 指定された配列から SavableItem をロードします。
	 * @param dataBuffer
	 * @param items
	 * @return 成功した場合は true
	 */
	public boolean deserializeItems( byte[] dataBuffer, SavableItem[] items )
	{
		// Null arguments fail before any item is reset.
		if ((dataBuffer == null) || (items == null)) {
			return false;
		}

		// Every non-null item is reset first, so items beyond the stored count end up empty, as do
		// all items when the type id does not match.
		for (int i=0; i<items.length; i++) {
			if (items[i] != null) {
				items[i].reset();
			}
		}

		ByteArrayInputStream byteIn = new ByteArrayInputStream(dataBuffer);
		DataInputStream dataIn = new DataInputStream(byteIn);

		try {
			int classTypeIndex = dataIn.readInt();
			// A buffer zeroed by clearData reads as type 0 and count 0; type 0 differs from
			// PurchaseRecord's id, so nothing is loaded and false is returned.
			int itemCount = dataIn.readInt();

			//クラスの種類が異なっていた場合展開しない。
			if (classTypeIndex != items[0].getTypeId()) {
				return false;
			}

			// The caller's array must have at least itemCount slots.
			for (int i=0; i<itemCount; i++) {
				SavableItem item = items[i];

	            if (item != null) {
	            	item.reset();

	            	if (item.readFrom(dataIn, classTypeIndex) == false)
	            		return false;

					// The tag is set after reading, which replaces the stored tag for item classes
					// whose setTag changes it; PurchaseRecord keeps the tag it read.
					item.setTag("-Load");
	            }
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	//---------------------------------------------------------------------------
	/**
	*
	* 保持したデータを消去し、ファイルにも反映します。
	**/
	public void clearData()
	{
        // Zeroes the whole buffer and writes it out, so the file keeps its length but its header
        // now reads as type 0 with a count of 0.
        int i = 0;

        for( i = 0 ; i < buffer.length; i++ ) {
        	buffer[i] = 0;
        }

		saveFile( getDataFilePath() );

	    Log.i( "BillItemListCtr", "debugClearListDelete" );
	}
}
