/*
 * Holds one effect request as plain int fields and saves or loads it as ten ints in a fixed order.
 * The static mappers turn a script command number into an effect type ID and a mode, and the set
 * methods fill the fields for typed, value and move requests after resetting the rest to defaults.
 * Which fields matter depends on the effect: MoveEffect reads value as the Y distance and endPos
 * as the final position, fade, blend and texture effects scale value by progress, and blend, mask
 * and wipe effects read mode as the direction.
 */
package jp.co.sellenix.advsys.effect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
//Effect管理
//▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼▲▼
public class EffectParams {
    // ------------------------------
    // public fields
    // ------------------------------
    public int type;
    public int target;
    public int mode;
    public int source;
    public int duration;
    public int deltaX;
    public int value;
    public int extra;
    public int[] endPos = new int[2];
    // ------------------------------
    // protected fields
    // ------------------------------
    // ------------------------------
    // private fields
    // ------------------------------
    // ------------------------------

    // ------------------------------
    public EffectParams() {
        reset();
    }

    // ------------------------------
    public static int toEffectType( final int inType ) {
        // Results are the IDs returned by getEffectType(): 1 fade, 4 texture, 5 wipe, 7 blend, 6
        // mask; any other number gives 0, which EffectManager.indexOfType() rejects.
        switch(inType) {
            case 1:
                // フェード
                return 1;
            case 2:
                // テクスチャ
                return 4;
            case 3:
            case 4:
                // ワイプ
                return 5;
            case 5:
            case 6:
                // ブレンド
                return 7;
            case 50:
            case 51:
                // マスク
                return 6;
            default:
                break;
        }
        return 0;
    }
    public static int toMode(final int inType) {
        // Commands 3, 5 and 51 give mode 1 and every other number gives 0; so command 5 is a blend
        // that brightens from 0 and command 6 a blend that dims from 255.
        switch(inType ) {
            case 3:
            case 5:
            case 51:
                return 1;
            case 4:
                return 0;
            case 6:
                return 0;
            case 50:
                return 0;

        }
        return 0;

    }
    /** 演出情報の保存*/
    public int write(final DataOutputStream out) {
        if(out != null) {
            try {
                // The order here must match read() field for field.
                out.writeInt(type);
                out.writeInt(target);
                out.writeInt(mode);
                out.writeInt(source);
                out.writeInt(duration);
                out.writeInt(deltaX);
                out.writeInt(value);
                out.writeInt(extra);
                out.writeInt(endPos[0]);
                out.writeInt(endPos[1]);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        // The fixed value 16*4 = 64 is returned, even when out is null; a write failure returns -1.
        return 16*4; //サイズを返す
    }

    // ------------------------------
    public void reset()
    {
        type	= 0;
        // Defaults: no type, target, mode and source at -1, and value 255 so alpha-based effects
        // cover their full range.
        target	= -1;
        mode	= -1;
        source  = -1;
        duration= 0;
        deltaX	= 0;
        value   = 255;
        extra   = 0;
        endPos[0]  = 0;
        endPos[1]  = 0;
    }
    // ------------------------------
    public void setFromType(final int inType, final int inDuration) {
        reset();
        // Example: command 4 gives type 5, the wipe, with mode 0 and value left at 255.
        type 	 = toEffectType(inType);
        mode  	 = toMode(inType);
        duration = inDuration;
    }
    // ------------------------------
    public void setValue(final int inMode, final int inDuration, final int inValue) {
        reset();
        // Type 2 with an explicit mode, duration and value, all other fields reset.
        type 	 = 2;
        mode	 = inMode;
        duration = inDuration;
        value	 = inValue;
    }
    // ------------------------------
    public void setMove(final int pInTarget,
                        final int pInX0, final int pInY0,
                        final int pInX1, final int pInY1,
                        final int pInDuration) {
        reset();
        // xx ends up as the signed X1 minus X0 in every case, since both branches negate the
        // magnitude when X0 is greater: X0 100 and X1 40 give -60.
        int xx = Math.abs(pInX1 - pInX0);
        if((pInX1 - pInX1) < 0) {
            if(pInX0 > pInX1) xx *= -1;
        }
        else
        {
            if(pInX0 > pInX1) xx *= -1;
        }
        // Same for Y, stored in value: Y0 10 and Y1 50 give 40.
        int yy = Math.abs(pInY1 - pInY0);
        if((pInY1 - pInY0) < 0) {
            if(pInY0 > pInY1) yy *= -1;
        }
        else {
            if(pInY0 > pInY1) yy *= -1;
        }

        // Type 3 is MoveEffect's ID; it adds these distances to the layer's position taken at
        // start and snaps to endPos at the end.
        type 	 = 3;
        target	 = pInTarget;
        deltaX	 = xx;
        value	 = yy;
        duration = pInDuration;
        endPos[0]= (int) pInX1;
        endPos[1]= (int) pInY1;
    }
    // ------------------------------
    /** 保存されたパラメータからコピー */
    public void copyFrom(final EffectParams param) {
        reset();
        type	 = param.type;
        target	 = param.target;
        mode	 = param.mode;
        source   = param.source;
        duration = param.duration;
        deltaX	 = param.deltaX;
        value    = param.value;
        extra    = param.extra;
        // endPos elements are copied one by one, so this object keeps its own array.
        endPos[0]  = param.endPos[0];
        endPos[1]  = param.endPos[1];
    }
    // ------------------------------
    // 保存されたパラメータから読み込み
    public boolean read(DataInputStream inp ) {
        // A null stream returns false and changes nothing; on an IOException the fields already
        // read keep their new values and false is returned.
        if(inp != null) {
            try {
                type	 = inp.readInt();
                target	 = inp.readInt();
                mode	 = inp.readInt();
                source   = inp.readInt();
                duration = inp.readInt();
                deltaX	 = inp.readInt();
                value    = inp.readInt();
                extra    = inp.readInt();
                endPos[0]  = inp.readInt();
                endPos[1]  = inp.readInt();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }
    // ------------------------------
}
