/*
 * Opens plain files using the path exactly as given, ignoring the base path. A null, blank or
 * missing path gives null.
 */
package jp.co.sellenix.androidlib.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileSource extends DataSource {

	/* (非 Javadoc)
	 * @see jp.co.sellenix.androidlib.io.DataSource#openStream(java.lang.String)
	 */
	@Override
	public InputStream openStream(String path) {
		InputStream inputStream = null;
	    try
	    {
	    	if(path != null &&
	    			path.trim().length() > 0) {
		    	inputStream = new FileInputStream(path);
			    if(inputStream == null) {
			    	inputStream = null;
			    }
	    	}
	    }
	    catch (FileNotFoundException e) {
	    	inputStream = null;
	    }
	    
	    return inputStream;
	}

    @Override
    public boolean equals(Object obj) {
    	// Every FileSource equals every other, so FileLoader holds at most one.
    	return (obj instanceof FileSource);
	}

}
