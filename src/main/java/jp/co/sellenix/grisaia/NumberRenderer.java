/*
 * Lays out sprites from the array as a fixed-width number, with hidden leading digits, and places
 * a minus sign just before the first non-zero digit. Each glyph is clipped from a strip of ten
 * digits.
 */
package jp.co.sellenix.grisaia;

import jp.co.sellenix.androidlib.graphics.Sprite;

/**
 * 0～9の数字からなるスプライト画像を利用し、簡易的な数値表示を行うためのクラスです。
 */
public class NumberRenderer {

	/**
	 * 数値を描画します。
	 * @param n 0～9の順に並んだ数字からなるスプライト画像に使用するスプライト配列
	 * @param num 表示する数値
	 * @param digit 表示する桁数
	 * @param zeropad trueのとき、空き桁に0を描画します。
	 * @param x X座標
	 * @param y Y座標
	 * @param clipOfsX マイナス記号の切り抜き位置X
	 * @param clipOfsY 数字の切り抜き位置X・Y(マイナス記号はY+50の位置)
	 * @param clipW 数字の切り抜き幅(一般的に数字1つの幅)
	 * @param clipH 数字の切り抜き高さ(一般的に数字1つの高さ)
	 */
	public static void drawDigits(Sprite[] n, int num, int digit, boolean zeropad,
			int x, int y, int clipOfsX, int clipOfsY, int clipW, int clipH) {
		
		// One sprite is needed per digit, plus one for the minus sign.
		if (n == null || n.length < digit +1) return;
		
		clipOfsX += clipW*0;
		
		boolean minus = num < 0;
		num = Math.abs(num);
		
		// n1000 starts at 10^(digit-1), e.g. 100 for digit 3, and is divided by 10 per digit.
		int n1000 = 1;
		for (int i = 0; i < digit-1; i++) n1000 *= 10;
		
		int firstvalidz = 0;
		int ni = 0;
		int i = 0;
		while (i < digit) {
			int n1 = num/n1000;
			boolean zeroshow = firstvalidz != 0 || zeropad;
			if (n1 != 0) {
				if (firstvalidz == 0 && minus) {
					// 最初の有効桁の手前にマイナス記号を置き、同じ桁をもう一度処理する
					if (ni != 0) {ni--; x = x-clipW;}
					n[ni].setOffset(x,y);
					n[ni].setClip(clipOfsX, clipOfsY+50, clipW, clipH);
					n[ni].setSize(clipW,clipH);
					n[ni].setEnabled(true);
					minus = false;
					ni++; x += clipW;
					continue;
				} else {
					firstvalidz = 1;
					zeroshow = true;
				}
			}
			
			num -= n1*n1000;
			
			n[ni].setOffset(x,y);
			n[ni].setClip(clipOfsY + n1*clipW, clipOfsY, clipW, clipH);
			n[ni].setSize(clipW,clipH);
			n[ni].setEnabled(zeroshow);
			ni++; i++; n1000 /= 10; x += clipW;
		}
		
		// With no non-zero digit and no padding, e.g. num 0, the last slot is redrawn as a visible
		// 0.
		if (firstvalidz == 0 && !zeropad) {
			int ni2 = ni;
			int x2 = x;
			if (ni2 != 0) {ni2--; x2 = x2-clipW;} 
			n[ni2].setOffset(x2,y);
			n[ni2].setClip(clipOfsY, clipOfsY, clipW, clipH);
			n[ni2].setSize(clipW,clipH);
			n[ni2].setEnabled(true);
		}
	}
}
