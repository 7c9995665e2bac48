/*
 * Lays a tagged Japanese string out into positioned glyph cells, line by line. layout scans the
 * text once. Bracketed tags change alignment, size, scale, color, hit code or the cut point.
 * ｜base《ruby》 groups become base glyphs plus half-size ruby glyphs placed over them. Every other
 * character becomes a CharAttributes in glyphs, tagged with its line number. Overflow, [enter],
 * '\r' and line-start punctuation rules decide the breaks. Each closed line goes through
 * layoutLine, which squeezes, justifies and aligns it and writes final x positions. Working state
 * lives in fields that each layout call resets, and the text buffer is static.
 */
package jp.co.sellenix.androidlib.util;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * <b>RubyTextLayout</b>
 * <ul>
 * <li>横1行あたりの文字配置処理を行います。
 * <li>テキスト先頭から文字配置を行い、layout()の戻り値としてCharAttributes[]を返却します。
 * </ul>
 */
public class RubyTextLayout {
    /**
     * Tag name texts, with '=' on those that take a value; the four names in INLINE_TAG_NAMES are
     * among them. layout itself matches tags against its own string literals.
     */
    public static final String[] TAG_NAMES = { "enter", "center", "/center", "size=", "/size", "color=",
            "/color", "scale=", "right", "/right", "hit=", "cut",};
    /**
     * findTagEnd treats a tag as inline when its text begins with one of these names.
     */
    public static final String[] INLINE_TAG_NAMES = { "enter", "scale=", "hit=", "cut",};

    /**
     * setLineWidth stores the given width minus defaultSize, so layout wraps one full-size cell
     * before the real edge.
     */
    public int lineWidth;       // 横1行の全体横幅
    /**
     * Extra vertical gap added below each line when the cursor moves down. reset derives it from
     * defaultSize and the direction, and setBaselineOffset replaces it.
     */
    private int baselineOffset = 0;
    public int defaultSize     = 0;
    public int charSpacing     = 0;
    public int originX         = 0; // デフォルトの配置開始位置

    /**
     * Static, so every instance appends to and clears the same buffer. layout appends each
     * non-ruby character it lays out, and clear empties it.
     */
    private static StringBuffer textBuffer   = new StringBuffer(256);

    int  alignMode;           // 中央揃え
    int  rightMode;           // 右寄せ
    /**
     * Number of ruby base glyphs moved to the next line by the ruby overflow check. layoutLine
     * leaves the last this many entries of glyphs out of the line it closes.
     */
    int  overflowCount;
    int  lineStartX;          // X座標の開始位置を記録
    int  lineWidthSum;        // レンダリング時の行合算値
    /**
     * Extra width the current line may overrun before wrapping. It grows by half a cell for each
     * uncompressed-by-lookahead kuten or closing bracket, and layoutLine sets it back to 0.
     */
    int  punctOffset;
    int  lastBreak;
    int  centerStart;         // 中央揃い開始の行頭グリフインデックス (glyphs)
    int  rubyEndX;            // 現在のルビ終了位置

    int  currentColor;        // 現在設定されている文字色
    int  currentFontSize;     // 現在設定されているフォントサイズ
    int  currentStyle;        // 現在のスタイル
    /**
     * Index in glyphs that the first glyph after the last [cut] tag receives, or -1 when the text
     * has none; read through getCutIndex.
     */
    int  cutIndex;
    int  punctRun;
    /**
     * rubyBaseStart and rubyTextStart are the glyph indices where the base text and the ruby text
     * of the current ｜…《…》 group begin. rubyBaseX is the cursor x at the ｜ mark.
     */
    int  rubyBaseStart;
    int  rubyTextStart;
    int  rubyBaseX;
    /**
     * Position in the text being scanned; an unknown tag rewinds it to tagStart.
     */
    int  charIndex;
    /**
     * Glyphs added in this layout call; it stays equal to glyphs.size() while the loop runs,
     * because clear empties the list first.
     */
    int  glyphCount;
    /**
     * Glyphs on the current line. [enter] only breaks and '\r' only reserves a break when it is
     * non-zero. After a break it counts the glyphs already carried to the new line.
     */
    int  lineGlyphCount;
    /**
     * Text index just after the '[' that opened the current tag.
     */
    int  tagStart;
    /**
     * Zero-based number of the line being built. Every glyph stores it in index, and moving a
     * glyph to the next line is done by incrementing that index.
     */
    int  lineIndex;
    /**
     * Set to lineIndex at the end of layout, so text that never breaks reports 0.
     */
    int  lineCount;
    int  lineStart;           // 行頭インデックス
    int  lineHeight;          // １行に配置される文字高さ
    /**
     * Size of a full cell for the current [size=] setting. Cell widths, advances, line height and
     * the overflow tests all scale from it.
     */
    int  baseSize;
    int  cursorX;             // 現在の配置X座標
    int  cursorY;             // 現在の配置Y座標
    int  lineIndent;          // インデントされた行のインデントサイズ
    /**
     * Closed lines that follow a finished ruby group; layout copies it to rubyTotal at the end.
     */
    int  rubyLineCount;
    int  rubyTotal;
    /**
     * Full-width spaces seen so far inside the current ruby text. Each one separates the ruby for
     * one more base glyph.
     */
    int  rubySplitCount;
    /**
     * Horizontal and vertical scale from the last [scale=] tag as fractions, so 150 becomes 1.5.
     * They persist across lines until the next scale tag or the next layout call.
     */
    float  scaleX;
    float  scaleY;

    boolean forceBreak;       // 現在行を確定改行するかを示す
    boolean pendingLineBreak; // マージン内での改行を実行するかを判定する
    boolean hasBreak;
    boolean rubyDone;
    boolean rubyOverflow;
    boolean rubyStarted;
    boolean inTag;
    /**
     * True from ｜ until 》. While it is set, the current-character overflow test does not reserve a
     * break.
     */
    boolean inRuby;
    /**
     * True between 《 and 》. Characters then become half-size ruby glyphs with flag 2 and are not
     * appended to textBuffer.
     */
    boolean inRubyText;
    /**
     * Set when the next character would not fit; the following line break then calls layoutLine
     * with justification on.
     */
    boolean pendingCut;
    /**
     * Bracket kind of the last glyph laid out. An opening bracket right after another opening
     * bracket also gets the half advance.
     */
    boolean prevCloseBracket;
    boolean prevOpenBracket;
    boolean fontChanged;

    // デフォルトの描画属性
    private int     defaultColor;

    // ルビ文字の縦位置オフセット
    private int rubyOffset = 0;

    /**
     * <b>レンダリングを行う文字群</b>
     */
    public ArrayList        glyphs;
    public ArrayList        rubyGlyphs;

    // デフォルトの描画属性テンプレート
    private CharAttributes     cellTemplate;

    boolean dirty   = false; 
    boolean wordWarp;

    /**
     * Builds the reusable cell template and applies the settings through reset. The public spacing
     * and origin fields start at 0 until a caller changes them.
     */
    public RubyTextLayout(int lineWidth, int defaultSize, int aColor, boolean isVertical) {
        cellTemplate = new CharAttributes(this);
        this.defaultSize = 0;
        charSpacing = 0;
        baselineOffset = 0;
        originX = 0;
        rubyTotal = 0;
        dirty = false; 
        wordWarp = false; 
        rubyStarted = false; 
        reset(lineWidth, defaultSize, aColor, isVertical);
    }

