/*
 * A reusable pool slot: a ChunkReader kept for life, an int argument, and the owning ObjectPool.
 */
package jp.co.sellenix.advsys;

class PoolEntry {
    final ObjectPool owner;
    public final ChunkReader data;
    public int arg;
    
    PoolEntry( ObjectPool ownerPool ) {
        owner = ownerPool;
        data = new ChunkReader();
        arg = 0;
    }
    public void reset(){
        data.clear();
        arg = 0;
    }
}
