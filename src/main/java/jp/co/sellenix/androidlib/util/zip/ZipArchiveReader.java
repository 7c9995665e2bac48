/*
 * Extracts, or only walks, the entries of a ZIP archive file whose first entry is named after the
 * app package and holds an int version code, which is the form ZipArchiveWriter writes.
 * readZipFile opens the file, and readZipStream checks that header entry. It then hands each later
 * file entry to extractInternal or extractExternal, chosen by the internalOnly flag that
 * setOutputDir sets from whether the output directory contains the external storage path. The 8 KB
 * buffer, the error flag and the bytesWritten total are instance state, shared by every call on
 * one reader.
 */
package jp.co.sellenix.androidlib.util.zip;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;

/**
 * 圧縮ファイルからデータを読み取ります
 */
public class ZipArchiveReader {
	public static final String externalPrefix = DeviceInfo.getExternalStoragePath();
	private byte[] buffer = null;
	private String baseDir = null;
	private String outputDir = "";
	/**
	 * When true, file entries are written through Context.openFileOutput and directory entries are
	 * passed over.
	 */
	private boolean internalOnly = false;
	/**
	 * Set when the header read fails or when any exception occurs while reading the stream. It is
	 * cleared when readZipFile finds the archive file or when checkHeader reads a version code.
	 */
	public boolean error = false;
	public Context context = null;
	private int openMode = Context.MODE_PRIVATE;
	/**
	 * Sum of the bytes read from the file entries of the last archive; it is counted even when
	 * only listing.
	 */
	private long bytesWritten = 0;

	public ZipArchiveReader( Context context, String outputDir, boolean appendMode ) {
		buffer = new byte[8192];
		this.context = context;
		baseDir = new String( this.context.getFilesDir().getPath() + File.separator );
		setOutputDir( outputDir );
		setAppendMode( appendMode );
	}

	public final void setAppendMode(boolean enable){
		// These flags become the mode passed to openFileOutput for internal extraction; false
		// restores MODE_PRIVATE.
		if(enable) openMode = Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE;
		else openMode  = Context.MODE_PRIVATE;
	}

	/**
	 * Walks every entry and counts its bytes, but writes no files or directories.
	 */
	public final boolean listZip( String archiveFilePath ){
		return readZipFile( archiveFilePath, true );
	}

	public final boolean extractZip( String archiveFilePath ){
		return readZipFile( archiveFilePath, false );
	}

