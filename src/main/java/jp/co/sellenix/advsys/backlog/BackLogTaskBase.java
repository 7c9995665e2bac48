/*
 * Base scene for showing the backlog. execute collects the engine's current log entry, then every
 * entry from its BackLogManager from newest to oldest. If the subclass reports ready, it
 * repeatedly yields and calls onUpdate while the scene may continue. In all cases it finally calls
 * onEnd, clears the list and drops the engine. setAdvSys must be called before execute runs.
 * Subclasses read the collected entries through getLogData2 and getLogCount. A static flag, set by
 * getInstance and cleared by disable, records whether the backlog state is active.
 */
package jp.co.sellenix.advsys.backlog;

import java.util.ArrayList;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * バックログ表示タスクの基底クラス
 */
public abstract class BackLogTaskBase extends BaseScene {

    /**
     * 有効無効フラグ.
     */
    private static volatile boolean enabled = false;

    /**
     * 変換に必要なので保持
     */
    private AdvEngine advSys = null;
    
    /**
     * Raw list of BackLogDataSet; index 0 is the current entry when one exists, followed by
     * getEntry(0), getEntry(1) and so on.
     */
    private ArrayList logs = null;
    
    /**
     * コンストラクタ.
     *
     * @param parent 親シーン
     */
    public BackLogTaskBase(BaseScene parent) {
        super(parent);
        logs = new ArrayList(128);
    }

    /**
     * この状態を有効化します.
     */
    public static void getInstance() {
        // Only sets the flag; no instance is created or returned.
        enabled = true;
    }

    /**
     * この状態を無効化します
     */
    public static void disable() {
        enabled = false;
    }

    /**
     * 有効か
     * @return 有効無効
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 会話文テキストを表示用に変換します.
     * AdvSysがセットされていない場合はそのまま返します.
     * @param str 会話テキスト
     * @return 変換後のテキスト
     */
    public final String convertMessage(String str) {

        if (advSys == null) {
            LogUtil.error("AdvSysがセットされていないため、メッセージを変換できません");
        } else {
            // The text is passed through the engine's parser, then convertText with false.
            str = AdvEngine.convertText(advSys.getParser().process(str), false);
        }

        return str;
    }

    /**
     * ログデータを取得します。
     * @param i インデックス
     * @return データ、範囲外なら null
     */
    protected BackLogDataSet getLogData2(int i) {
        BackLogDataSet ret = null;
        if (i >= 0 && i < logs.size()) {
            ret = (BackLogDataSet)logs.get(i);
        } else {
            LogUtil.error("指定されたインデックスが範囲外です getLogData(" + i + ")");
        }
        return ret;
    }

    /**
     * 会話文処理に必要なので保持.
     * @param engine ADVエンジン
     */
    public void setAdvSys(AdvEngine engine) {
        advSys = engine;
    }

    /**
     * タップに対する処理を行います.
     * @param x タップされたx座標
     * @param y タップされたy座標
     * @return 処理結果
     */
    public abstract boolean onTap(float x, float y);

    /**
     * 前準備ができたかです.
     * trueが返らないと本処理に進みません.
     * @return 本処理が走るべきならtrue
     */
    protected abstract boolean isReady();

    /**
     * ログを集めて表示タスクを走らせます.
     * 終了時にはonEnd()を呼び、ログとAdvSysを破棄します.
     */
    @Override
    protected final void execute() {
        LogUtil.info("start TaskBacklogBase");

        try {
            if (advSys == null) {
                LogUtil.error("advsysがセットされていません。");
                // Returning here still runs the finally block, so onEnd is called even when
                // nothing was shown.
                return;
            }


            //一回全消し
            logs.clear();            
            {
                // The current entry goes first so it appears ahead of stored backlog entries.
                BackLogDataSet dataset = advSys.getCurrentLogData();
                if (dataset != null) {
                    logs.add(dataset);
                }
            }

            
            BackLogManager blm = advSys.getBackLogManager();

            int i = 0;
            while(true) {
                // getEntry returns null once the count reaches the oldest slot or exceeds the slot
                // count, so this loop always ends.
                BackLogDataSet bds = blm.getEntry(i);
                if (bds == null) {
                    //もうない
                    break;
                }
                logs.add(bds);
                
                i++;
            }

            // With no entries at all, the scene ends before isReady is consulted.
            if (logs.size() <= 0) {
                LogUtil.info("バックログデータが存在しないので、ログ表示タスク終了");
                return;
            }

            //準備できてない
            if (!isReady()) {
                return;
            }

            if (super.shouldStop()) {
                return;
            }

            //ここまできたら更新を続ける
            while (super.canContinue()) {
                // Yields before each onUpdate, so every update runs after the scene hands control
                // back.
                super.yieldNode();
                this.onUpdate();
            }

        } finally {
            //全部破壊
            onEnd();
            // Cleared after onEnd, so onEnd can still read the collected logs.
            logs.clear();
            // The engine must be set again before the next execute.
            setAdvSys((AdvEngine)null);
        }
    }
    /**
     * Called exactly once per execute, from the finally block.
     */
    protected abstract void onEnd();

    /**
     * Called once per loop pass while canContinue holds.
     */
    protected abstract void onUpdate();

    /**
     * ログサイズ.
     *
     * @return ログの数
     */
    protected final int getLogCount() {
        return logs.size();
    }
}
