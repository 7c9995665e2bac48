/*
 * Keeps a permutation of 0..size-1 in a short array, where moveToFront shifts a chosen value to
 * position 0. Reading from the start yields the most recently moved values first, and reading from
 * the end yields the least recent. resize must run before use; until then every read returns 0 and
 * moves are ignored.
 */
package jp.co.sellenix.androidlib.util;

/**
 * メンバーを最前に移動するリスト.
 * 
 *
 */
public class MoveToFrontList
{
    private short[] values = null;
    private short[] spare = null;


    public void clear()
    {
        values = null;
        spare = null;
    }

    public boolean resize(int newSize)
    {
        // Sizes below 2 are raised to 2, and asking for the current size keeps the existing order.
        if (newSize < 2)
            newSize = 2;

        if (size() == newSize)
        {
            return true;
        }

        clear();

        values = new short[newSize];
        spare = new short[newSize];

        int i;

        if (values != null && spare != null)
        {
            // After reallocation the order restarts as the identity 0, 1, 2, ...
            for (i=0; i<newSize; i++)
            {
                values[i] = (short)i;
            }
        }
        else
        {
            clear();
            return false;
        }

        return true;
    }

    public int size()
    {
        return (values == null) ? 0 : values.length;
    }

    public void moveToFront(int index)
    {
        int cursor = 0;
        int size = size();

        if (values == null || spare == null || index >= size)
            return;

        // オリジナルから対象の位置を探す
        for (; cursor < size && values[cursor] != index; cursor++) {}

        // １個ずつズラしていく
        for (; cursor > 0; cursor--)
        {
            // Entries before the found position move back one slot, so [0,1,2,3] with index 2
            // becomes [2,0,1,3].
            values[cursor] = values[cursor-1];
        }

        // 先頭につけたい項目をセット
        values[0] = (short)index;
    }

    // 先頭から順繰りに値を取得
    public int getAt(int index)
    {
        int size = size();
        if (values == null || spare == null || index >= size)
        {
            return 0;
        }

        return (int)values[index];
    }

    // 末尾から順繰りに値を取得
    public int getFromEnd(int index)
    {
        int size = size();
        if (values == null || spare == null || index >= size)
        {
            return 0;
        }

        return (int)values[size - index - 1];
    }

}
