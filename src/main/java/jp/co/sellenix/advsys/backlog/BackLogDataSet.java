/*
 * Holds one backlog entry (a title plus four label strings and four value strings) and converts it
 * to and from a byte array. writeTo emits the four labels, then the four values, then the title,
 * each through DataOutputStream.writeUTF. readFrom reads them back in exactly that order, so the
 * two methods must change together. toBytes and fromBytes wrap these methods around in-memory
 * streams. setAll resets every field before copying in new strings, so any slot not supplied ends
 * up empty.
 */
package jp.co.sellenix.advsys.backlog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * バックログデータセットクラス
 * 表示する際に必要となるログ情報をもつデータセットです。
 * バイト列への書き出しとバイト列からの読み込みができます。
 */
public class BackLogDataSet implements Serializable {

    /** ラベル */
    private String[] labels = null;

    /** タイトル文字 */
    private String title = null;

    /** 値 */
    private String[] values = null;


    /**
     * コンストラクタ
     */
    public BackLogDataSet() {
        // Both arrays must exist before reset(), which loops over their lengths; the index checks
        // elsewhere hard-code 4 to match this size.
        values = new String[4];
        labels = new String[4];
        reset();

    }

    /**
     * 番号(0origin)に対応した値のgetterです。
     * 範囲外の場合は空文字が返ります。
     * @param i 番号(0～3の間)
     * @return 文字列
     */
    public String getValue(int i) {

        if (i >= 0 && i < 4) {
            return values[i];
        } else {
            return "";
        }
    }