    /**
     * <b>テキスト設定を再設定します</b>
     */
    private void reset(int lineWidth, int defaultSize, int aColor, boolean isVertical) {
        // defaultSize must be set before setLineWidth, which subtracts it.
        this.defaultSize = defaultSize;
        this.dirty       = false;

        setLineWidth(lineWidth);
        glyphs = new ArrayList(128);
        if (rubyGlyphs == null) {
            rubyGlyphs = null;
        }
        
        // A color with zero alpha is taken as fully opaque with the same RGB, so a plain 0xRRGGBB
        // value is still drawn visible. Any other alpha is kept.
        if (Color.alpha(aColor) == 0) {
            defaultColor = Color.argb(0xFF, Color.red(aColor), Color.green(aColor), Color.blue(aColor));
        } else {
            defaultColor = Color.argb(Color.alpha(aColor), Color.red(aColor), Color.green(aColor), Color.blue(aColor));
        }
        
        // 縦書きの場合の描画とテキストエリア高さを設定
        if (isVertical) { 
            // Vertical text uses half the size plus 2, so size 24 gives 14. Horizontal text uses
            // 42 percent truncated, so size 24 gives 10.
            baselineOffset = defaultSize / 2 + 2; 
        } else { 
            baselineOffset = (int)(defaultSize * 0.42f); 
        }
        originX = 0;
        rubyTotal = 0;
        // wordWarp is on only for horizontal text.
        wordWarp = !isVertical;
        rubyStarted = false;
    }

    /**
     * 横書きの行揃えを行う
     * @param align  "true": 両端揃え
     */
    private void layoutLine(boolean align) {
        // Gives every glyph of line lineIndex its final left x. It trims trailing punctuation,
        // squeezes compressible glyphs when the line is too wide, and spreads small extra gaps
        // when align is true. It then starts from the indent, the centered start or the
        // right-aligned start. Only glyphs whose index equals lineIndex are changed, so glyphs
        // already carried to the next line keep their values.
        CharAttributes  info, lastInfo;
        int   i;
        int   space_count;
        int   count;

        count = glyphs.size() - overflowCount;
        if (count == 0) return;

        // 行句読点の調整
        {
            char dot;

            // 行末の処理
            lastInfo = (CharAttributes)glyphs.get(count - 1);
            dot = lastInfo.character;

            // A line ending in 、。．， or a closing bracket advances only half the cell width, so the
            // blank half of that cell does not count toward the line. Otherwise a weight wider
            // than the glyph is cut back to the width when spacing equals the width.
            if (containsChar("、。．，", dot) || containsChar("】」』）〉》〕］｝”", dot)) {
                lastInfo.weight = (short) (lastInfo.right / 2);
            } else if (lastInfo.weight > lastInfo.right && lastInfo.spacing == lastInfo.right) {
                lastInfo.weight = (short) lastInfo.right;
            }
        }

        // One pass collects text_width, the sum of advances, and space_count, the width if every
        // compressible glyph shrank to its spacing. It also counts n_compressed, the glyphs that
        // can shrink, and n_chars, the glyphs at or above U+0100 without flag 0x80 that receive
        // justification space. breakIndex becomes the first glyph of this line.
        space_count = 0;
        int breakIndex = -1;

        int text_width       = 0;
        int n_chars          = 0;
        int n_compressed     = 0;
        for (i = 0; i < count; i++) {
            info = (CharAttributes)glyphs.get(i);

            if (info.index != lineIndex) continue;
            if (breakIndex == -1)      breakIndex = i;   // 行頭のインデックスを保存

            if ((info.flags & 2) != 0) continue;         // ルビ対象文字はカウントしない

            if ((info.flags & 0x40) != 0) {
                int hangWidth = info.weight * 3 / 2;
            }
            text_width += info.weight;

            // フラグを判定して行が圧縮されたのかを確認
            if (info.spacing != 0 && info.spacing < info.weight) {
                // 対象文字が圧縮された場合
                space_count += info.spacing;
                n_compressed++;
            } else {
                space_count += info.weight;
            }

            if (info.character >= (char)0x100
                && (info.flags & 0x80) == 0)
                n_chars++;
        }
        // No glyph of the list is on this line, so nothing is placed.
        if (breakIndex < 0) {
            punctOffset = 0;
            return;
        }

        // 特定の行末の場合に圧縮
        if (text_width > lineWidth && space_count <= lineWidth) {

            // Squeezing runs only when it can make the line fit. The first pass takes the
            // overshoot split evenly over the compressible glyphs, and later passes take 1 each.
            // E.g. lineWidth 300, text_width 313 and two compressible glyphs: each loses 6 (total
            // 301), then 1 more (299).
            int n_space_chars;
            n_space_chars = (text_width - lineWidth) / n_compressed;

            // 圧縮文字の位置を調整し、合計値を減算
            while (text_width > lineWidth) {

                for (i = 0; i < count; i++) {
                    info = (CharAttributes)glyphs.get(i);

                    if (info.index != lineIndex)
                        continue;

                    if (info.spacing != 0 && info.spacing < info.weight) {
                        info.weight   -= n_space_chars;
                        text_width    -= n_space_chars;
                    }
                }
                n_space_chars = 1;
            }
        }

        // 両端揃えを行う
        float extra = 0;

        // Justification spreads the spare width over the gaps between n_chars glyphs. A share
        // above 3 is dropped to 0, so a much shorter line stays unjustified. E.g. 9 spare pixels
        // over 10 glyphs gives 1.0 per glyph, while 40 spare gives 4.44 and so no spreading.
        if (n_chars > 1 && align && text_width < lineWidth) {
            extra = (lineWidth - text_width) / (float)(n_chars - 1);
        }
        if (extra > 3)  extra = 0;

        // The default start is the line origin plus the indent; the center and right blocks below
        // replace it and measure from 0 rather than lineStartX.
        float x = lineStartX + lineIndent;
        int tab_left_x = 0;

        // 中央揃い
        if (alignMode != 0) {
            // The measured width includes the indent and the justification extra but not ruby
            // glyphs. E.g. lineWidth 300 and width 200 put the start at 50, then the indent is
            // added.
            float w = lineIndent;

            for (i = breakIndex; i < count; i++){
                info = (CharAttributes)glyphs.get(i);

                if (info.index != lineIndex || (info.flags & 2) != 0)
                    continue;

                if ((info.flags & 0x80) != 0) {
                    w += info.weight;
                } else {
                    w += info.weight + extra;
                }
            }
            if ((int) w < lineWidth) {
                x = (lineWidth - (int) w) / 2;
            }
            x += lineIndent;
        }

        // 右寄せ
        if (rightMode != 0) {
            // The right-aligned start is lineWidth minus the measured width, e.g. 300 - 200 gives
            // 100, then plus the indent. If both modes are on, this block runs last and its start
            // is used.
            float w = lineIndent;
            for (i = breakIndex; i < count; i++) {
                info = (CharAttributes)glyphs.get(i);

                if (info.index != lineIndex || (info.flags & 2) != 0)
                    continue;

                if ((info.flags & 0x80) != 0) {
                    w += info.weight;
                } else {
                    w += info.weight + extra;
                }
            }
            if ((int) w < lineWidth) {
                x = lineWidth - (int) w;
            }
            x += lineIndent;
        }

        // Ruby glyphs hold an offset from the first base glyph, and adding that glyph's x, saved
        // in tab_left_x, makes it absolute. Glyphs with flag 0x80 take no justification extra.
        for (i = breakIndex; i < count; i++) {
            info = (CharAttributes)glyphs.get(i);

            // 行送りされている場合
            if (info.index != lineIndex) continue;

            // ルビ親文字の先頭位置を保存
            if ((info.flags & 0x10) != 0) {
                tab_left_x = (int)x;
            }

            // ルビ文字の位置
            if ((info.flags & 2) != 0) {
                info.left = tab_left_x + info.left;
            } else if ((info.flags & 0x80) != 0) {
                info.left = (int)x;
                x     += info.weight; // 行ぶらさげ
            } else {
                info.left = (int)x;
                x     += info.weight + extra;
            }

            // 補正が必要な文字をチェック
            if ((info.flags & 0x20) != 0) {
                // A half-advance opening bracket is drawn shifted left by its unused width. E.g.
                // width 24 and weight 14 move it 10 to the left, so only its visible half occupies
                // the cell.
                info.left = (int)(info.left - (info.right - info.weight));
            }
        }

        // If the first glyph in the list ended up left of 0, every glyph on every line shifts
        // right by that amount.
        info = (CharAttributes)glyphs.get(0);
        if (info.left < 0) {
            count = -info.left;
            for (i = 0; i < glyphs.size(); i++) {
                info = (CharAttributes)glyphs.get(i);
                info.left = (int)(info.left + count);
            }
        }
        punctOffset = 0;
    }

