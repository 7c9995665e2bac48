/*
 * Keeps a fixed ring of backlog entries in one direct ByteBuffer split into equal-size slots.
 * addEntry serializes an entry with toBytes into the slot at writeIndex and advances writeIndex
 * modulo the slot count; when it catches up with oldestIndex, the oldest slot is dropped. Readers
 * name an entry by how far back it is from the newest (0 is newest): backToIndex maps that to a
 * slot, and readEntry copies the whole slot and decodes it with fromBytes. seek moves writeIndex
 * backward, and hasMore reports whether anything is left. Buffer position and limit, both indexes,
 * entryBytes and scratch are state shared by every call.
 */
package jp.co.sellenix.advsys.backlog;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * BackLogManagerクラス
 * バックログマネージャクラス
 */
public class BackLogManager {

    /** バックログ格納用バッファ(直接メモリ) */
    private ByteBuffer buffer = null;

    /** 一つの項目のバイト数(作成時に決定) */
    private int entrySize = 0;

    /** 項目読み出し用バッファ(項目と同じサイズ) */
    private byte[] entryBytes = null;

    /** 格納場所その他の情報（スロット）(作成時にスロット数ぶん確保) */
    private BackLogSlot[] slots = null;

    /** 次にログを書き込む先 */
    private long writeIndex = 1;

    /** 最古のログのインデックス */
    private long oldestIndex = 0;

    /**
     * 追加作業用クラスインスタンス
     * メソッド内でnewせずに使い回すため、ここでインスタンスを持たせる
     */
    private BackLogDataSet scratch = null;

    

    /**
     * コンストラクタです。デフォルトスロット数でバックログを作成します。
     */
    public BackLogManager() {
        // Default of 128 slots.
        this(128);
    }

    /**
     * コンストラクタです。指定したスロット数でバックログを作成します。
     * @param number スロット数
     */
    public BackLogManager(int number) {
        // Gives 5120 bytes per slot; for example, 128 slots make a 655360-byte buffer.
        this(number, number * 5120);
    }

    /**
     * コンストラクタです。指定したスロット数・バッファ量でバックログを作成します。
     * 1スロットあたりのバッファ量はバッファ全体の量をスロット数で割った量です。
     * @param numSlots スロット数
     * @param sizePerSlots バッファ全体の量
     */
    public BackLogManager(int numSlots, int sizePerSlots) {
        buffer = ByteBuffer.allocateDirect(sizePerSlots);

        buffer.position(0);
        
        slots = new BackLogSlot[numSlots];

        buffer.clear();
        // Starting writeIndex one past oldestIndex means the slot at oldestIndex is never
        // readable, so N slots hold at most N-1 readable entries.
        writeIndex = 1;
        oldestIndex = 0;

        // Integer division leaves any remainder unused; for example, 1000 bytes over 3 slots gives
        // 333 each with one spare byte. Zero slots throws ArithmeticException here.
        int size = (sizePerSlots / numSlots);
        int offset = 0;
        for (int i = 0; i < numSlots; i++) {
            if(slots[i] == null) {
                slots[i] = new BackLogSlot(this);
            }
            slots[i].offset = offset;
            slots[i].length = size;
            offset += size;
        }

        //情報セット
        entrySize = size;
        entryBytes = new byte[entrySize];
        scratch = new BackLogDataSet();
    }    

    /**
     * ログを追加します。
     * @param data 追加するデータ
     * @return 書き込めれば true, そうでなければ false
     */
    private boolean addEntry(BackLogDataSet data) {
        boolean statusOK = false;
        if (data == null) {
            LogUtil.error("Invalid param!!");
            return statusOK;
        }

        //書き込み先が最古のログに追いついた場合
        if (oldestIndex == writeIndex) {
            //最古スロットを破棄
            slots[(int)oldestIndex].length = -1;

            //最古は次のログ
            oldestIndex++;

            //配列長をこえたらインデクスを最初に戻す
            if (oldestIndex > slots.length - 1) {
                // Wraps so oldestIndex stays within 0 to slots.length-1.
                oldestIndex = 0;
            }
        }
        int idx = (int)writeIndex;

        //書き込み先を決定
        int trueSize = 0;
        // The limit is widened first because position() throws if the new position is beyond the
        // current limit.
        buffer.limit(buffer.capacity());
        buffer.position(slots[idx].offset);

        //書き込むぶんだけ限界を定義
        buffer.limit(buffer.position() + entrySize);

        byte[] data1 = data.toBytes();
        trueSize = buffer.position();

        try {
            // An entry longer than entrySize overflows the bounded window and returns false;
            // writeIndex does not advance, but any oldest-slot drop above has already happened.
            buffer.put(data1);
        } catch (BufferOverflowException e) {
            //項目サイズが足りていないのが原因
            LogUtil.error("バッファをオーバーした size[" + entrySize + "]");
            return statusOK;
        }


        // Records the real byte count and marks the slot valid; readEntry still reads the full
        // entrySize.
        slots[idx].length = buffer.position() - trueSize;
        //次の書き込み先へ
        writeIndex = (writeIndex + 1) % slots.length;

        statusOK = true;

        return statusOK;
    }

