package jp.co.sellenix.androidlib.download;

import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DownloadFileList{
	
	public ArrayList entries = new ArrayList();
	public ArrayList urls = new ArrayList();
	public Long totalSize = 0L;
	public Long newSize = 0L;
	public Long usedSize = 0L;

	/**
	 * Returns the size of the file, or of its partly downloaded name+".download" copy when the
	 * file is absent, and -1 when neither exists.
	 */
	public static long getFileLength(String dirPath, String fileName)
	{
		long fileSize = -1;
		String fileFullPath = PathUtil.joinPath( dirPath, fileName );
		File f = new File(fileFullPath);
		if(f == null || f.exists() == false) {
			fileFullPath = PathUtil.joinPath( dirPath, fileName + ".download" );	// ダウンロード途中のファイルを検索
			f = new File(fileFullPath);
			if(f == null || f.exists() == false) {
				return fileSize;
			}
		}
		fileSize = f.length();
		return fileSize;
	}

	private void addEntry(String p, long size, String hash)
	{
		this.entries.add(new FileEntry(p, size, hash));
	}

	private void addUrl(String p)
	{
		this.urls.add(p);
	}

	private void clearEntries()
	{
		this.entries.removeAll(this.entries);
	}

	private void clearUrls()
	{
		this.urls.clear();
	}
	
	public void reset()
	{
		this.totalSize = 0L;
		this.newSize = 0L;
		this.usedSize = 0L;
		this.clearEntries();
		this.clearUrls();
	}

	/**
	 * Example: a 100-byte entry with a 40-byte local file adds 40 to usedSize and 60 to newSize. A
	 * 120-byte local file adds 120 to usedSize, logs an error and adds nothing to newSize. A
	 * missing file adds 100 to newSize. totalSize grows by the listed size for every entry.
	 */
	public void checkCache(String dirPath)
	{
		this.totalSize = 0L;
		this.newSize = 0L;
		this.usedSize = 0L;
		
		LogUtil.debug( "==MemoryCheck=====================");
		for (int i = 0; i < this.entries.size(); ++i) {
			FileEntry e = (FileEntry)this.entries.get(i);
			LogUtil.debug( "ck LISTFILE:" + e.name + "/" + e.size);
			this.totalSize += e.size;
			long fileSize = getFileLength(dirPath, e.name);
			if(fileSize >= 0)
			{
				long diff = e.size - fileSize;
				this.usedSize += fileSize;
				if( diff < 0 ){
					LogUtil.error( "FILESIZE ERROR :"+ e.name +"/"+fileSize+"byte" );
				}else{
					this.newSize += diff;
				}
			}else{
				this.newSize += e.size;
			}
		}

		LogUtil.debug("ck :"+this.usedSize+"(使用中)"+"+"+this.newSize+"(新規DL)"+"/"+this.totalSize+"(全体)");
		LogUtil.debug("=======================");
	}

	public boolean loadAndCheck( String url, String dirPath, String listfile )
	{
		boolean retval = false;
		if ( null == listfile ) {
			return retval;
		}

		this.reset();
		if (!parseListFile(url, listfile)) {
			return retval;
		}

		this.checkCache(dirPath);
		// This is true only if the parsed entries declare a nonzero total; entries without a size
		// field count as 0.
		if (this.totalSize != 0L) {
			retval = true;
		}
		return retval;

	}

	public boolean loadAndCheckAll( String url, String dirPath, ArrayList listfile )
	{
		boolean retval = false;
		if ( null == listfile ) {
			return retval;
		}

		// reset runs once here, so entries from every list accumulate; the first list that fails
		// ends the call with false and keeps what earlier lists added.
		this.reset();
		for(int i = 0; i < listfile.size(); i++) {
			if (!parseListFile(url, (String)listfile.get(i))) {
				return retval;
			}
		}

		this.checkCache(dirPath);
		if (this.totalSize != 0L) {
			retval = true;
		}
		return retval;

	}
	
	public boolean parseListFile(String listFileDirUrl, String listFileName)
	{
		InputStream is = null;
		BufferedReader bufferReader = null;
		try
		{
			// Directory and name are joined by plain concatenation, so listFileDirUrl needs its
			// own trailing separator; when that file is missing, ".org" in the path is replaced by
			// ".txt".
			String consolidatedListFileName = listFileDirUrl + listFileName;
			
			File listFile = new File(consolidatedListFileName);
			if (!listFile.exists()) {
				consolidatedListFileName = consolidatedListFileName.replace(".org", ".txt");
			}
			LogUtil.debug("ListFileInfo:リストファイル = " + consolidatedListFileName);
			
			is = new FileInputStream(new File(consolidatedListFileName));
			bufferReader = new BufferedReader(new InputStreamReader(is));
			String s;
			while ( (s = bufferReader.readLine()) != null )
			{
				if (s.length() == 0) {
					continue;
				}
				if (s.indexOf("http://") >= 0 || s.indexOf("https://") >= 0) {
					this.addUrl( s );
				}else{
					if (s.length() > 0) {
						String[] ss = s.split(",");
						if (null != ss) {
							// A line whose first field is ";" ends the list, and the lines after
							// it are ignored.
							if (ss[0].compareTo(";") == 0) {
								break;
							}
							String p;
							String h;
							long len = 0L;
							if (ss.length < 1) {
								continue;
							}
							if (null == ss[0]) {
								continue;
							}
							p = ss[0];
							if (ss.length >= 2 && null != ss[1]) {
								// An unparsable size skips only this line, but a zero or negative
								// size aborts the whole parse with false and leaves the entries
								// already added in place.
								try {
									len = Long.parseLong(ss[1], 10);
								} catch (Exception e) {
									continue;
								}
								if (len <= 0L) {
									return false;
								}
							}
							if (ss.length >= 3) {
								h = (null != ss[2]) ? ss[2] : "";
							}else{
								h = "";
							}
							this.addEntry(p, len, h);
						}
					}
				}
			}
			LogUtil.debug("listfile内容Check");
			
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally {
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}finally
				{
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public boolean loadAndCheckFile( String url, String dirPath, String listfile )
	{
		boolean retval = false;
		if ( null == listfile ) {
			return retval;
		}

		this.reset();
		if (!this.parseListFile(url, listfile)) {
			return retval;
		}

		this.checkCache(dirPath);
		if (this.totalSize != 0L) {
			retval = true;
		}
		return retval;
	}

	/**
	 * getFileNames returns an empty array when there are no entries, but this method returns null.
	 */
	public String[] getEntryNames()
	{
		int n = this.entries.size();
		if (n > 0) {
			String[] entryNames = new String[n];
			for (int i = 0; i < n; i++) {
				FileEntry e = (FileEntry)this.entries.get(i);
				entryNames[i] = e.getEntryName();
			}
			return entryNames;
		}
		return null;
	}

	public String[] getFileNames()
	{
		int n = this.entries.size();
		String[] fileNames = new String[n];
		for (int i = 0; i < n; i++) {
			FileEntry e = (FileEntry)this.entries.get(i);
			fileNames[i] = e.name;
		}
		return fileNames;
	}

	public ArrayList getFileNameList()
	{
		int n = this.entries.size();
		ArrayList fileNames = new ArrayList();
		for (int i = 0; i < n; i++) {
			FileEntry e = (FileEntry)this.entries.get(i);
			fileNames.add(e.name);
		}
		return fileNames;
	}

	public ArrayList getFileSizes()
	{
		int n = this.entries.size();
		ArrayList fileSizes = new ArrayList();
		for (int i = 0; i < n; i++) {
			FileEntry e = (FileEntry)this.entries.get(i);
			fileSizes.add(Long.valueOf(e.size));
		}
		return fileSizes;
	}

	/**
	 * Each URL gets weight 3, and duplicate URLs collapse into one picker key.
	 */
	public WeightedPicker toPicker() {
		int n = this.urls.size();
		WeightedPicker p = new WeightedPicker();
		for (int i = 0; i < n; i++) {
			p.add((String)this.urls.get(i));
		}
		return p;
	}

	public DownloadFileList()
	{
	}
}