    /**
     * The range from space to U+00DF and the half-width katakana block U+FF61 to U+FF9F count as
     * half width; such glyphs get half a cell of advance.
     */
    private boolean isHalfWidth(char c) {
        return (' ' <= c && c <= '\u00df') || ('｡' <= c && c <= 'ﾟ');
    }

    /**
     * Membership test of c in the set string d.
     */
    private boolean containsChar(String d, char c) {
        return d.indexOf(c) != -1;
    }

    /**
     * Leaves one defaultSize cell of margin: width 480 with size 24 gives a lineWidth of 456.
     */
    private void setLineWidth(int aWidth) {
        lineWidth = aWidth - defaultSize;
    }

    /**
     * StringBuffer.delete clamps the end to the current length, so passing the capacity removes
     * every character.
     */
    public void clear() {
        glyphs.clear();
        if (rubyGlyphs != null) {
            rubyGlyphs.clear();
        }
        textBuffer.delete(0, textBuffer.capacity());
        rubyStarted = false;
        rubyTotal   = 0;
        dirty       = false;
    }

    /**
     * Replaces the gap reset derived; later layout calls add it to each line step.
     */
    public void setBaselineOffset(int offset) {
        this.baselineOffset = offset;
    }

    /**
     * Empty body, so the debug(...) calls in layout produce no output.
     */
    void debug(String message) {}

    /**
     * Zero-based index of the last line from the latest layout, so two-line text yields 1.
     */
    public int getLineCount() {
        return lineCount;
    }

    /**
     * Added to the top of ruby glyphs and half-width glyphs from the next layout call on.
     */
    public void setRubyOffset(int offset) {
        this.rubyOffset = offset;
    }