    /**
     * 指定したバック数分のインデックスを計算します.
     *
     * @param number 最新から遡る数
     * @return 実インデクス、該当なしなら -1
     */
    private int backToIndex(int number) {
        int idx = -1;


        //インデックス範囲外
        if (number > slots.length - 1) {
            return idx;
        } else {

            int size = slots.length;

            //書き込み先から１つもどって、そこから指定数だけ遡る
            idx = (int)(writeIndex - 1 - number);
            //0未満になったら末尾から数えなおします
            if (idx < 0) {
                // Wraps backwards; for example, with 4 slots, writeIndex 0 and number 1, -2
                // becomes slot 2.
                idx += size;
            }


            //最古に達していれば項目なし
            if (idx == oldestIndex || number >= (writeIndex - 1 - oldestIndex + size) % size) {
                // Reached when the slot is the oldest one, or when number is at least the readable
                // count (writeIndex-1-oldestIndex) mod size. For example, with 4 slots, writeIndex
                // 1 and oldestIndex 0 the count is 0, so even number 0 gets -1.
                LogUtil.error("BacklogManager::getPosToIdx 項目がない Get[" + number + "] Curr[" + writeIndex + "] old[" +oldestIndex + "]");
                return -1;
            }
        }
        return idx;
    }

    /**
     * 指定したエントリのデータを新しいデータセットで取得します。
     * 該当がない、または読み出せなければ null が返ります
     * @param number 最新から遡る数
     * @return 該当エントリのデータセット
     */
    public BackLogDataSet getEntry(int number) {
        BackLogDataSet ret = null;

        //indexの有効性チェック
        int idx = backToIndex(number);

        if (idx < 0) {
            return ret;
        } else {
            BackLogDataSet dds = new BackLogDataSet();
            // readEntry is passed number, not idx, and maps it again.
            boolean success = readEntry(number, dds);
            if (success) {
                ret = dds;
            }
        }

        return ret;
    }

    /**
     * 指定されたエントリのデータを読み出し先のデータセットに読み込みます。
     * @param number バックログスタック参照値、最新が0
     * @param dataset 読み出し先
     * @return 読み出せたら true、該当なしや失敗なら false
     */
    public boolean readEntry(int number, BackLogDataSet dataset) {

        //indexの有効性チェック
        int idx = backToIndex(number);

        boolean isSelectEnable = false;

        if (idx == -1) {
            //該当なし
            return isSelectEnable;
        }

        // clear resets position to 0 and limit to capacity before narrowing the window to this
        // slot.
        buffer.clear();
        buffer.limit(buffer.capacity());
        buffer.position(slots[idx].offset);
        buffer.limit(buffer.position() + entrySize);

        try {
            // Always copies exactly entrySize bytes, including stale or unused bytes after the
            // entry; fromBytes stops after the title.
            buffer.get(entryBytes);
        } catch (BufferUnderflowException e) {
            //lengthが足りていないのが原因
            LogUtil.error("バッファをオーバーした size[" + entrySize + "]");
            return isSelectEnable;
        }

        dataset.fromBytes(entryBytes);

        isSelectEnable = true;
        return isSelectEnable;
    }

    /**
     * バックログにデータの追加をします。
     * @param label タイトル文字列
     * @param choices ラベル文字列
     * @param values 値
     * @return 追加できれば true
     */
    public boolean addEntryFromStrings(String label, String[] choices, String[] values) {
        // scratch is reused for each add: label becomes the title, choices the labels and values
        // the values. It is serialized immediately and is not kept.
        scratch.setAll(label, choices, values);

        return addEntry(scratch);
    }

    /**
     * バックログバッファをクリアします。
     */
    public void clear2() {
        // Only the indexes reset; slot lengths keep their previous values.
        if (buffer != null) {
            buffer.clear();
        }

        writeIndex = 1;
        oldestIndex = 0;
    }

    /**
     * 現在の書き込み先スロットを返します。
     * @return 書き込み先インデックス
     */
    public int getWriteIndex() {
        return (int)writeIndex;
    }


    /**
     * 指定した数だけ履歴をさかのぼります。
     * 負の値を指定した場合は-1になります。
     * @param rev 数値
     * @return 新しい書き込み先インデックス
     */
    public long seekBack(int rev) {
        long ret = -1;

        // A negative count returns -1 without moving writeIndex.
        if (rev < 0) {
            return ret;
        }

        int index = 0;

        index = (int)writeIndex - rev;

        //負になったら末尾から数えなおす
        if (index < 0) {
            index = (int)(slots.length - rev + writeIndex);
        }

        return seek(rev);
    }

    /**
     * 書き込み先を指定した数だけ戻します。最古のログの手前で止まります。<br>
     * 通過したスロットは無効にします。<br>
     * @param index 戻す数
     * @return 新しい書き込み先インデックス
     */
    public long seek(int index) {

        int current = (int)writeIndex;

        //移動
        int num = 0;
        int tmpOldest = (int)oldestIndex;
        while (num < index) {
            // Steps back one slot, wrapping from 0 to the last slot.
            int before = (current <= 0) ? slots.length - 1 : current - 1;

            //最古に来たら終端
            if (before == tmpOldest) {
                // Stops one slot past oldestIndex. For example, with 4 slots, oldest 0 and
                // writeIndex 3, seek(5) invalidates slots 3 and 2 and leaves writeIndex at 1.
                break;
            }

            //通過したスロットを無効にします
            if (slots[current].length != -1) {
                slots[current].length = -1;
            }

            current = before;

            num++;
        }

        writeIndex = current;

        //制限境界の範囲を書き込み先のスロットに合わせます
        buffer.limit(buffer.capacity());
        // Leaves the buffer window on the new write slot.
        buffer.position(slots[current].offset);
        buffer.limit(buffer.position() + entrySize);

        return writeIndex;
    }

    /**
     * 一つでも戻るためのデータが残っているか確認します。
     * @return 残っていれば true
     */
    public boolean hasMore() {
        boolean isLeft = true;

        //直近に書き込んだ位置
        long readIndex = (writeIndex <= 0) ? slots.length - 1 : writeIndex - 1;

        //直近の位置が最古と同じならもうない
        if (oldestIndex == readIndex) {
            // For example, right after construction (writeIndex 1, oldest 0) readIndex is 0, so
            // nothing is left.
            isLeft = false;
        }

        return isLeft;
    }
}
