/*
 * Keeps up to fifteen effect instances in a fixed array, one per effect type, and routes calls to
 * them by the ID each returns from getEffectType(). The constructor registers seven effects and
 * resets them all. A caller hands parameters to play(), which calls start() on the matching
 * effect; resetType() then applies its onStart() state and startType() calls play() to set it
 * running. endFinished() updates each running effect and stops and releases those whose update()
 * returns false, while pauseAll(), resumeAll() and resumeType() stop running effects or jump them
 * to their end state.
 */
package jp.co.sellenix.advsys.effect;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.util.LogUtil;

//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
//演出エフェクト管理
//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
public class EffectManager {
    // ------------------------------
    // public fields
    // ------------------------------
    // ------------------------------
    // protected fields
    // ------------------------------
    private AdvEngine 	host	= null;
    /**
     * Slots fill in registration order; the 15 used by every loop here is this array's length.
     */
    Effect effects[]			= null;
    // ------------------------------
    // private
    // ------------------------------
    // ------------------------------
    /** EffectType からIndexを取得
     *  引数の型と同じタイプのindex位置を取得します。
     */
    public int indexOfType( final int type )
    {
        // Type 0 is what EffectParams.reset() and toEffectType() leave for an unset or unknown
        // request, so it is rejected before searching.
        if(type == 0) {
            LogUtil.error("EffectManager:  param invalid!!\n" );
            return -1;
        }

        // Linear scan; the first slot whose effect reports the type wins, and register() keeps at
        // most one effect per type.
        for(int i = 0; i < 15; i++) {
            if(effects[i] != null && effects[i].getEffectType() == type)
            {
                return i;
            }
        }
        //見つからなかった場合は -1
        return -1;
    }
    // ------------------------------
    /** コンストラクタ */
    public EffectManager(final AdvEngine host) {
        this.host = host;

        effects  = new Effect[15];

        //EffectのIDをつけて登録する
        register(new FadeEffect(this));
        register(new TextureEffect(this));
        register(new WaveEffect(this));
        register(new MoveEffect(this));
        register(new MaskEffect(this));
        register(new BlendEffect(this));
        register(new WipeEffect(this));
        resetAll();
    }
    // ------------------------------
    public AdvEngine getHost() {
        return host;
    }
    // ------------------------------
    /** Effectを実行する */
    public void play(EffectParams param) {
        int index = indexOfType( param.type );
        if (index == -1) {
            LogUtil.error("EffectManager: NotFound EffectType!!["+param.type+"]");
        } else {
            // Only stores parameters and builds resources; the effect is not running yet, so
            // endFinished() ignores it until startType() calls play().
            effects[index].start(param);
        }
    }
    // ------------------------------
    /** Effectの登録
     * EffecTypeが同じ場合、情報を上書きします。
     * エフェクトの情報は内部で確保されません。 */
    public final boolean register(Effect effect) {
        if(effect == null) return false;

        int index = indexOfType( effect.getEffectType());

        // A new type takes the first empty slot; with all 15 full an error is logged and false
        // returned.
        if(index == -1)
        {
            for(int i = 0; i < 15; i++){
                if(effects[i] == null)
                {
                    effects[i] = effect;
                    return true;
                }
            }
            LogUtil.error("CAdvEffManager: No Empty AddBlock\n");
        }
        else
        {
            LogUtil.info("EffectManager: setCustomEffect ->" + effect.getEffectType());
            // Same type: the old effect is replaced in place without release() being called on it.
            effects[index] = effect;
            return true;
        }
        return false;
    }
    // ------------------------------
    /** Effectステータスをリセットする。 */
    public boolean resetAll() {
        // Stopping first lets each subclass stop() hide its sprites; reset() alone only clears
        // flags and parameters.
        pauseAll();
        for(int i = 0; i < 15; i++) {
            if(effects[i] != null) effects[i].reset();
        }
        return true;
    }
    // ------------------------------
    /** 指定したエフェクトの起動準備
     *  開始準備に失敗した場合（またはエフェクト以外のHOSTの手により準備が出来ない）場合falseを返します。*/
    public boolean prepareType( final int type ) {
        int index = indexOfType(type);
        if (index == -1) {
            LogUtil.error("EffectManager: NotFound EffectType!!["+type+"]");
            // An unknown type reports true, so a caller checking readiness is not held back by it.
            return true;
        }
        final Effect eff = effects[index];
        return eff.prepare();
    }
    // ------------------------------
    /** 実行中の全ての演出エフェクトを停止します。*/
    public void pauseAll() {
        for(int i = 0; i < 15; i++) {
            if(effects[i] != null && effects[i].isRunning()) effects[i].stop();
        }
    }
    // ------------------------------
    /** 指定したエフェクトの開始時の状態を設定します。*/
    public void resetType( final int type ) {
        int index = indexOfType(	type);
        if(index == -1) return;
        // The effect's onStart() sets its initial visible state without touching the running flag;
        // unknown types are ignored.
        effects[index].onStart();
    }
    // ------------------------------
    /** 演出が完了したエフェクトを終了します。 */
    public boolean endFinished() {
        for(int i = 0; i < 15; i++){
            if(effects[i] != null && effects[i].isRunning())
            {
                //継続存在確認
                if(!effects[i].update()) {
                    effects[i].stop();		//完了したものは停止

                    //ステータスを戻す
                    effects[i].release();
                }
            }
        }
        return true;
    }
    // ------------------------------
    /** 演出の開始 */
    public boolean startType( final int type ) {
        int index = indexOfType(type);
        if(index == -1) {
            LogUtil.error("EffectManager: NotFound EffectType!!["+type+"]");
            return false;
        }
        Effect eff = effects[index];
        // Sets running and the start time; the elapsed time that drives update() counts from here.
        eff.play();
        return true;
    }
    // ------------------------------
    /** 中止された演出の再開 */
    public void resumeAll() {
        for(int i = 0; i < 15; i++) {
            // Only running effects are resumed; resume() jumps each to its end state, and those
            // still running afterwards finish on the next endFinished().
            if(effects[i] != null && effects[i].isRunning())
                effects[i].resume();
        }
    }
    /** 実行中か調べます。	*/
    public boolean isRunningType(int type){
        int index = indexOfType(type);
        if(index == -1) return false;
        return (effects[index] != null && effects[index].isRunning());
    }
    /** スクリプト実行をブロックしない演出か確認します。*/
    public boolean isOverlayType(int type){
        int index = indexOfType(type);
        if(index == -1) return false;
        return (effects[index] != null)?effects[index].isOverlay():false;
    }
    // ------------------------------
    /** 自動ループする種類か確認します。*/
    public boolean isLoopingType(int type){
        final int index = indexOfType(type);
        if(index == -1) return false;
        return (effects[index] != null && effects[index].isPersistent());
    }
    // ------------------------------
    /** 中止された演出の再開 */
    public void resumeType(int type) {
        int index = indexOfType(type);
        if(index == -1) return;
        Effect effect = effects[index];
        // Idle effects are skipped, as in resumeAll().
        if(effect == null || !effect.isRunning())return;
        effect.resume();
    }
    // ------------------------------

}
