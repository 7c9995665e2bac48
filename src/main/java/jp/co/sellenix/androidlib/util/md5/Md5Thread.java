/*
 * Computes the MD5 of one file per run on its own loop thread. setTarget picks the path, work()
 * stores the digest string from Md5Calculator, and the caller polls getProcessedBytes for progress
 * and reads getResult after the run; stop2 cancels the hasher before stopping.
 */
package jp.co.sellenix.androidlib.util.md5;

import jp.co.sellenix.androidlib.thread.LoopThread;

/** 内部スレッドのクラス */
public class Md5Thread extends LoopThread{

    /** ファイルのハッシュを計算するクラス　*/
    private Md5Calculator hasher = new Md5Calculator();
    /** 対象のファイルPATH　*/
    private String targetPath = null;
    /** MD5計算結果　*/
    private String resultHash = null;


    /** コンストラクタ */
    public Md5Thread() {
        super("ThreadMD5");
    }


    /**
     * スレッドを中断する。
     * <br>
     */
    public void stop2() {
        if(isRunning()){
            hasher.cancel();
        }
        stop();
    }


    /**
     * MD5計算対象のファイルPATHを設定
     * @param path MD5計算対象のファイルPATH
     */
    public void setTarget(String path){
        targetPath = (path == null)? null : new String(path);
    }


    /**
     * スレッド処理内容
     */
    @Override
    protected void work() {
        // Cleared first, so a null or blank path yields null rather than the previous file's hash.
        resultHash = null;
        if(targetPath != null && targetPath.trim().length() > 0){
            resultHash = hasher.digestFile(targetPath);
        }
    }


    /**
     * 計算結果を返す。リセットされるまで以前と同じ値を返す。
     * 算出前はnull
     * @return MD5計算結果
     */
    public String getResult(){
        return resultHash;
    }


    /**
     * 現在のファイルの計算終了まで処理済みのバイト数を返す
     * @return　処理済みのバイト数
     */
    public long getProcessedBytes() {
        return hasher.getBytesRead();
    }
}