    /**
     * <b>文字レイアウトを行う</b>
     * @param  text 描画を行う文字列
     */
    public CharAttributes[] layout(String text){
        // Builds glyphs from text in one forward pass and returns an array built from them. It
        // returns null for null text or text that yields no glyph. All line, ruby, tag, scale and
        // style state is reset first, so a call depends only on the text and the instance
        // settings.
        int  l;
        int  i, pos;
        char c;
        CharAttributes ss0;
        char       sc;
        boolean    hankaku;
        boolean    punct;
        boolean    oyamekaishi;

        if (text != null) {
            pendingLineBreak = false;
            forceBreak       = false;
            hasBreak         = false;
            inTag            = false;
            inRuby           = false;
            inRubyText       = false;
            rubyOverflow     = false;
            fontChanged      = false;
            baseSize         = defaultSize;
            lineStartX       = originX;
            overflowCount    = 0;
            lineWidthSum     = 0;
            punctRun         = 0;
            scaleX           = 1;
            scaleY           = 1;

            // 描画キャッシュクリア
            clear();

            charIndex        = 0;
            glyphCount       = 0;
            lineGlyphCount   = 0;
            tagStart         = 0;
            rubyBaseStart    = 0;
            rubyTextStart    = 0;
            rubySplitCount   = 0;
            lineIndex        = 0;
            rubyLineCount    = 0;
            currentFontSize  = defaultSize;
            lineHeight       = defaultSize;
            cursorX          = lineStartX;
            cursorY          = 0;
            currentColor     = defaultColor;
            currentStyle     = 0;
            lineStart        = glyphs.size();
            lineIndent       = 0;
            pendingCut       = false;
            punctOffset      = 0;
            cutIndex         = -1;
            prevOpenBracket  = false;
            prevCloseBracket = false;
            alignMode        = 0;
            lastBreak        = -1;
            rightMode        = 0;

            // ヒットコード
            int hitCode      = -1;

            int text_length  = text.length();
            if (glyphs.size() < text_length) {
                glyphs.ensureCapacity(text_length);
            }

            // The template is filled for each character, handed to the CharAttributes constructor,
            // and reset again.
            CharAttributes ss = cellTemplate;
            ss.reset();

            // レイアウト処理開始
            while (charIndex < text_length) {
                sc = text.charAt(charIndex); //文字取得
                // [tag] 制御処理
                if (inTag && sc == ']') {
                    String tagStr = text.substring(tagStart, charIndex);
                    if (tagStr.compareTo("center") == 0) {
                        alignMode = 1;
                        // centerStart records the glyph count at [center]. alignMode 1 makes
                        // layoutLine center every line closed while it is set.
                        centerStart = glyphCount;
                        inTag = false;
                    } else if (tagStr.compareTo("/center") == 0) {
                        // -1 keeps centering for the line still being built; the break clears it
                        // to 0, so [/center] ends centering after the current line.
                        alignMode = -1;
                        inTag = false;
                    } else if (tagStr.compareTo("enter") == 0) {
                        // Only breaks when the line already has glyphs, so [enter] on an empty
                        // line does nothing.
                        if (lineGlyphCount != 0)
                            forceBreak = true;
                        inTag = false;
                    } else if (tagStr.indexOf("color=") != -1) {
                        // Takes the 8 hex digits after '=' or after 0x as AARRGGBB, e.g.
                        // color=0x80FF0000 gives alpha 128 and red 255. Fewer digits throw
                        // StringIndexOutOfBoundsException, and non-hex digits throw
                        // NumberFormatException. The color reaches every later glyph through its
                        // ascent field.
                        int r, g, b, a;
                        int index  = tagStr.indexOf("=");
                        if (index != -1) {
                            int index2 = tagStr.indexOf("0x", index);
                            if (index2 != -1) {
                                index = index2 + 1;
                            }
                            String str = tagStr.substring(index + 1, tagStr.length());
                            a = Integer.parseInt(str.substring(0, 2), 16);
                            r = Integer.parseInt(str.substring(2, 4), 16);
                            g = Integer.parseInt(str.substring(4, 6), 16);
                            b = Integer.parseInt(str.substring(6, 8), 16);
                            LogUtil.debug("color tag:" + a + " R" + r + " G" + g + " B" + b);
                            
                            currentColor = Color.argb(a, r, g, b);
                        }
                        inTag = false;
                    } else if (tagStr.indexOf("hit=") != -1) {
                        int index  = tagStr.indexOf("=");
                        if (index != -1) {
                            // Every glyph added after this tag carries this value in descent until
                            // the next hit tag.
                            hitCode = Integer.parseInt(tagStr.substring(index + 1, tagStr.length()));
                            LogUtil.debug("ヒットコード更新 : " + hitCode);
                        }
                        inTag = false;
                    } else if (tagStr.indexOf("size=") != -1) {
                        int index  = tagStr.indexOf("=");
                        if (index != -1) {
                            // The number is cut from text using the '=' position inside tagStr
                            // plus tagStart. E.g. [size=32] sets both sizes to 32 and gives later
                            // glyphs on this line style flag 8.
                            String str = text.substring(index + tagStart + 1, charIndex);
                            baseSize = Integer.parseInt(str);
                            currentFontSize = baseSize;
                            inTag = false;
                            debug("FontSize 変更[" + str + "<-" + baseSize + "] currLine" + currentFontSize);
                            currentStyle |= 8;
                        }
                    } else if (tagStr.compareTo("/size") == 0) {
                        // /size restores defaultSize; the raised line height stays until the next
                        // break.
                        inTag = false;
                        baseSize = defaultSize;
                        currentFontSize = defaultSize;
                    } else if (tagStr.indexOf("scale=") != -1) {
                        int index  = tagStr.indexOf("=");
                        if (index != -1) {
                            scaleX = 1;
                            scaleY = 1;
                            // The tag takes scale=X or scale=X,Y in percent. E.g. scale=150,80
                            // gives 1.5 and 0.8, while scale=150 gives 1.5 and leaves Y at 1.
                            int index2 = tagStr.indexOf(",");
                            String str = text.substring(index + tagStart + 1, index2 == -1 ? charIndex: tagStart + index2);
                            scaleX = Integer.parseInt(str) / 100.0f;
                            if (index2 != -1) {
                                str = text.substring(tagStart + index2 + 1, charIndex);
                                scaleY = Integer.parseInt(str) / 100.0f;
                            }
                            debug("FontScale:" + scaleX + "," + scaleY);
                            inTag = false;
                        }
                    } else if (tagStr.compareTo("right") == 0) {
                        // rightMode follows the same 1 and -1 pattern as center, and the break
                        // clears -1.
                        rightMode = 1;
                        inTag = false;
                    } else if (tagStr.compareTo("/right") == 0) {
                        rightMode = -1;
                        inTag = false;
                    } else if (tagStr.compareTo("cut") == 0) {
                        inTag = false;
                        // The index that the next glyph will get.
                        cutIndex = glyphs.size();
                    } else {
                        // An unknown tag is rescanned from the character after '[' with tag mode
                        // off. So [abc] lays out abc as ordinary glyphs, and the ']' case below
                        // drops the closing bracket.
                        charIndex = tagStart;
                        inTag     = false;
                        continue;
                    }
                }

                // Characters inside an open tag produce nothing.
                if (inTag) {
                    charIndex++;
                    continue;
                }

                // 半角文字判定
                hankaku = isHalfWidth(sc);
                // 句読点区切り判定
                punct = containsChar("\"、。，．・？！゛゜ヽヾゝゞ々ー）］｝」』》!),.:;?]}｡｣､･ｰﾞﾟ\"”ーぁぃぅぇぉゎっゃゅょァィゥェォッャュョヮヵヶ…〜"
                        , sc) ? true : false;
                if (!punct) {
                    punctRun = 0;
                }

                // 制御文字・タグ・ルビ記号の処理
                switch (sc) {
                // '\r' reserves a break instead of forcing one. The line closes only when a later
                // overflow test turns pendingLineBreak into forceBreak. On an empty line it is
                // dropped.
                case '\r':
                    pendingLineBreak = true;
                    if (lineGlyphCount == 0) {
                        pendingLineBreak = false;
                        forceBreak       = false;
                        break;
                    }

                    // 改行指定があればまず改行処理を行うので\rは無視
                    if (forceBreak) {
                        pendingLineBreak = false;
                    }

                    break;

                // '\n' is ignored entirely; only '\r' and [enter] mark breaks.
                case '\n':
                    break;
                    
                // '[' opens a tag and produces no glyph.
                case '[':
                    inTag    = true;
                    tagStart = charIndex + 1;
                    break;

                case ']':
                    inTag = false;
                    break;

                // ｜ starts a ruby group. The next glyph becomes the first base glyph with flag
                // 0x10, and rubyBaseX keeps where the base starts.
                case '｜':
                    rubyStarted = true;
                    inRuby       = true;
                    rubyBaseStart = glyphCount;
                    rubyBaseX     = cursorX;
                    break;

                // Inside a group, 《 switches to ruby text. The cursor returns to the first base
                // glyph's left, or stays if there is no base glyph, and rises by half the font
                // size. rubyEndX keeps where the base ended. Outside a group, 《 falls through to
                // the 》 case and from there to default, so it lays out as an ordinary glyph.
                case '《':
                    if (inRuby) {
                        rubyTextStart  = glyphCount;
                        rubySplitCount = 0;
                        ss0 = (rubyBaseStart < glyphCount) ? (CharAttributes)glyphs.get(rubyBaseStart) : null;

                        rubyEndX  = cursorX;
                        cursorX   = (ss0 != null) ? ss0.left : cursorX;
                        cursorY  -= (currentFontSize / 2);

                        inRubyText = true;
                        break;
                    }
                    // ルビ指定中でなければ通常の文字として扱う
    
                case '》':
                    // The counts come from glyph indices. The base has rubyTextStart -
                    // rubyBaseStart glyphs, and the ruby has the rest up to glyphCount, with its
                    // space separators included.
                    if (inRuby) {
                        inRuby     = false;
                        inRubyText = false;
                        rubyDone   = true;

                        int rubyStringCount = rubyTextStart - rubyBaseStart;
                        int rubyCount = glyphCount - rubyTextStart;
                        debug("RubyEnd . string:"
                                       + rubyStringCount + " [" + rubyBaseStart + "-" + rubyTextStart
                                       + "] ruby_num:" + rubyCount);

                        // ルビ文章のグルーピング
                        if (rubySplitCount != 0 && rubyStringCount > 0) {
                            // The first rubySplitCount base glyphs each take the ruby up to the
                            // next full-width space. pos1 is where the next group starts in the
                            // ruby text, and pos2 counts the ruby glyphs used, with spaces
                            // excluded.
                            debug("ルビが分割指定され空白で区切られ Split[" + rubySplitCount + "]"
                                           + " target[" + rubyBaseStart
                                           + "].ruby[" + rubyTextStart + "]");
                            // 指定
                            int pos1   = 0;
                            int pos2   = 0;

                            for (i = 0 ; i < rubySplitCount ; i++) {
                                ss0 = (CharAttributes)glyphs.get(rubyBaseStart + i);
                                int base_x = ss0.left;
                                debug(" Target:" + (rubyBaseStart + i) + " [" + ss0.character + "]" + "[" + pos2 + "/" + pos1 + "]");

                                int offset;
                                // Counts this group's ruby glyphs up to the next full-width space
                                // or the end of the ruby.
                                for (offset = 0; (offset + pos1) < rubyCount; offset++){
                                    ss0 = (CharAttributes)glyphs.get(rubyTextStart + pos1 + offset);
                                    if (ss0.character == '　') {
                                        debug(" . " + offset + "空白だね" + " [" + pos2 + "]");
                                        break;
                                    }
                                    debug(" . " + offset + "[" + ss0.character + "]" + " [" + pos2 + "]");
                                    pos2++;
                                }

                                int span   = rubyTextStart + pos1;
                                int count  = offset;

                                int text_width = sumWidths(span, count);
                                int relob_width = sumWidths(rubyBaseStart + i, 1);
                                int span_val;

                                // 3文字以上の処理
                                if (count > 2) {
                                    // The step is the base width divided by the count, but never
                                    // less than the first ruby glyph's width, and the row is
                                    // centered on the base. E.g. base width 24 and three ruby
                                    // glyphs of 12 use step 12 over a row of 36 that overhangs 6
                                    // on each side.
                                    ss0 = (CharAttributes)glyphs.get(span);
                                    span_val = relob_width / count;

                                    // 最低サイズを保持
                                    if (span_val < ss0.right) {
                                        span_val   = ss0.right;
                                        text_width = ss0.right * count;
                                    }
                                    pos = base_x - (ss0.right / 2 + ((text_width - relob_width) / 2));
                                    for (offset = 0; offset < count; offset++) {
                                        ss0   = (CharAttributes)glyphs.get(offset + span);
                                        pos  += span_val;
                                        ss0.left = pos - (ss0.right / 2);
                                    }
                                } else {
                                    // 2文字以下の場合は単純処理
                                    pos      = relob_width / count;
                                    // The base width is split into equal steps and each ruby glyph
                                    // is centered in one. E.g. a base of 24 with two glyphs gives
                                    // steps of 12, centered at 6 and 18 from the base's left.
                                    span_val = base_x - pos / 2;

                                    for (offset = pos1; offset < pos1 + count; offset++){
                                        ss0         = (CharAttributes)glyphs.get(rubyTextStart + offset);
                                        span_val   += pos;
                                        ss0.left       = span_val - (ss0.right / 2);
                                    }
                                }

                                // Skips past this group and its separating space.
                                pos1 = pos1 + count + 1;
                            }

                            // その他余剰分を平均割当
                            int offset = rubyBaseStart + rubySplitCount;
                            // The base glyphs after the split ones share whatever ruby follows the
                            // last space. They use the same more-base, more-ruby and equal-count
                            // rules as an unsplit group.
                            int count  = rubyTextStart - offset;
                            int span   = rubyTextStart + pos2 + rubySplitCount;
                            rubyCount  = glyphCount - span;
                            int base_x = ((CharAttributes)glyphs.get(offset)).left;
                            int span_val;
                            int text_width;

                            if (count > rubyCount) {
                                pos      = (sumWidths(offset, count) / rubyCount);
                                span_val = base_x - pos / 2;

                                for (int j = 0; j < rubyCount; j++){
                                    ss0        = (CharAttributes)glyphs.get(span + j);
                                    span_val  += pos;
                                    ss0.left      = span_val - (ss0.right / 2);
                                }
                            } else if (count < rubyCount) {
                                pos = sumWidths(offset, count);
                                text_width = sumWidths(span, rubyCount);

                                if (pos < text_width) {
                                    ss0      = (CharAttributes)glyphs.get(span);
                                    span_val = pos / rubyCount;
                                    if (span_val < ss0.right) {
                                        span_val   = ss0.right;
                                        text_width = ss0.right * rubyCount;
                                    }
                                    pos        = base_x - (ss0.right / 2 + ((text_width - pos) / 2));
                                    for (int j = 0; j < rubyCount; j++) {
                                        ss0   = (CharAttributes)glyphs.get(span + j);
                                        pos  += span_val;
                                        ss0.left = pos - (ss0.right / 2);
                                    }
                                } else {
                                    span_val = pos / rubyCount;
                                    pos      = base_x - span_val / 2;

                                    for (int j = 0; j < rubyCount; j++)
                                    {
                                        ss0        = (CharAttributes)glyphs.get(span + j);
                                        pos  += span_val;
                                        ss0.left      = pos - (ss0.right / 2);
                                    }
                                }
                            } else {
                                // Equal counts: each ruby glyph is centered on the middle of its
                                // own base glyph.
                                for (int j = 0; j < rubyCount; j++) {
                                    CharAttributes info_r = (CharAttributes)glyphs.get(offset + j);
                                    CharAttributes info_a = (CharAttributes)glyphs.get(span + j);
                                    int x = info_r.left;
                                    info_a.left =  x + info_r.right / 2 - (info_a.right / 2);
                                }
                            }
                        } else if (rubyStringCount == 0) {
                            // 対象親文字がない場合
                            cursorY += (currentFontSize / 2);
                            // With no base glyph, only the y is restored. This break also skips
                            // the overflow handling below, so the cursor continues after the ruby
                            // glyphs.
                            break;
                        } else if (rubyStringCount > rubyCount && rubyCount > 0) {
                            // 子文字座標の再配置処理
                            pos = ((CharAttributes)glyphs.get(rubyBaseStart)).left;
                            // The base width is divided into rubyCount equal steps, and each ruby
                            // glyph is centered in one. E.g. three base glyphs of 24 (72) and two
                            // ruby glyphs give steps of 36, centered 18 and 54 from the base
                            // start.
                            int span_val = sumWidths(rubyBaseStart, rubyStringCount) / rubyCount;
                            int p_start     = pos - span_val / 2;

                            for (int j = 0; j < rubyCount; j++){
                                ss0 = (CharAttributes)glyphs.get(rubyTextStart + j);
                                p_start += span_val;
                                ss0.left = p_start - (ss0.right / 2);
                            }
                        } else if (rubyStringCount < rubyCount) {
                            // ルビの方が多い場合の処理
                            pos            = ((CharAttributes)glyphs.get(rubyBaseStart)).left;
                            int text_width = sumWidths(rubyBaseStart, rubyStringCount);
                            int offset     = sumWidths(rubyTextStart, rubyCount);
                            int span_val;

                            // ベース文字の中央に配置
                            if (text_width < offset) {
                                // When the ruby is wider than the base, the same centered-overhang
                                // rule as for a split group of three or more applies.
                                ss0      = (CharAttributes)glyphs.get(rubyTextStart);
                                span_val = text_width / rubyCount;
                                if (span_val < ss0.right) {
                                    span_val   = ss0.right;
                                    offset     = ss0.right * rubyCount;
                                }
                                offset     = pos - (ss0.right / 2 + ((offset - text_width) / 2));

                                for (int j = 0; j < rubyCount; j++) {
                                    ss0  = (CharAttributes)glyphs.get(rubyTextStart + j);
                                    offset += span_val;
                                    ss0.left = offset - (ss0.right / 2);
                                }
                            } else {
                                // When the ruby fits within the base, it uses equal steps of base
                                // width over rubyCount.
                                span_val = text_width / rubyCount;
                                offset     = pos - span_val / 2;

                                for (int j = 0; j < rubyCount; j++){
                                    ss0     = (CharAttributes)glyphs.get(rubyTextStart + j);
                                    offset += span_val;
                                    ss0.left   = offset - (ss0.right / 2);
                                }
                            }
                        } else {
                            // 同数の場合の処理 
                            pos = 0;
                            // Ruby glyph j is centered on base glyph j, using offsets from the
                            // first base glyph that layoutLine turns absolute through tab_left_x.
                            // E.g. base advances of 26 and a ruby width of 12 give 7 and 33.
                            for (int j = 0; j < rubyCount; j++) {
                                CharAttributes info_r = (CharAttributes)glyphs.get(rubyBaseStart + j);
                                CharAttributes info_a = (CharAttributes)glyphs.get(rubyTextStart + j);
                                info_a.left  = pos + info_r.weight / 2 - (info_a.right / 2);

                                pos += info_r.weight;
                            }
                        }

                        ss0 = (CharAttributes)glyphs.get(rubyTextStart - 1);
                        int cX = rubyEndX;

                        // Base glyphs are tested from the last one backwards, using the fixed base
                        // end cX against the limit ww. Each one that passes the limit gets the
                        // next line's index and y, and a break is forced.
                        if (rubyEndX > 0) {
                            overflowCount = 0;
                            lineWidthSum   = 0;
                            rubyOverflow   = false;
                            rubyCount    = rubyTextStart - rubyBaseStart;
                            int ww = lineWidth;
                            // When the base ends past lineWidth, ww starts at that end. It is
                            // lowered by glyph advances, starting at the last base glyph and
                            // moving toward the list end, until it is within lineWidth or the list
                            // runs out.
                            if (rubyEndX > lineWidth) {
                                ww = rubyEndX;
                                int start_index = 0;
                                while (ww > lineWidth) {
                                    int start_glyph = rubyTextStart - 1 - start_index;
                                    LogUtil.debug("rubyEndPos:" + start_glyph);
                                    if (glyphs.size() > (start_glyph)) {
                                        ww -= ((CharAttributes)glyphs.get(start_glyph)).weight;
                                        start_index--;
                                    } else {
                                        break;
                                    }
                                }
                            }
                            
                            for (i = 0; i < rubyCount ; i++) {
                                // ルビ文字描画されるべき座標を判定 
                                CharAttributes a0 = (CharAttributes)glyphs.get(rubyTextStart - 1 - i);
                                if ((a0.right / 2 + cX) > ww) {
                                    debug("範囲外あふれた模様" + (i) + "[" + a0.left + "][" +  a0.character + "]");
                                    a0.top = (cursorY + baseSize + baselineOffset + currentFontSize / 2);
                                    a0.index++;
                                    debug("　　　　　　　　" + (i) + "[" + a0.left + "][" +  a0.character + "]");
                                    forceBreak = true;
                                    rubyOverflow = true;
                                    overflowCount++;
                                    rubyEndX = lineStartX;
                                }
                            }

                            int span_val = glyphCount - rubyTextStart;
                            // A moved base drags all its ruby glyphs to the next line, with top
                            // set to that line's y plus rubyOffset.
                            if (forceBreak) {
                                for (i = 0; i < span_val; i++) {
                                    ss0 = (CharAttributes)glyphs.get((glyphCount - 1) - i);
                                    ss0.top = (cursorY + baseSize + baselineOffset + rubyOffset);
                                    ss0.index++;
                                }
                            }

                            // Moved base glyphs are placed again from lineStartX, each after
                            // charSpacing. E.g. two glyphs of width 24 with spacing 2 at origin 0
                            // get left 2 and 28, and lineWidthSum holds their total width.
                            int overflowStart = rubyTextStart - overflowCount;
                            int psx = lineStartX;
                            for (i = 0; i < overflowCount; i++) {
                                ss0 = (CharAttributes)glyphs.get(overflowStart + i);
                                psx += charSpacing;
                                lineWidthSum += ss0.right;
                                ss0.left = psx;
                                psx  += ss0.right;
                            }
                        }
                        // The cursor resumes where the base ended, or at lineStartX if base glyphs
                        // overflowed, and returns to the base y.
                        cursorX = rubyEndX;
                        cursorY += (currentFontSize / 2);
                        break;
                    }
                    // ルビ指定中でなければ通常の文字として扱う

                default:
                    {
                        // ここからのキャラクタ詳細処理
                        // 括弧始まり判定
                        oyamekaishi = containsChar("【「『（〈《〔［｛“", sc);
                        // kari starts as the kuten test and also turns true for a dash or ellipsis
                        // followed by another one. Such glyphs get flag 0x80 and take no
                        // justification space.
                        boolean oyamehasi = containsChar("】」』）〉》〕］｝”", sc);
                        boolean kuten = containsChar("、。．，", sc);
                        boolean kari = containsChar("、。．，", sc);
                        boolean nextOyamehasi, nextKuten;

                        // One character of look-ahead: a closing bracket or kuten right after a
                        // kuten or closing bracket halves that glyph. At the end of the text, both
                        // look-ahead flags are false.
                        if ((charIndex + 1) <= (text.length() - 1)) {
                            c = text.charAt(charIndex + 1);
                            nextOyamehasi = containsChar("】」』）〉》〕］｝”", c);
                            nextKuten = containsChar("、。．，", c);
                            if (containsChar("―─…", sc) && containsChar("―─…", c)) {
                                kari = true;
                            }
                        } else {
                            nextOyamehasi = nextKuten = false;
                        }

                        // ここまでを制御パラメータとして、CharAttributeを構成
                        ss.reset();
                        ss.flags = currentStyle;

                        // Only the first glyph laid out after ｜ gets flag 0x10, which layoutLine
                        // uses as the x anchor for the group's ruby.
                        if (inRuby && rubyBaseStart == glyphCount)
                            ss.flags |= 0x10;

                        ss.character = sc;
                        // Ruby and half-width glyphs are half a cell wide. Ruby is also half as
                        // tall, while half-width glyphs keep full height. E.g. baseSize 24 at
                        // scale 1 gives a kanji 24x24, ruby 12x12 and a half-width 'A' 12x24. Both
                        // kinds have rubyOffset added to their top.
                        ss.top           = cursorY;

                        if (inRubyText || hankaku) {
                            ss.top     += rubyOffset;
                            ss.right   = (int)((float)baseSize * scaleX * 0.5f);
                            ss.bottom  = (int)((float)currentFontSize * scaleY * (hankaku ? 1.0f : 0.5f));
                        } else {
                            ss.right   = (int)((float)baseSize * scaleX);
                            ss.bottom  = (int)((float)currentFontSize * scaleY);
                        }
                        if (!inRubyText) {
                            // advance holds the gap above a glyph shorter than the line, so mixed sizes
                            // share a bottom edge. It is recomputed below when the line grows.
                            ss.advance = (lineHeight - ss.bottom);
                        }
                        ss.size = ss.bottom;
                        // ascent carries the current color and descent the hit code.
                        ss.ascent      = currentColor;
                        ss.index        = lineIndex;
                        ss.descent      = hitCode;

                        // ルビ親文字処理部分
                        if (inRubyText) {
                            ss.flags |= 2;
                            // Ruby glyphs keep an x offset from where the base started, which the
                            // 》 handling and layoutLine turn into a position.
                            ss.left      = cursorX - rubyBaseX;

                        } else {
                            if (textBuffer != null) {
                                textBuffer.append(sc);
                            }
                        }

                        // l starts as the full scaled cell width, and the bracket and punctuation
                        // rules below cut it before it becomes weight.
                        l = (int)((float)baseSize * scaleX);

                        // ルビ以外の処理ワークに記録
                        if (!inRubyText) {
                            // weight is the advance that layoutLine uses, while right (the width) stays the
                            // drawn size. An opening bracket at the line start or after another
                            // opening bracket gets half its advance and flag 0x20.
                            if (hankaku) {
                                ss.weight = (short)((float)l * 0.5f + charSpacing);
                            } else if (((cursorX == lineStartX) || prevOpenBracket) && oyamekaishi) {
                                ss.weight = (short)((float)l * 0.5f + charSpacing);
                                ss.flags |= 0x20;
                            } else {
                                if (kuten) {
                                    // Before a closing bracket or another kuten, a kuten gets half
                                    // a cell, and weight then adds charSpacing a second time. E.g.
                                    // baseSize 24 and charSpacing 2 give l 14 and weight 16.
                                    if (nextOyamehasi || nextKuten) {
                                        l = (short)((float)l * 0.5f + charSpacing);
                                    } else {
                                        // This keeps its full advance but is marked compressible:
                                        // spacing is half the size, and punctOffset lets the line
                                        // overrun by that half before wrapping. E.g. baseSize 24
                                        // and charSpacing 2 give weight 26 and space 12.
                                        ss.flags |= 0x40;
                                        ss.spacing = (short)(l / 2);
                                        punctOffset  += l / 2;
                                    }
                                }

                                if (oyamehasi) {
                                    // Closing brackets follow the kuten rule. Their spacing alone
                                    // makes layoutLine squeeze them, since it tests spacing rather
                                    // than flag 0x40.
                                    if (nextOyamehasi || nextKuten) {
                                        l = (short)((float)l * 0.5f + charSpacing);
                                    } else {
                                        ss.spacing = (short)(l / 2);
                                        punctOffset  += l / 2;
                                    }
                                }

                                // Voiced sound marks get half a cell plus charSpacing, and then
                                // charSpacing once more in weight.
                                if (containsChar("゛゜", sc)) {
                                    l = (int)((float)l * 0.5f) + charSpacing;
                                }
                                ss.weight = (short)(l + charSpacing);
                            }
                        }

                        if (kari) {
                            ss.flags |= 0x80;
                        }

                        // #MARK: 配列にCharAttributeを挿入
                        glyphs.add(new CharAttributes(this, ss));
                        ss.reset();

                        // カーソルを進める
                        float px = baseSize * scaleX;
                        // The cursor advances by the unreduced cell width plus charSpacing, or
                        // half the width for half-width glyphs. So the reductions in weight affect
                        // only layoutLine's positions, not the overflow tests.
                        if (hankaku) {
                            cursorX += (int)(px * 0.5) + charSpacing;
                        } else {
                            cursorX += (int)px + charSpacing;
                        }

                        lineGlyphCount++;
                        glyphCount++;

                        // 直前の括弧を記録
                        prevOpenBracket  = oyamekaishi;
                        prevCloseBracket = oyamehasi;
                        break;
                    }
                }

                // ここまでが文字分解処理
                if (sc == '　' && inRuby && inRubyText) {
                    // The full-width space itself stays among the ruby glyphs, and 》 uses only
                    // this count.
                    rubySplitCount++;
                }

                // When the current size or scaled height exceeds lineHeight, the line height
                // becomes the larger of the two. Each earlier glyph on this line then has its
                // advance recomputed, unless isFlagSet or isEmptyCharacter holds for it. E.g.
                // [size=32] after 24-pixel glyphs gives them advance 8.
                l = (int)((float)baseSize * scaleY);

                // 次の行の高さを計算しておく
                if (lineHeight < baseSize || lineHeight < l) {
                    if (baseSize < l) {
                        lineHeight = l;
                    } else {
                        lineHeight = baseSize;
                    }

                    pos = glyphs.size();
                    for (i = 0; i < pos; i++) {
                        ss0 = (CharAttributes)glyphs.get(i);

                        if (ss0.index != lineIndex || ss0.isFlagSet()
                            || ss0.isEmptyCharacter()) continue;

                        if (ss0.bottom < lineHeight) {
                            ss0.advance = (lineHeight - ss0.bottom);
                        }
                    }
                }

                // This runs outside tags and not for ']'. For the character just placed, the test
                // needs two overflowing steps: the first reserves a break and the second forces
                // it. E.g. lineWidth 456, baseSize 24: a cursor at 440 gives 464 > 456.
                if (!inTag && sc != ']') {
                    // 本当にあふれているか判定
                    if (cursorX + baseSize * scaleX > lineWidth + punctOffset && !inRuby) {
                        if (pendingLineBreak) {
                            forceBreak       = true;
                            pendingLineBreak = false;
                        } else {
                            // 次の行への改行を予約
                            pendingLineBreak = true;
                        }
                    }

                    // 次の文字があふれるか判定
                    if ((charIndex + 1) <= (text.length() - 1)) {
                        // Looks one character ahead. A full-width space counts as width 0, so it
                        // may sit at the edge. If the next character would not fit, the break gets
                        // justification through pendingCut and the line-start rules below.
                        c = text.charAt(charIndex + 1);
                        l = (int)((float)baseSize * scaleX);
                        if (c == '　') {
                            l = 0;
                        }

                        if ((l + cursorX) > (lineWidth + punctOffset)) {
                            // If an inline tag followed directly by a full-width space comes next,
                            // the reserved break is cancelled.
                            int res = findTagEnd(text, charIndex + 1);
                            if (res != -1) {
                                c = text.charAt(res);
                                if (c == '　') {
                                    pendingLineBreak = false;
                                }
                            }

                            pendingCut = true;
                            // 禁則処理
                            if (containsChar("\"、。，．・？！゛゜ヽヾゝゞ々ー）］｝」』》!),.:;?]}｡｣､･ｰﾞﾟ\"”ーぁぃぅぇぉゎっゃ" +
                                        "ゅょァィゥェォッャュョヮヵヶ…〜", c)) {
                                // The next character may not start a line, so glyphs are carried
                                // from the end of this line to the next. Walking back from the
                                // last glyph, each is moved with index + 1 and the next line's
                                // top, and a break is forced. Punctuation and small kana keep the
                                // walk going. A moved opening bracket gets half advance and flag
                                // 0x20. Otherwise the walk stops unless the glyph before is an
                                // opening bracket.
                                pos = cursorY + baseSize + baselineOffset;
                                int cnt;
                                // cnt leaves a small kana or long mark on the line when the
                                // character after it is one too, either the look-ahead or the
                                // glyph just moved. E.g. with next char ー and last glyph ッ,
                                // nothing is carried but the break is still forced.
                                cnt = containsChar("ぁぃぅぇぉゃゅょゎっァィゥェォャュョヮッヵヶー…", c) ? 1 : 0;

                                for (i = glyphs.size() - 1; i >= lineStart; i--) {
                                    ss0 = (CharAttributes)glyphs.get(i);

                                    CharAttributes ss_cl = (CharAttributes)glyphs.get(i - 1);

                                    forceBreak = true;
                                    if (containsChar("ぁぃぅぇぉゃゅょゎっァィゥェォャュョヮッヵヶー…", ss0.character)) {
                                        if (cnt != 0) break;
                                        cnt++;
                                    } else {
                                        cnt = 0;
                                    }
                                    ss0.index++;
                                    ss0.top = pos;

                                    if (containsChar("! ? 」）』】〉》゛゜”) 、。．，ぁぃぅぇぉゃゅょゎっァィゥェォャュョヮッヵヶー…", ss0.character))
                                        continue;

                                    if (containsChar("【「『（〈《〔［｛“", ss0.character)) {
                                        ss0.weight = (short)((float)ss0.right * 0.5f + charSpacing);
                                        ss0.flags |= 0x20;
                                    }

                                    if (i <= 0 || !containsChar("（（｛［「『＜≪【", ss_cl.character)) {
                                        break;
                                    }
                                }
                            } else if (c == '\r') {
                                // A '\r' next turns a forced break back into a reserved one.
                                forceBreak       = false;
                                pendingLineBreak = true;
                            } else if (pendingLineBreak) {
                                // Otherwise a break reserved earlier becomes forced now that the
                                // next character does not fit.
                                forceBreak       = true;
                                pendingLineBreak = false;
                            }
                        }
                    }
                }

                // 改行処理
                if (forceBreak) {
                    // layoutLine justifies only when the look-ahead test fired.
                    layoutLine(pendingCut);
                    pendingCut = false;

                    int pos2 = (currentFontSize / 2);
                    // rubyDone stays set across a break caused by ruby overflow, so the following
                    // line is counted too.
                    if (rubyDone) {
                        pos = glyphs.size();

                        for (i = 0; i < pos; i++) {
                            ss0 = (CharAttributes)glyphs.get(i);
                            if (ss0.index == lineIndex && !ss0.isEmptyCharacter()) {
                                ss0.isFlagSet();
                            }
                        }
                        rubyLineCount++;
                    }

                    cursorX = lineStartX;
                    pos = cursorY;

                    int base_height = (baseSize != lineHeight) ? lineHeight: baseSize;

                    pos += base_height + baselineOffset;
                    cursorY = pos;

                    // フォントサイズの維持
                    if (defaultSize == baseSize &&
                        defaultSize <= currentFontSize) {
                        // The font size returns to the default here only when no [size=] is in
                        // effect.
                        currentFontSize = defaultSize;
                    }

                    // フォントが大きい場合は大きい方を維持
                    lineHeight = (currentFontSize < defaultSize)? (defaultSize): (currentFontSize);
                    // Style flags such as 8 from [size=] apply only to the line they were set on.
                    currentStyle = 0;

                    lineIndex++;
                    lineGlyphCount = 0;

                    // x再計算
                    pos2 = glyphs.size();
                    for (i = lineStart; i < pos2; i++) {
                        ss0    = (CharAttributes)glyphs.get(i);
                        if (ss0.index != lineIndex) continue;

                        cursorX += ss0.weight;
                        lineGlyphCount++;
                    }
                    // The line-start walk goes back no further than lineStart.
                    lineStart        = glyphs.size() - overflowCount;

                    pendingLineBreak = false;
                    forceBreak       = false;
                    if (!rubyOverflow) {
                        rubyDone         = false;
                    }
                    rubyOverflow     = false;
                    lineWidthSum     = 0;
                    overflowCount    = 0;
                    punctRun         = 0;
                    // continue skips the increment at the loop end, and this character was already
                    // handled in this pass.
                    charIndex++;
                    lineIndent       = 0;
                    prevOpenBracket  = false;
                    prevCloseBracket = false;

                    // Closing tags set -1, so centering or right alignment ends here, after the
                    // line holding the closing tag.
                    if (alignMode < 0) {
                        alignMode = 0;
                    }

                    if (rightMode < 0) {
                        rightMode = 0;
                    }

                    lastBreak        = -1;
                    continue;
                }

                charIndex++;
            }

            // The last line is placed without justification.
            layoutLine(false);
            lineCount = lineIndex;
            rubyTotal = rubyLineCount;

            i = glyphs.size();
            if (i > 0) {
                ss0 = (CharAttributes)glyphs.get(i - 1);
                // Text ending in ruby gets a trailing full-width space glyph from a fresh
                // CharAttributes with only its character set.
                if ((ss0.flags & 2) != 0) {
                    ss0 = new CharAttributes(this);
                    ss0.character = '　';
                    glyphs.add(ss0);
                    i++;
                }
                // The result holds a new CharAttributes per list entry, so the returned objects
                // are distinct from those in glyphs.
                CharAttributes[] arr_glyphs = new CharAttributes[i];
                for (int k = 0; k < i; k++) {
                    arr_glyphs[k] = new CharAttributes(this, (CharAttributes)glyphs.get(k));
                }
                return arr_glyphs;
            } else {
                return null;
            }
        }
        return null;
    }

