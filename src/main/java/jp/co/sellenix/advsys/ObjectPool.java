/*
 * Fixed-capacity stack of reusable PoolEntry objects, all created up front; a size that is not
 * positive becomes 20. count is the number of entries holding data. add copies a ChunkReader and
 * an int into the next free entry, and acquire pops the most recently added one. After two adds,
 * for example, acquire returns pool[1] first.
 */
package jp.co.sellenix.advsys;

final class ObjectPool {
    
    PoolEntry[] pool = null;
    int        count = 0;
    
    public ObjectPool(int bufferSize){
        if( bufferSize <= 0 ) bufferSize = 20;
        count = 0;        // == size
        pool = new PoolEntry[bufferSize];
        for( int i = 0; i < pool.length; i ++ ){
            pool[i] = new PoolEntry(this);
        }
    }
    
    /**
     * プールからオブジェクトを取り出す
     * @returns プールオブジェクトを返す。空なら null。中身の抜き取りは呼び出し元が行う。
     */
    public PoolEntry acquire(){
        if( isEmpty() ) return null;
        count--;
        final PoolEntry entry = pool[count]; 
        return entry;
    }
    
    /** 
     * プールにオブジェクトを追加する
     * @param src 移されるオブジェクト
     * @returns 追加されたら true
     */
    public boolean add(final ChunkReader src, final int inArg){
        if (isFull()) {
            return false;
        } else {
            PoolEntry entry = pool[count];
            count++;
            entry.data.copyFrom(src);
            entry.arg = inArg;
            return true;
        }
    }

    // ステータス
    public boolean isEmpty(){ return count <= 0; }

    public boolean isFull(){ return  pool == null || count >= pool.length; }

}
