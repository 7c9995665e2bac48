/*
 * Singleton text filter. process and processRaw call processText with strict set to true or false,
 * and the base processText returns its input unchanged, so a subclass reached through the
 * protected constructor can override it. decodeUnicodeEscapes turns four-digit backslash-u escapes
 * into characters.
 */
package jp.co.sellenix.advsys.text;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.util.LogUtil;

public class TextProcessor {
	private static final TextProcessor instance = new TextProcessor();
	/**
	 * Engine reference kept for callers; the methods here do not read it.
	 */
	private AdvEngine settings = null;

	protected TextProcessor() {
	}

	public static TextProcessor getInstance() {
		return instance;
	}

	public final String process(String text) {
		return processText(text, true);
	}

	protected String processText(String text, boolean strict) {
		if (text == null)
			return null;
		new String();
		return text;
	}

	public void setSettings(AdvEngine settings) {
		this.settings = settings;
	}

	public final String processRaw(String text) {
		return processText(text, false);
	}

	public AdvEngine getSettings() {
		return settings;
	}

	public final String decodeUnicodeEscapes(String s) {
		String[] hex_data;
		String key;
		String ans;
		int marker = 0, next_marker = 0, n = 0;
		int codePoints[] = new int[1];

		// 変換すべきエスケープ文字がなければそのまま返す
		if (s == null) {
			return null;
		} else if (s.indexOf("\\u") == -1) {
			// A string without any escape is returned unchanged and is not logged.
			return s;
		}

		// 見つけた\\uの個数数える。\\u1234みたいCodeは4桁。
		while (true) {
			// The count n sizes hex_data and bounds the decoding loop.
			next_marker = s.indexOf("\\u", marker);
			if (next_marker == -1) {
				break;
			}
			marker = next_marker + 2;
			n++;
		}

		// 見つけたUnicodeエスケープ文字を配列へ格納する。以下、Unicodeエスケープ文字だけを取り出したもの。
		ans = new String(s);
		hex_data = new String[n];

		// スキャン位置の制御情報初期化
		next_marker = 0;
		for (int k = 0; k < n; k++) {
			// 次の\\uの位置を見つける。前回のマーカに\\u2つ分足してＯＫ。
			next_marker = s.indexOf("\\u", next_marker) + 2;
			if (next_marker + 4 > s.length() || !s.substring(next_marker, next_marker + 4).matches("[0-9a-fA-F]{4}")) {
				continue;
			}
			// 見つけた次の\\uから抜き取る
			hex_data[k] = s.substring(next_marker, next_marker + 4);
			// HEX文字列をint整数に変換
			codePoints[0] = Integer.parseInt(hex_data[k], 16);
			// Unicode整数からStringへ
			key = new String(codePoints, 0, 1);
			// 置換キーとして決め打ち、置換する。
			ans = ans.replace("\\u" + hex_data[k], key);
		}

		// 最後にぽつぽつ残っている\\uを除去して帰る
		ans = ans.replaceAll("\\\\u", "");
		LogUtil.info("変換後 : " + ans);
		return ans;
	}
}