    public int getBaselineOffset() {
        return baselineOffset;
    }

    public int getCutIndex() {
        return cutIndex;
    }
    
    /**
     * Sums the drawn width (right) of count glyphs from offset; count 0 gives 0. Ruby placement
     * uses it instead of weight, so the bracket and punctuation reductions do not change the
     * result.
     */
    private int sumWidths(int offset, int count) {
        CharAttributes r;
        int i;
        int w = 0;
        for (i = 0; i < count; i++) {
            r = (CharAttributes)(glyphs.get(offset + i));
            w += r.right;
        }
        return w;
    }
    
    // 指定位置から続くインラインタグの直後の位置を返す。該当しない場合は-1
    private int findTagEnd(String string, int start_index) {
        char   c;
        int result       = -1;
        boolean tag_seek = false;
        int  index       = 0;

        int count = string.length() - 1;
        for (int i = start_index; i < count; i++) {
            c = string.charAt(i);
            switch (c) {
            case '[':
                tag_seek = true;
                index    = i + 1;
                break;

            case ']':
                if (tag_seek) {
                    String tag_str = string.substring(index, i);

                    result = i + 1;
                    if (result > count) {
                        result = count;
                    }

                    // A tag that is not inline does not end the search; tag_seek stays true and
                    // scanning goes on.
                    for (int pos = 0; pos < INLINE_TAG_NAMES.length; pos++) {
                        if (tag_str.startsWith(INLINE_TAG_NAMES[pos])) {
                            return (result);
                        }
                    }

                }
                break;

            default:
                if (!tag_seek) return -1;
                break;
            }
        }

        return -1;
    }

}
