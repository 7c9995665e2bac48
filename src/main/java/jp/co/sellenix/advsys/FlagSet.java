/*
 * Holds display flags in a 16-bit BitArray, all cleared on construction: bit 0 is hidden and bit 1
 * is text visible. Bit 2 is only read, since no setter in this class writes it.
 */
package jp.co.sellenix.advsys;

import jp.co.sellenix.androidlib.util.BitArray;

public class FlagSet {
    
    private BitArray     bits = new BitArray(16);
    
    public FlagSet() { clearFlags(); }
    
    private void setBit(int bitIndex, boolean flag) {
        bits.set(bitIndex, flag);
    }
    
    private boolean getBit(int bitIndex) {
        return bits.get(bitIndex);
    }
    
    // フラグ操作系
    public void clearFlags( ){bits.fill(false);}

    public void setHidden( boolean flag ) {setBit(0, flag); }

    public void setTextVisible( boolean flag ) { setBit(1, flag); }

    public boolean isHidden( ) { return getBit(0); }

    public boolean isTextVisible( ) { return getBit(1); }

    public boolean isThirdFlag( ) { return getBit(2);  }
    
    
}
