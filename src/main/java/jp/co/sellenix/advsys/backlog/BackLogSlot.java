package jp.co.sellenix.advsys.backlog;

/**
 * BackLogSlotクラス
 * バックログ表示用スロット
 */
class BackLogSlot {

    /** 所属するマネージャ */
    final BackLogManager myEngine;

    /** BackLogManagerのバッファ内で、このスロットの項目データの開始地点 */
    public int offset;

    /** 項目バイトの大きさ */
    public int length;


    /**
     * コンストラクタ
     * @param data スロットの母体
     */
    BackLogSlot(BackLogManager data) {

        myEngine = data;
        // BackLogManager assigns offset after construction. A length of -1 marks a slot that holds
        // no entry.
        offset = 0;

        //無効スロットは-1
        length = -1;
    }

}
