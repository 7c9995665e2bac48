/*
 * Maps a script opcode byte to a readable mnemonic and returns "不明" for any value not listed.
 * Opcodes are signed bytes, so high codes appear as negatives: -16 is 0xF0, and the operator block
 * -80 to -65 is 0xB0 to 0xBF.
 */
package jp.co.sellenix.advsys;

public class OpcodeNames {

    // オペコードに対応する名前を返す
    static String opcodeName(byte opcode)
    {
        String result;
        // Case order has no effect on matching, so codes such as 13 before 12, or 15 before 11,
        // can appear out of numeric order.
        switch(opcode)
        {
        // 演算
        case -16:              result = "PUSH"; break;
        // -94 and -93 (0xA2, 0xA3) sit apart from the operator block, as do -16 and -15 (0xF0,
        // 0xF1).
        case -94:              result = "POP"; break;
        case -93:              result = "IF"; break;
        case -15:              result = "SPD"; break;
        // Operator codes run without gaps from -80 to -65, sixteen in all. Each label pairs a name
        // with the symbol it is shown with.
        case -80:              result = "Add(+)"; break;
        case -79:              result = "Sub(-)"; break;
        case -78:              result = "Mul(*)"; break;
        case -77:              result = "Div(/)"; break;
        case -76:              result = "Mod(%)"; break;
        case -75:              result = "And(&)"; break;
        case -74:              result = "Or(|)"; break;
        case -73:              result = "Not(!)"; break;
        case -72:              result = "EQ(==)"; break;
        case -71:              result = "NEQ(!=)"; break;
        case -70:              result = "LEQ(>=)"; break;
        case -69:              result = "REQ(<=)"; break;
        case -68:              result = "LCM(>)"; break;
        case -67:              result = "RCM(<)"; break;
        case -66:              result = "LAND(&&)"; break;
        case -65:              result = "LOR(||)"; break;

        // command
        case 1:                result = "TITLE"; break;
        // Command codes are small positives from 1 to 75 with gaps, for example 3 to 6, 19, 25 to
        // 29, 34, 37 and 67; those gaps fall through to the default.
        case 2:                result = "CHAPTER"; break;
        case 7:                result = "PREFONT"; break;
        case 8:                result = "PRELOAD"; break;
        case 13:               result = "JUMP"; break;
        case 12:               result = "SYSJUMP"; break;
        case 9:                result = "FARCALL"; break;
        case 10:               result = "FARRETURN"; break;
        case 14:               result = "FARJUMP"; break;
        case 15:               result = "WAIT"; break;
        case 11:               result = "WAITBGM"; break;
        // LMK is the one negative code (-92, 0xA4) grouped with the commands.
        case -92:              result = "LMK"; break;
        case 16:               result = "MSG"; break;
        case 17:               result = "MSGSTART"; break;
        case 18:               result = "MSGWAITBUTTON"; break;
        case 20:               result = "MSGCLEAR"; break;
        case 21:               result = "MSGCOLOR"; break;
        case 22:               result = "MSGCLOSE"; break;
        case 23:               result = "MSGSIZE"; break;
        case 24:               result = "MSGFRAMETYPE"; break;
        case 30:               result = "MSGSELEX"; break;
        case 31:               result = "MSGSEL"; break;
        case 32:               result = "CGLOAD"; break;
        case 33:               result = "CGATTRIBUTE"; break;
        case 35:               result = "CGFADE"; break;
        case 36:               result = "CGDEL"; break;
        case 38:               result = "CGSCROLL"; break;
        case 48:               result = "BGMPLAY"; break;
        case 49:               result = "BGMSTOP"; break;
        case 50:               result = "BGMVOLUME"; break;
        case 56:               result = "PCMPLAY"; break;
        case 57:               result = "PCMSTOP"; break;
        case 58:               result = "PCMVOLUME"; break;
        case 59:               result = "WAITPCM"; break;
        case 64:               result = "EF_SHAKE"; break;
        case 65:               result = "VIBRATION"; break;
        case 66:               result = "ACHIEVEMENT"; break;
        case 68:               result = "MOVPLAY"; break;
        case 69:               result = "ANIME_CLEAR"; break;
        case 70:               result = "ANIME_ADD"; break;
        case 71:               result = "ANIME_START"; break;
        case 72:               result = "ANIME_STOP"; break;
        case 73:               result = "EVENT_MEMREAD"; break;
        case 74:               result = "EVENT_MEMWRITE"; break;
        case 75:               result = "EVENT_EXEC"; break;

        // 文字列
        case 80:               result = "STRPOS"; break;
        case 81:               result = "STRLEN"; break;

        // An unknown code yields this fixed text rather than null, so the result can be used
        // directly.
        default:               result = "不明"; break;
        }
        return result;
    }

}
