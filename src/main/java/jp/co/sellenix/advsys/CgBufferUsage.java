/*
 * Holds a usage value for each CG buffer. A table is accepted only if it has at least
 * AdvEngine.getCgBufferCount() entries; otherwise an error is logged and the object stays empty.
 * usageAt returns 0 when empty or when the index is past the last buffer.
 */
package jp.co.sellenix.advsys;

import jp.co.sellenix.androidlib.util.LogUtil;

public class CgBufferUsage
{
    public int[]     table = null;
    
    public CgBufferUsage( int[] srcTable )
    {
        if( srcTable != null )
        {
        //  配列の数を確認
            if (srcTable.length >= AdvEngine.getCgBufferCount())
            { // 足りているのでコピー
                table = new int[AdvEngine.getCgBufferCount()];
                // Keeps the caller's array itself, so later changes to that array show here.
                table = srcTable;
            } else {
                LogUtil.error("CGバッファの用途設定情報が不足しています");
                table = null;
            }
        }
    }
    
	public int usageAt(int index)
	{
	    int result = 0;
	    
		if( index > AdvEngine.getCgBufferCount()-1 )
		{ // オーバー				
			LogUtil.error("CGBuffUsageBase:: 配列オーバーですよ");
		} else {
		    if (!isEmpty()) result = table[index];
		}
		return result;
	}
	
	public final boolean isEmpty() { return (table == null); }
}
