/*
 * A save record made of a tag followed by two LayerState blocks, each laid out by the stream's
 * version. sizeOf gives 4 + 2 × LayerState.sizeFor, which is 516 bytes for version 5 and 1028
 * otherwise. Write and read take the version from the stream, not from the version field.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class SaveRecord
{
    int tag        = 0; // 現在のセーブデータタグ
    LayerState first = new LayerState();
    LayerState second = new LayerState();

	int version;
	
	public SaveRecord(){
	    //初期化時にバージョン設定
	    setVersion(0);
	}
	
	public static int sizeOf(int version) {
		return 4 + LayerState.sizeFor(version) * 2;
	}

	public int Write(SaveDataStream dataStream) {
		DataOutputStream dos = dataStream.output;
		final int version = dataStream.version;
		final int size = sizeOf(version);
    	
    	if( dos != null ){
            try {
				// tag 
            	dos.writeInt( tag );
            	
            	// firstLayer
            	first.write( dataStream );
            	
            	// secondLayer
            	second.write( dataStream );
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
		
		return size;
	}
	
    public void resetFirst(){
    	first.reset();
    }

	public void setVersion(final int version) {
		this.version = version;
	}

	/**
	 * Resets only the second layer and the tag; resetFirst handles the first layer.
	 */
	public void clear() {
		second.reset();
		tag = 0;
	}

	public boolean read(SaveDataStream dataStream) {
		DataInputStream dis = dataStream.input;
	    boolean result = true;

	    try {
			tag = dis.readInt();
			// &= does not short-circuit, so the second layer is still read after the first fails.
			result &= first.read( dataStream );
			result &= second.read( dataStream );
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
	    
		return result;
	}

}
