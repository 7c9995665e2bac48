/*
 * Builds a ZIP archive from file and directory paths queued with addEntry. It first writes a
 * header entry named after the app package that holds EngineCore.versionCode, which is the form
 * ZipArchiveReader expects. createArchive opens the target file, then writeArchive walks the
 * queued paths in order, sorting each into the app files directory or external storage. Files are
 * copied through writeEntry with the 8 KB buffer. The queue is kept across calls until
 * clearEntries empties it.
 */
package jp.co.sellenix.androidlib.util.zip;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;

public class ZipArchiveWriter {
	public static final String externalPrefix = DeviceInfo.getExternalStoragePath();
	private byte[] buffer = null;
	/**
	 * Raw list that writeArchive casts back to String; addEntry is the only method that adds to
	 * it.
	 */
	private ArrayList entries = null;
	public Context context = null;


	// アプリのファイル保存ディレクトリ（末尾に区切り文字付き）
	public String baseDir = null;

	public ZipArchiveWriter( Context context ) {
		this.buffer = new byte[8192];
		this.entries = new ArrayList();
		this.entries.ensureCapacity( 256 );
		this.context = context;

		this.baseDir = new String( this.context.getFilesDir().getPath() + File.separator );
	}

	/**
	 * パッケージ情報書き込み
	 * @param stream
	 */
	protected void writeHeader( ZipOutputStream stream ){
		ZipEntry entry = new ZipEntry( context.getPackageName() );
		DataOutputStream out = new DataOutputStream( stream );
		try {
			stream.putNextEntry( entry );
			// DataOutputStream writes the int as four big-endian bytes into the open entry;
			// failures are only printed, and archive writing goes on.
			out.writeInt( EngineCore.versionCode );
			stream.closeEntry();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearEntries(){
		this.entries.clear();
	}

	/**
	 * Zipエントリの追加
	 * @param path エントリパス
	 * @return true-Path指定あり/false-Pathがない
	 */
	public final boolean addEntry( String path ){
		boolean res;
		// A null path is refused; duplicate paths are kept and written again.
		if( path == null ){
			res = false;
		}else{
			this.entries.add( path );
			res = true;
		}
		return res;
	}

	/**
	 * zipファイルを出力します。
	 * @param outputStream 出力先ストリーム
	 * @return 
	 */
	private boolean writeArchive( OutputStream outputStream ){
		ZipOutputStream zos = new ZipOutputStream( new BufferedOutputStream( outputStream ) );
		// Starts as true, so an empty queue yields an archive holding only the header and returns
		// true.
		boolean result = true;
		int total = this.entries.size();
		int index;
		FileInputStream stream = null;
		File file = null;
		String name = null;
		String path = null;
		String dirName = null;
		boolean isDir = false;
		int i;

		String baseDirLocal = context.getFilesDir().getPath() + File.separator;
		try {
			zos.setMethod(  java.util.zip.ZipOutputStream.DEFLATED );
			writeHeader( zos );

			for ( i = 0; i < total; i++ ) {
				path = (String) this.entries.get(i);

				name = null;
				isDir = false;
				stream = null;
				// Reset for each path; paths that are skipped or written as directories set it
				// back to true below, so only a failed write or an exception ends the loop with
				// false.
				result = false;
				if ( path.indexOf( this.externalPrefix ) == -1 ){
					//ローカルファイル
					if( EngineCore.debugMode ){
						Log.i("ZipArchiveWrite","Local File[" + path + "]");
					}

					// A local path that does not contain the files directory is read relative to
					// it. If that file is missing, FileNotFoundException aborts the whole archive
					// with false, whereas a missing absolute local path is logged and skipped.
					if ( path.indexOf( baseDirLocal ) == -1 ){
						File localFile = new File( baseDirLocal + path );
						stream = new FileInputStream( localFile );
						file = localFile;
					}else{
						file = new File( path );
						if( file.exists() ){
							stream = new FileInputStream( file );
						}
					}

					result = ( stream != null ) ? true : false;
				}else{
					if( EngineCore.debugMode ){
						Log.i("ZipArchiveWrite","External File[" + path + "]");
					}

					//外部ストレージ
					file = new File( path );

					// Existing external files are read. Directories, and missing paths with no dot
					// anywhere in them, become directory entries; other missing external paths are
					// logged and skipped.
					if ( file.isFile() && file.exists() == true ){
						stream = new FileInputStream( file );
						result = true;
					} else if ( file.isDirectory() ){
						isDir = true;
					} else if ( file.exists() == false && path.lastIndexOf( "." ) == -1 ){
						isDir = true;
					}
				}

				if ( result == false ){
					if ( isDir ) {
						//ディレクトリ
						int len = path.length();
						index = path.lastIndexOf( File.separator );
						// The entry name is the last path segment plus a separator. Example:
						// /a/b/data/ ends in a separator, so the search resumes before it and
						// gives data/, while /a/b/data also gives data/. A path one character long
						// writes nothing.
						if ( len > 1 ){
							if ( index == len - 1 ){
								index = path.lastIndexOf( File.separator, index - 1 ) + 1;
								dirName = path.substring( index, len );
							}else{
								dirName = path.substring(  index + 1,   len ) + File.separator;
							}
							zos.putNextEntry( new ZipEntry( dirName ) );
							zos.closeEntry();

							if( EngineCore.debugMode ){
								Log.i("ZipArchiveWrite", "[" + i + "] Make Directory[" + dirName + "] " + index + " " + len );
							}
						}
					}else{
						if( EngineCore.debugMode ){
							Log.e("ZipArchiveWrite", "[" + i + "] FileNotFound[" + path + "]" );
						}
					}
					result = true;
					continue;
				}

				// available() is taken as the file's size; writeEntry uses the same value to
				// decide how many bytes to copy.
				int size = stream.available();

				if( EngineCore.debugMode ){
					Log.i("ZipArchiveWrite", "[" + i + "]SrcFile[" + path + "]size[" + size + "]" );
				}

				// External names keep the path below the storage root, e.g. root + /app/a.dat
				// becomes app/a.dat. Local names keep only the file name, so same-named files from
				// different local folders get the same entry name.
				index = path.indexOf( this.externalPrefix );
				if( index != -1 ){
					name = path.substring(  index + this.externalPrefix.length() + 1 ,   path.length() );
				}else{
					index = path.lastIndexOf( File.separator );
					//ローカルファイル
					name = path.substring(  index + 1,   path.length() );
				}

				result = writeEntry( zos, stream, file, new ZipEntry( name ) );
				stream.close();
				stream = null;

				if( result ){
					if( EngineCore.debugMode ){
						Log.i("ZipArchiveWrite","AddZipEntry[" + name + "]" );
					}
				}else{
					// A failed entry stops the loop; finally still finishes the archive with the
					// entries written so far.
					break;
				}
			}
		}catch( IOException e ){
			e.printStackTrace();
			result = false;
		}catch( Exception e ){
			e.printStackTrace();
			result = false;
		}finally{
			if ( stream != null ) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if ( zos != null ) {
				try {
					// finish writes the ZIP central directory before the stream is closed.
					zos.finish();
					zos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	protected boolean writeEntry( ZipOutputStream zos, InputStream is, File entryFile, ZipEntry entry ){
		boolean result = false;
		// Both the output stream and the source file are required; the file's modification time
		// becomes the entry time.
		if ( ( zos == null ) || ( entryFile == null ) ) return result;
		try {
			int writeSize = ( int )is.available();
			entry.setTime( entryFile.lastModified() );
			entry.setMethod( java.util.zip.ZipOutputStream.DEFLATED );

			zos.putNextEntry( entry );
			int size;
			// Copies the byte count from available() in chunks of at most the 8192-byte buffer,
			// subtracting each read's actual count; for example, 20000 bytes are copied as 8192,
			// 8192 and 3616.
			while ( writeSize > 0 ) {
				size = is.read( buffer, 0, writeSize > buffer.length ? buffer.length : writeSize );
				writeSize -= size;
				zos.write( buffer, 0, size );
			}
			zos.closeEntry();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * ファイルにアーカイブデータを出力します
	 * @param writeFilePath 出力対象のファイル
	 * @return 成功
	 */
	public boolean createArchive( String writeFilePath ){
		
		boolean result = false;
		FileOutputStream stream = null;

		if( writeFilePath != null ){
			File file = new File( writeFilePath );

			boolean fileFound = file.exists();

			if( EngineCore.debugMode ){
				Log.d("ZipArchiveWrite", "Create ZipFile[" + writeFilePath
						+ "] FileFound[" + fileFound + "] Write[" + file.canWrite() + "]");
			}

			try {
				// Passing false truncates an existing file; the existence check above only feeds
				// the debug log.
				stream = new FileOutputStream( file, false );
				result = writeArchive( stream );
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if ( stream != null ) {
					try {
						stream.flush();
						stream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		return result;
	}
}
