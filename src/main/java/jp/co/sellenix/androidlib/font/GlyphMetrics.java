/*
 * Computes placement offsets for a few characters that should sit differently in their cell. Each
 * key in rects is drawn white on black at fontSize into a scratch bitmap, the bounds of its lit
 * pixels are found, and placeGlyph turns those bounds into a rect whose left and top
 * GlyphRenderer.drawChar uses as drawing offsets. updateSize must run before getRect returns
 * anything but null, and it measures all keys again when the size changes or when forced.
 */
package jp.co.sellenix.androidlib.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*********************************************
*
* Placement rectangles for glyphs that need
* custom positioning inside their cell.
*
************************************/
public class GlyphMetrics {
	/**
	 * Keys are single-character strings; a key whose value is null has not been measured yet.
	 */
	public HashMap<String, Rect> rects = null;	
	public int fontSize = 0;
	public Typeface typeface = null;
	private boolean vertical = false;
	private int baseline = 0;		// baseline 
	int fillColor = Color.rgb(255, 255, 255);
	public GlyphMetrics() {
		rects = new HashMap<String, Rect>();
		vertical = false;
		// Only these three keys are measured; placeGlyph's other branches apply only to characters
		// added to rects.
		rects.put("\u2026", null);
		rects.put("\u201c", null);
		rects.put("\u201d", null);
	}
	/*********************************************
	*
	* Bounds of all non-black pixels.
	*
	************************************/
	private Rect findBounds(Bitmap bitmap) {
		// The row pass finds the first lit pixel and last lit row, the column pass widens the rect
		// to every lit pixel. An all-black bitmap gives (0, 0, 0, 0).
		Rect rect = new Rect(0, 0, 0, 0);
		boolean boundsInit = false;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {	
				if (Color.rgb(0, 0, 0) == bitmap.getPixel(x, y)) {
					continue;
				} else {
					if (!boundsInit) {
						rect.top = y;
						rect.bottom = y;
						rect.left = x;
						rect.right = x;
						boundsInit = true;
					} else {
						rect.bottom = y;
					}
				}
			}
		}
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (Color.rgb(0, 0, 0) == bitmap.getPixel(x, y)) {
					continue;
				} else {
					if (rect.top > y) rect.top = y;
					if (rect.left > x) rect.left = x;
					if (rect.bottom < y) rect.bottom = y;
					if (rect.right < x) rect.right = x;
				}
			}
		}
		return rect;
	}
	/*********************************************
	*
	* placeGlyph()
	*
	************************************/
	private Rect placeGlyph(String key, Rect rect) {
		int w, h;
		w = rect.right - rect.left + 1;
		h = rect.bottom - rect.top + 1;
		/* 長音・ダッシュ・リーダー類: 横方向は中央に寄せる */
		if (		key.compareTo("\u30fc") == 0
				||	key.compareTo("\u2026") == 0
				||	key.compareTo("\uff0d") == 0	
				||	key.compareTo("\u2015") == 0	
				||	key.compareTo("\u2025") == 0	
		) {
			// Example at fontSize 20 with bounds left 2, right 17, top 13, bottom 15: w 16, h 3,
			// left becomes -2 + 2 = 0, subrectdelta 8, kDeltaY 20 + 5 - 8 = 17, yOffset 1, bottom
			// 18, top -2.
			int kDeltaX = 0 - rect.left;
			rect.left = kDeltaX + ((fontSize - w) / 2);

			int subrectdelta = (fontSize - h) / 2; 
			int kDeltaY = fontSize + (fontSize - rect.bottom) - subrectdelta;
			int yOffset = (fontSize - h) % 2 ;
			rect.bottom = kDeltaY + yOffset;
			rect.top = rect.bottom - fontSize;
		} else if (	key.compareTo("\u300c") == 0
				||	key.compareTo("\u201c") == 0
		) {
			/** 縦組み時と横組み時で縦位置の合わせ方を変える */
			if (vertical) {
				/** 右に詰める */
				rect.left = fontSize - rect.right;

				int delta = 0;
				delta = (fontSize  - h) % 2;

				rect.bottom = fontSize - rect.bottom;
				rect.bottom = rect.bottom + fontSize  - delta;
				rect.top = rect.bottom - fontSize;
			} else {
				/** 右に詰める */
				rect.left = fontSize - rect.right;
				int deltaY = 0;
				deltaY = (fontSize  - h) % 2;

				// Example at fontSize 20, baseline 0, with top 1, right 8, h 6: left 12, deltaY 0,
				// bottom 19, top -1.
				rect.bottom = fontSize - rect.top + baseline - deltaY;
				rect.top = rect.bottom - fontSize;
				rect.top = rect.bottom - fontSize;
			}
		} else if (	key.compareTo("\u300d") == 0
				||	key.compareTo("\u201d") == 0
		) {
			int deltaY = 0;
			/** 左に詰める */
			rect.left = 0 - rect.left;

			deltaY = (fontSize  - h) % 2;
			rect.bottom = fontSize - rect.top + baseline - deltaY;
			rect.top = rect.bottom - fontSize;
		} else if (	key.compareTo("\u3002") == 0
				||	key.compareTo("\u3001") == 0
		) {
			/** 句読点: 右に詰める */
			rect.left = fontSize - rect.right;
			// Top is negated and moved by baseline, then right and bottom make a fontSize square.
			rect.top = 0 - rect.top;
			rect.top += baseline;
			rect.right = rect.left + fontSize;
			rect.bottom = rect.top + fontSize;
		}
		return rect;
	}
	/*********************************************
	*
	* Placement rect of the given character,
	* or null if it has no custom placement.
	*
	**/
	public Rect getRect(String key) {
		if (rects.containsKey(key) ==false) {
			return null;
		} else {
			return rects.get(key) ;
		}
	}
	/*********************************************
	*
	* 	renderGlyph.
	*
	************************************/
	private void renderGlyph(Map.Entry me)
	{
		Paint paint = null;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		if (typeface != null) {
			paint.setTypeface(typeface);
		}
		String key = null;
		key = (String)me.getKey();

		// The square is twice fontSize and filled black, so findBounds counts only the drawn text.
		Bitmap bitmap = Bitmap.createBitmap(fontSize * 2, fontSize * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = null;
		canvas = new Canvas(bitmap);
		
		
		paint.setColor(Color.rgb(0, 0, 0));

		// clear buffer
		canvas.drawRect(0, 0, fontSize * 2, fontSize * 2, paint);

		fillColor = Color.rgb(255, 255, 255);
		paint.setColor(fillColor);
		int offset = 5;
		// draw with a margin of offset, then shift the bounds back by it.
		canvas.drawText(key, offset, fontSize + offset, paint);
		Rect rect = null;
		rect = findBounds(bitmap);
		rect.top -= offset; rect.bottom -= offset;
		rect.left -= offset; rect.right -= offset;

		rect = placeGlyph(key, rect);
		// The placed rect is written back into the map through the entry.
		me.setValue((Object)rect);
	}
	/******************************************
	* 
	*	setSize.
	* 
	* @param size  rendering font size.
	* 
	******************************************/
	public void setSize(int size) {
		updateSize(size, false);
	}
	/*********************************************
	*
	* update font's rect.
	* 
	* @param size 
	* @param force refresh even if the size is unchanged
	************************************/
	public void updateSize(int size, boolean force) {
		// Nothing is measured when the size is unchanged, unless forced.
		if (size == fontSize && force==false) {
			return;
		}
		fontSize = size;
		Set set = null;
		set = rects.entrySet();
		Iterator i = null;
		i = set.iterator();
		
		while (i.hasNext()) {
			Map.Entry me = null;
			me = (Map.Entry)i.next();
			
			renderGlyph(me);
		}
	}
	public void setTypeface(Typeface typeface)
	{
		this.typeface = typeface;
	}
}
