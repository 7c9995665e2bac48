/*
 * Holds six byte sizes and a flag, filled from fixed defaults or from kilobyte arguments, and
 * caches their sum in totalSize. totalSize is only updated by computeTotal, so it must be called
 * again after any size field changes.
 */
package jp.co.sellenix.androidlib.sound;

public class BufferConfig {
    public BufferConfig() {
        resetDefaults();
        computeTotal();
    }
    
    /**
     * Each argument is in kilobytes and is multiplied by 1024, so iMainKb 3072 gives 3,145,728
     * bytes. Unboxing a null Boolean throws NullPointerException.
     */
    public BufferConfig(int iMainKb, int iSubKb, int iExtraKb, int iSmallKb, int iLargeKb, int iTailKb, Boolean zeroAside) {
        enabled = zeroAside.booleanValue();
        mainSize = iMainKb * 1024;
        subSize = iSubKb * 1024;
        extraSize = iExtraKb * 1024;
        smallSize = iSmallKb * 1024;
        largeSize = iLargeKb * 1024;
        tailSize = iTailKb * 1024;
        computeTotal();
    }
    
    /**
     * Does not recompute totalSize; after computeTotal the defaults sum to 3350 KB, which is
     * 3,430,400 bytes.
     */
    public void resetDefaults() {
        enabled = false;
        mainSize = 3072 * 1024;
        subSize = 128 * 1024;
        extraSize = 0;
        smallSize = 50 * 1024;
        largeSize = 100 * 1024;
        tailSize = 0;
    }
    
    public void computeTotal() {
        totalSize = mainSize + subSize + extraSize + smallSize + largeSize + tailSize;
    }
    
    public boolean enabled;
    public int mainSize;
    public int subSize;
    public int extraSize;
    public int smallSize;
    public int largeSize;
    public int tailSize;
    public int totalSize;
}