	/**
	 * ヘッダ情報読み取り・表示
	 * @param stream
	 * @param entry
	 * @return
	 */
	protected boolean checkHeader(ZipInputStream stream, ZipEntry entry) {
		boolean result = true;
		if ((stream == null) || (entry == null)) result = false;

		if (result) {
			// The first entry must be named exactly the package name; any other first entry, or an
			// empty archive (null entry), makes the whole read fail.
			if (entry.getName().compareTo( context.getPackageName() ) == 0){
				DataInputStream in = new DataInputStream( stream );
				int versionCode;
				try {
					// Reads the four big-endian bytes that ZipArchiveWriter.writeHeader stored; an
					// entry that is too short throws, which sets error.
					versionCode = in.readInt();
				} catch (Exception e) {
					e.getStackTrace();
					error = true;
					return false;
				}
				if(EngineCore.debugMode) Log.i("ZipArchiveReader","Ext Info VersionCode: " + versionCode);
				error = false;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * アーカイブを展開します
	 * @param stream
	 * @param entry
	 * @return
	 */
	protected boolean extractInternal(ZipInputStream stream, ZipEntry entry, boolean debug ) {
		boolean result = true;
		if ((stream == null) || (entry == null)) result = false;

		if ( result == true ) {
			long size = entry.getSize();
			String name = entry.getName();
			long time = entry.getTime();

			// This path is built from baseDir, the app files directory, and it is the file whose
			// modification time is set after the copy.
			File lastModifiedDate = new File( this.baseDir + name );

			FileOutputStream localFile = null;
			long wsize = 0;

			try {
				// In listing mode no file is opened, and the loop below only counts bytes.
				if ( debug == false ) {
					localFile = context.openFileOutput( this.outputDir + name, this.openMode );
				}
	
				for (;;) {
					// ZipInputStream.read returns -1 at the end of the current entry, so the loop
					// copies this one entry, not the rest of the archive.
					long bytes = stream.read(buffer);
					if (bytes == -1) break;
					wsize += bytes;
					if ( localFile != null ) {
						localFile.write(buffer, 0, (int) bytes);
					}
				}
				// Only an entry read to its end adds to the total; an IOException returns false
				// and leaves the total unchanged.
				this.bytesWritten += wsize;
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if ( localFile != null ) {
					try {
						localFile.flush();
						localFile.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			lastModifiedDate.setLastModified( time );
			if( EngineCore.debugMode ){
				Log.i("ZipArchiveReader", "Save Local Name[" + name + "] size[" + size
						+ "/ " + wsize + "] date[" + new Date( entry.getTime() ) + "]" );
			}
		}
		return result;
	}

	/**
	 * アーカイブを展開します
	 * @param stream
	 * @param entry
	 * @return
	 */
	protected boolean extractExternal( ZipInputStream stream, ZipEntry entry, boolean debug ) {
		boolean result = true;
		if ((stream == null) || (entry == null)) result = false;

		if ( result == true ) {
			long size = entry.getSize();
			String name = entry.getName();

			// outputDir is joined to the entry name by plain concatenation, so it needs a trailing
			// separator to act as a directory rather than a name prefix.
			File localFile = new File( this.outputDir + name );

			FileOutputStream localOutputFile = null;
			long wsize = 0;
			try {
				// Entries whose names lead outside outputDir are refused before any file is
				// opened; the false result ends the extraction in readZipStream.
				if ( !isInsideOutputDir( localFile ) ) {
					if( EngineCore.debugMode ){
						Log.e("ZipArchiveReader", "Invalid Entry Name[" + name + "]");
					}
					return false;
				}
				if ( debug == false ) {
					// Passing false truncates an existing file instead of appending to it.
					localOutputFile = new FileOutputStream( localFile, false );
				}
				for (;;) {
					long bytes = stream.read(buffer);
					if (bytes == -1) break;
					wsize += bytes;
					if ( localOutputFile != null ) {
						localOutputFile.write(buffer, 0, (int) bytes);
					}
				}
				this.bytesWritten += wsize;
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if ( localOutputFile != null ) {
					try {
						localOutputFile.flush();
						localOutputFile.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The entry's stored time is applied only after the finally block has closed the
			// output.
			localFile.setLastModified( entry.getTime() );
			if( EngineCore.debugMode ){
				Log.i("ZipArchiveReader", "External Name[" + name + "] size[" + size
						+ "/ " + wsize + "] date[" + new Date( entry.getTime() ) + "]");
			}
		}
		return result;
	}

	/**
	 * 展開先ファイルが出力ディレクトリ内に収まっているかを判定します
	 * @param target 展開先ファイル
	 * @return true-出力ディレクトリ内
	 */
	private boolean isInsideOutputDir( File target ) throws IOException {
		// Both sides are made canonical so that "." and ".." segments and symbolic links are
		// resolved before the prefix test. Example: outputDir /sdcard/x/ with entry ../y gives
		// /sdcard/y, which does not start with /sdcard/x/, so it is refused.
		String base = new File( this.outputDir ).getCanonicalPath();
		// Canonical paths drop the trailing separator; adding it back keeps /sdcard/xy/a from
		// counting as inside /sdcard/x/.
		if ( this.outputDir.endsWith( File.separator ) && !base.endsWith( File.separator ) ) {
			base += File.separator;
		}
		return target.getCanonicalPath().startsWith( base );
	}

	public final boolean setOutputDir( String dir ) {
		outputDir = dir;
		// This is a containment test, so a directory string that holds the external storage path
		// anywhere is treated as external.
		if (outputDir.indexOf( externalPrefix ) == -1) {
			this.internalOnly = true;
		} else {
			this.internalOnly = false;
		}

		return true;
	}

	/**
	 * アーカイブ内のエントリ全てを読み取ります
	 * @param stream
	 * @param debug
	 * @return
	 */
	private final boolean readZipStream( InputStream stream, boolean debug ){
		boolean result = false;
		ZipInputStream zipStream = null;
		ZipEntry entry = null;

		if ( stream != null ){
			zipStream = new ZipInputStream( stream );
			try{
				// Only external output needs its directory created up front; internal files go
				// through openFileOutput.
				if ( this.internalOnly == false ) {
					File file = new File( this.outputDir );
					if(!file.exists())
						file.mkdirs();
				}

				this.bytesWritten = 0;

				// The first entry is consumed as the header and is never extracted.
				entry = zipStream.getNextEntry();
				if ( checkHeader( zipStream, entry ) ) {
					result = true;
					while ((entry = zipStream.getNextEntry()) != null) {
						// This check runs after the next entry is fetched, so a failed entry stops
						// the loop on the following iteration.
						if (!result) break;

						if ( entry.isDirectory() == false ){
							if ( this.internalOnly == true ) {
								result = extractInternal( zipStream, entry, debug );
							} else {
								result = extractExternal( zipStream, entry, debug );
							}
						} else if ( this.internalOnly == false
								&& debug == false ) {
							File dir = new File( this.outputDir + entry.getName() );
							if ( !isInsideOutputDir( dir ) ) {
								result = false;
								// The continue reaches the break at the top of the loop, so a
								// directory name that leads outside outputDir ends the extraction
								// with false.
								continue;
							}
							dir.mkdirs();
							if( EngineCore.debugMode ){
								Log.i("ZipArchiveReader", "Directory Name[" + entry.getName() + "]");
							}
						}
					}
				}
			}catch ( Exception e ){
				e.printStackTrace();
				// Any exception, including an IOException from isInsideOutputDir or a corrupt
				// archive, sets error and fails the read.
				this.error = true ;
				result = false;
			}finally{
				if( zipStream != null ){
					try{
						zipStream.close();
					}catch( Exception e ){
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * ファイルからアーカイブを読み取ります
	 * @param archiveFilePath アーカイブファイルパス
	 * @param debug true-展開処理を行わない（読み取り処理のみ）/false-展開処理を行う
	 * @return 成功
	 */
	private final boolean readZipFile( String archiveFilePath, boolean debug ){
		boolean result = false;
		FileInputStream stream = null;
		File file = null;

		if( archiveFilePath != null ){

			file = new File( archiveFilePath );
			boolean isFind = file.exists();

			if( EngineCore.debugMode ){
				Log.d("ZipArchiveReader", "Load ZipFile[" + archiveFilePath + "] FileFound[" + isFind + "] OutPutDir[" + this.outputDir + "]");
			}
			if( isFind ){
				// error is reset only when the file exists; a null path or a missing file returns
				// false and leaves error as it was.
				this.error = false ;

				try{
					stream = new FileInputStream( file );
					result = readZipStream( stream, debug );
				}catch( Exception e ){
					e.printStackTrace();
				}finally{
					if( stream != null ){
						try{
							stream.close();
						}catch( Exception e ){
							e.printStackTrace();
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Holds the total from the last run that reached readZipStream; a run that fails partway keeps
	 * the count of the entries read before the failure.
	 */
	public final long getBytesWritten() {
		return bytesWritten;
	}
}
