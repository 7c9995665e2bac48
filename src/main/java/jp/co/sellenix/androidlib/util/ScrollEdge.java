package jp.co.sellenix.androidlib.util;

/**
 * スクロール方向のエッジを定義.
 * 
 *
 */
public enum ScrollEdge
{
    /** 右エッジを基点とする */
    ENDRIGTH,
    /** 左エッジを基点とする */
    ENDLEFT,
    /** 上エッジを基点とする */
    ENDTOP,
    /** 下エッジを基点とする */
    ENDBOTTOM,
}
