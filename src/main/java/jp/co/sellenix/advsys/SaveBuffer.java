/*
 * Keeps the current serialized game state plus a ring of byte diffs used for undo. allocate must
 * run first to size the state buffers and diff slots. saveDiff serializes the engine into backup,
 * stores a diff against current in the next slot, then copies backup into current. undo steps back
 * one slot and patches current with that diff. index is the next slot to write, oldest is the
 * earliest kept, and count is the number of diffs available.
 */
package jp.co.sellenix.advsys;

import java.util.Arrays;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.Diff;
import jp.co.sellenix.androidlib.util.LogUtil;

class SaveBuffer
{
    private boolean     initialized = false;
    private boolean     dirty       = false;
    private byte[]      current     = null;
    private byte[]      backup      = null;
    private int         count       = 0;
    private int         slotSize    = 0;
    private int         slotCount   = 0;
    private int         oldest      = 0;
    private int         index       = 0;
    private byte[]      diffBuffer  = null;

    public SaveBuffer(){
        reset();        // 配列の初期化
    }

    /**
     * Requires allocate first, since current.length is read; null data is ignored. Copies from
     * posision onward, truncated to current.length and zero-filled past the copied bytes.
     */
    public void setCurrent(byte[] data, int posision)
    {
        if (data != null) {
            final int capacity = data.length - posision;
            final int size     = capacity <= current.length ? capacity : current.length;

            if (EngineCore.debugMode && capacity != current.length)
                LogUtil.error("内部のバッファサイズと、渡されたバッファのサイズが違います Src[" + capacity + "byte/ " + current.length + "byte]");

            // まずクリア＆コピー
            Arrays.fill( current, (byte)0 );
            System.arraycopy( data, posision, current, 0, size );
            dirty = true;
        }
    }

    public boolean allocate(int byteCount, int slots){

        //  再初期化
        reset();

        //  引数補正
        if (byteCount < 1024 ) byteCount = (int)(1024);
        if (slots <= 0) slots = 10;

        //	スロット毎のサイズを算出し、1024byte単位に切り上げる
        final int unitSize = (((byteCount / 2047 * 17 + 7) >> 3) + byteCount * 3 / 100 + 1023) & (~1023);
        final int slotSize = unitSize;

        //
        //	配列確保と変数初期化
        current    = new byte[byteCount];
        backup     = new byte[byteCount];

        // 差分データ用バッファはslotCount+1個分確保
        this.slotSize   = slotSize;
        this.slotCount  = slots;
        // DiffCreate is bounded to the end of the slot being written, so a diff that does not fit
        // is rejected without writing into any other slot.
        diffBuffer  = new byte[slotSize * (slotCount+1)];

        // 内部カウンタのリセット
        resetIndex();

        initialized = true;
        return true;
    }


    public boolean saveDiff(int regionCount, AdvEngine aScene) {
        if (!initialized)  return false;

        // Proceeds only when serialize fills exactly the size it reports for serialize(0, null);
        // otherwise current and the counters are left unchanged.
        int size = aScene.serialize(regionCount, backup);
        if (size != aScene.serialize(0, (byte[]) null)) return false;

        // The first save after allocate or resetIndex finds dirty false, so it only stores the
        // baseline in current without writing a diff.
        if (dirty) {
            int offset = index * slotSize;      // 差分書き込み先
            size = Diff.DiffCreate(backup, current, backup.length, diffBuffer, offset, offset + slotSize);
            if (size <= 0) {
                LogUtil.error("Diff SaveData Create Failed!! [" + size + "]");
                return false;
            }
            if (size > slotSize) {
                LogUtil.error("Diff SaveData Create Buffer Overflow!![" + size + "/ " + slotSize + "]");
                return false;
            }

            // 格納数のインクリメント
            if (count < slotCount) {       // 未だ溢れない場合
                ++count;
            }

            // 新たに差分が追加されるので追記用indexを取得
            index = (index + 1) % slotCount;

            // もし、今取得済みの追記用indexが最古のデータを指しているならば
            if (oldest == index) {
                // 最も古い部分を一つ削除
                oldest = (oldest + 1) % slotCount;
                // With slotCount 3, the third diff wraps index to 0, which equals oldest. So
                // oldest moves to 1 and count drops back to 2, and the ring keeps at most
                // slotCount - 1 diffs.
                if (count > 0) --count;
                SaveDataManager.resetSuspendData();  // 中断状態のデータ一時保存は消えました
            }
        }

        // 次回差分保存の為、現在のデータをバックアップデータとしてコピー
        System.arraycopy(backup, 0, current, 0, backup.length);
        dirty = true;

        return true;
    }

    public byte[] getCurrent() {
        // Returns null until setCurrent or a successful saveDiff has filled current.
        return dirty ? current : null;
    }

    public void resetIndex() {
        dirty = false;
        count = 0;
        index = 0;
        oldest = 0;
    }

    public void reset() {
        dirty       = false;
        current     = null;
        backup      = null;
        count       = 0;
        slotSize    = 0;
        slotCount   = 0;
        index       = 0;
        oldest      = 0;
        diffBuffer  = null;
        resetIndex();

        initialized = false;
    }


    public boolean undo() {
        // Refuses when no diff is kept. Otherwise index steps back, wrapping from 0 to slotCount -
        // 1, and the diff written at that slot is applied to current.
        if (!initialized || !dirty || count <= 0 || oldest == index) return false;

        // インデックスをさかのぼる
        index = (index == 0) ? slotCount - 1 : index - 1;

        // カウンタをデクリメント(もしあるなら)
        if (count > 0) count--;

        // インデックスに対応したdiffデータの位置
        int offset = slotSize * index;

        // 適用
        Diff.DiffPatch(current, current.length, diffBuffer, offset);

        return true;
    }

}
