/*
 * Holds asset paths for five system sound effects. The no-argument constructor fills in defaults
 * under pcm/sysse/, and the other constructor takes each path directly. The fields are public, so
 * callers can replace any path later.
 */
package jp.co.sellenix.androidlib.sound;

public class SystemSoundPaths {
    
    public SystemSoundPaths() {
        this("pcm/sysse/cancel.ogg", //キャンセル
             "pcm/sysse/cursor.ogg", //カーソル移動
             "pcm/sysse/enter.ogg", //決定
             "pcm/sysse/invalid.ogg", //エラー
             "pcm/sysse/toggle.ogg"); //選択
    }
    
    public SystemSoundPaths(String cancel, String cursor, String enter, String invalid, String toggle) {
        cancelPath = cancel;
        cursorPath = cursor;
        enterPath = enter;
        invalidPath = invalid;
        togglePath = toggle;
    }
    
    public String cancelPath;
    public String cursorPath;
    public String enterPath;
    public String invalidPath;
    public String togglePath;
}