    /**
     * 設定をすべてリセットします。
     */
    public void reset() {
        for (int i = 0; i < values.length; i++) {
            // Filling with empty strings means getLabel and getValue return "" rather than null
            // for any slot never set.
            values[i] = new String();
        }
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new String();
        }
        title = new  String();
    }


    /**
     * 値のセット関数です。
     * 0～3以外で設定されたらなにもしません。nullは空文字になります。
     * @param i 番号(0～3の間)
     * @param str セットする文字列
     */
    public void setValue(int i, String str) {
        if (i >= 0 && i < 4) {
            values[i] = str == null? "" : str;
        }
    }

    /**
     * タイトル文字列のセッターです。
     * nullの場合はnullがセットされ、それ以外はコピーがセットされます。
     * @param title 文字列
     */
    public void setTitle(String title) {
        // Unlike setLabel and setValue, the title can become null; writeTo then writes it as "".
        this.title = title == null? null : new String(title);
    }

    /**
     * バックログデータセットセット関数です。
     * @param soundTitle タイトル文字列
     * @param texts ラベル文字列セット
     * @param choices 値文字列セット
     */
    public void setAll(String soundTitle, String[] texts, String[] choices) {

        // Lengths are taken before reset, and a null array counts as zero elements.
        int tlen = texts == null ? 0 : texts.length;
        int clen = choices == null ? 0 : choices.length;
        reset();

        setTitle(soundTitle);

        // Elements past index 3 are dropped by setLabel's range check; for example, a six-element
        // texts sets labels 0 to 3 only.
        for (int i = 0; i < tlen && texts != null; i++) {
            setLabel(i, texts[i]);
        }


        for (int i = 0; i < clen && choices != null; i++) {
            setValue(i, choices[i]);
        }
    }

    /**
     * データを読み込みます。
     *
     * @param data 読み込み元のストリーム
     * @return 成功時 true が返ります
     */
    public boolean readFrom(DataInputStream data) {
        // If the stream ends early, fields already read keep their new values; for example,
        // running out after the labels replaces all four labels but leaves the old values and
        // title.
        try {
            int i = 0;
            for (i = 0; i < 4; i++) {
                labels[i] = data.readUTF();
            }
            for (i = 0; i < 4; i++) {
                values[i] = data.readUTF();
            }
            title = data.readUTF();
            return true;
        } catch (IOException e) {
            if (EngineCore.debugMode) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * セットされてるデータを書き出します。 nullは空文字として書き出します。
     *
     * @param data 出力先のストリーム
     * @return 成功時 true が返ります
     */
    public boolean writeTo(DataOutputStream data) {
        try {
            int i = 0;
            for (i = 0; i < 4; i++) {
                // Nulls become "" because writeUTF throws NullPointerException on null.
                data.writeUTF(labels[i] != null ? labels[i] : "");
            }
            for (i = 0; i < 4; i++) {
                data.writeUTF(values[i] != null? values[i] : "");
            }
            // A string whose encoded form exceeds 65535 bytes makes writeUTF throw
            // UTFDataFormatException, an IOException, so writeTo returns false.
            data.writeUTF(title != null? title : "");
            return true;

        } catch (IOException e) {
            LogUtil.error("BackLogDataSet::write() バッファへの書き込み中にエラー発生しました");
        }
        return false;
    }
    
    
    /**
     * バイト列のデータを読み込みます.
     * 
     * @param bytes バイト列のデータ
     * @return 読み込みに成功したとき true が返ります
     */
    public boolean fromBytes(byte[] bytes) {
  	  
        ByteArrayInputStream stream = null;
        DataInputStream dataStream = null;
          
        try {
            boolean result = false;
        
            stream = new ByteArrayInputStream(bytes);
            dataStream = new DataInputStream(stream); 
        
            // Bytes after the title are ignored, which lets BackLogManager pass a whole slot-sized
            // array with unused bytes at the end.
            result = this.readFrom(dataStream);
            return result;
        
        } catch (Exception e) {
              // A null bytes array fails in the ByteArrayInputStream constructor and also lands
              // here, giving false.
              LogUtil.error("設定の読み込み中にエラー発生");
        } finally {
              if (dataStream != null) {try { dataStream.close(); } catch(Exception e) { LogUtil.error("stream close error:" + e); }};
              if (stream != null) {try { stream.close(); } catch(Exception e) { LogUtil.error("close error:" + e); }};
        }
        return false;
    }
    
    
    /**
     * タイトル文字取得
     * @return 文字列
     */
    public String getTitle() {
        return title;
    }

    /**
     * ラベル取得
     * @param i 番号(0～3の間)
     * @return 文字列
     */
    public String getLabel(int i) {
        if (i >= 0 && i < 4) {
            return labels[i];
        } else {
            return "";
        }
    }

    /**
     * 番号(0origin)に対応したラベルのセッタです。
     * 範囲外は無視されます。nullは空文字になります。
     * @param i ラベル番号
     * @param label ラベル文字
     */
    public void setLabel(int i, String label) {
        if (i >= 0 && i < 4) {
            labels[i] = label == null? "" : label;
        }
    }
    
    
    
    /**
     * バイトデータを取得します.
     * 失敗した場合は null が返ります
     * 
     * @return バイトデータ
     */
    public byte[] toBytes() {
  	  
        ByteArrayOutputStream stream = null;
        DataOutputStream dataStream = null;
          
        boolean result = false;
        byte[] out = null;
          
        try {
        
            stream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(stream);
            // writeTo catches its own IOException, so failure shows up only as result being false.
            result = this.writeTo(dataStream);        
        
        } finally {
            if (dataStream != null) {try { dataStream.close(); } catch(Exception e) { LogUtil.error("stream close error:" + e); }};
        }
          
        // On failure the stream is discarded, so out stays null and the caller receives null.
        if (result == false) {
            if (stream != null) {try { stream.close(); } catch(Exception e) { LogUtil.error("close error:" + e); }};
            stream = null;
        }
           
        if (stream != null && result == true) {
            // The size is two length bytes per string plus the encoded text; for example, nine
            // empty strings give 18 bytes.
            out = stream.toByteArray();
        } else {
            LogUtil.error("バッファの作成に失敗しました");
        }
          
        return out;
    }
}
