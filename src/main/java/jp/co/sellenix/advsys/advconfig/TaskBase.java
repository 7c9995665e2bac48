package jp.co.sellenix.advsys.advconfig;

import jp.co.sellenix.androidlib.scene.BaseScene;

/**
 * コンフィグ画面タスクの基底クラス.
 * メニューからの表示要求を共有フラグで受け、TaskAdvSysManager やタイトル画面がそれを見て画面を開きます.
 */
public abstract class TaskBase extends BaseScene {

    /**
     * 表示要求フラグ.
     */
    private static volatile boolean requested = false;

    /**
     * タイトル画面から開かれたか.
     */
    protected boolean fromTitle = false;

    /**
     * コンストラクタ.
     *
     * @param parent 親シーン
     */
    public TaskBase(BaseScene parent) {
        super(parent);
    }

    /**
     * コンフィグ画面の表示を要求します.
     */
    public static void open() {
        requested = true;
    }

    /**
     * 表示要求があるか.
     * @return 要求されていれば true
     */
    public static boolean isRequested() {
        return requested;
    }

    /**
     * 表示要求を取り消します.
     */
    public static void clearRequest() {
        requested = false;
    }

    /**
     * タイトル画面から開かれたかを設定します.
     * @param fromTitle タイトル画面からなら true
     */
    public void setFromTitle(boolean fromTitle) {
        this.fromTitle = fromTitle;
    }
}
