/*
 * Renders characters into one ARGB page bitmap laid out as a grid of cells, fontSize wide and
 * fontSize plus the font's descent high. create allocates the bitmap and computes the cell size;
 * drawChar draws one char into a static 128 by 128 alpha scratch bitmap, shifted by any rect its
 * GlyphMetrics gives, clears the target cell and copies a cell-sized area across. The scratch
 * objects are shared by all instances, so drawChar holds a lock on the scratch bitmap while using
 * them.
 */
package jp.co.sellenix.androidlib.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;

public class GlyphRenderer {
	private boolean ready = false;
	private int fontSize = 32;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Typeface typeface = defaultTypeface;
	private Paint.FontMetrics fontMetrics = null;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int baseline = 0;   // baseline position.
	private Bitmap bitmap = null;
	private Canvas canvas = null;
	private GlyphMetrics defaultMetrics = null;
	/**
	 * When null, drawChar builds a per-instance default from the current typeface.
	 */
	private GlyphMetrics metrics = null; // メトリックス
	
	/*********************************************
	*
	* スクラッチ用
	*
	*/
	private static char[] chars = null;
	/**
	 * Shared by every instance; cells up to 128 pixels in each direction fit this bitmap and
	 * zeroRow.
	 */
	private static Bitmap scratchBitmap = null;
	private static Canvas scratchCanvas = null;
	private static int zeroRow[] = null;
	private static final Typeface defaultTypeface
							= Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	private static Rect srcRect = null;
	private static Rect dstRect = null;
	static {
		chars = new char[3];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = 0;
		}
		scratchBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ALPHA_8);
		scratchCanvas = new Canvas(scratchBitmap);
		zeroRow = new int[128];
		for (int i = 0; i < zeroRow.length; i++) {
			zeroRow[i] = 0;
		}
		srcRect = new Rect(0, 0, 128, 128);
		dstRect = new Rect(0, 0, 128, 128);
	}

	/*******************************************
	* 
	* Constructor.
	* 
	*******************************************/
	public GlyphRenderer() {
		// Default page is a 32-pixel font on a 1024 by 1024 bitmap.
		create(32, 1024, 1024);
	}

	/*******************************************
	* 
	* Constructor
	* 
	* @param fontSize
	* @param w
	* @param h
	*******************************************/
	public GlyphRenderer(int fontSize, int w, int h) {
		create(fontSize, w, h);
	}

	/*******************************************
	* 
	* deallocation.
	* 
	*******************************************/
	public void reset() {
		ready = false;
		this.fontMetrics = null;
		// Cell sizes fall back to 32 and the bitmap is recycled, so drawChar does nothing until
		// create runs again.
		this.cellHeight = 32;
		this.cellWidth = 32;
		this.baseline = 32;
		canvas = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
		metrics = null;
		defaultMetrics = null;
	}

	/*******************************************
	* 
	* Draw a character into the cell at (column, row).
	* 
	* @param ch 
	* @param column 
	* @param row 
	* @return false if not created
	*******************************************/
	public boolean drawChar(final char ch, final int column, final int row) {
		if (ready == false) {
			return false;
		}
		int xOffset = 0, yOffset = 0;
		synchronized (scratchBitmap) {
			xOffset = column * cellWidth;
			yOffset = row * cellHeight;
			// Lazily builds default metrics with the current typeface and measures them at
			// fontSize.
			if (metrics == null) {
				if (defaultMetrics == null) {
					defaultMetrics = new GlyphMetrics();
					defaultMetrics.setTypeface(typeface);
				}
				metrics = defaultMetrics;
				metrics.setSize(fontSize);
			}
			chars[0] = (char)ch;
			// The scratch bitmap is cleared on every call so the previous glyph does not remain in
			// it.
			scratchCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			int dx = 0, dy = 0;
			Rect rect = metrics.getRect("" + ch);
			// A rect shifts the pen; for example left 12 and top -1 with baseline 20 draws at (12,
			// 19).
			if (rect != null) {
				dx = rect.left;
				dy = rect.top;
			}
			
			paint.setTypeface(typeface);
			scratchCanvas.drawText(chars, 0, 1, dx, dy + baseline, paint);
			if (bitmap != null) {	
				// clear the target cell
				for (int i = 0; i < cellHeight; i++) {
					// The cell is first set to transparent pixels, since drawing the copy on top
					// would otherwise blend with the glyph already there.
					bitmap.setPixels(zeroRow, 0, cellWidth, xOffset, yOffset + i, cellWidth, 1);
				}
			}
			// Only the top-left cell-sized area of the scratch bitmap is copied.
			srcRect.set(0, 0, cellWidth, cellHeight);
			dstRect.set(xOffset, yOffset, xOffset + cellWidth, yOffset + cellHeight);
			canvas.drawBitmap(scratchBitmap, srcRect, dstRect, paint);
		}
		return true;
	}

	/*******************************************
	* 
	* create a Bitmap to render the character.
	* 
	* @param size (dot)
	* @param w (dot)
	* @param h (dot)
	* @return result
	*******************************************/
	public boolean create(int size, int w, int h) {
		// clean up object;
		reset();
		// A size of zero or less falls back to 32.
		fontSize = size > 0 ? size : 32;
		
		paint.setColor(0xffffffff);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		fontMetrics = paint.getFontMetrics();
		baseline = fontSize;
		cellWidth = fontSize;
		// Example: fontSize 12 with a bottom of 3.1 gives a cell height of ceil(15.1) = 16.
		cellHeight = (int) Math.ceil(baseline + Math.abs(fontMetrics.bottom));
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		// Starts with the default typeface and no metrics.
		setTypeface(null);
		ready = true;
		return true;
	}
	
	/*******************************************
	* 
	* set font
	* 
	* @param typeface font 
	*******************************************/
	public boolean setTypeface(Typeface typeface) {
		return setTypefaceAndMetrics(typeface, null);
	}
	public boolean setTypefaceAndMetrics(Typeface typeface, GlyphMetrics metrics) {
		// Null means the default typeface; defaultMetrics is dropped so the next drawChar builds
		// it again with this typeface.
		this.typeface = (typeface == null) ? defaultTypeface : typeface;
		this.defaultMetrics = null;
		if (this.paint != null) {
			this.paint.setTypeface(this.typeface);
		}
		if (metrics == null) {
			this.metrics = null;
		} else {
			this.metrics = metrics;
		}
		return true;
	}
	/*******************************************
	* 
	* get font size.
	* 
	* @return size
	*******************************************/
	public int getFontSize() {
		return fontSize;
	}
	/*******************************************
	* 
	* get result bitmap of rendered characters.
	* 
	* @return bitmap
	*******************************************/
	public Bitmap getBitmap() {
		return bitmap;
	}
	/*******************************************
	* 
	* get bitmap width.
	* 
	* @return width
	*******************************************/
	public int getBitmapWidth() {
		return (bitmap == null ? 0 : bitmap.getWidth());
	}
	/*******************************************
	* 
	* get bitmap height .
	* 
	* @return height
	*******************************************/
	public int getBitmapHeight() {
		return (bitmap == null ? 0 : bitmap.getHeight());
	}
	/*******************************************
	* 
	* get columns .
	* 
	* @return columns
	*******************************************/
	public int getColumns() {
		// Example: a 128-wide bitmap with 12-pixel cells gives 10 columns, and the remaining 8
		// pixels stay unused.
		return (cellWidth == 0 ? 0 : getBitmapWidth() / cellWidth);
	}
	/*******************************************
	* 
	* get rows.
	* 
	* @return rows
	*******************************************/
	public int getRows() {
		return (cellHeight == 0 ? 0 : getBitmapHeight() / cellHeight);
	}
	/*******************************************
	* 
	* 1文字幅取得
	* 
	* @return width
	*******************************************/
	public int getCellWidth() {
		return cellWidth;
	}
	/*******************************************
	* 
	* 1文字行の高さ取得
	* 
	* @return height
	*******************************************/
	public int getCellHeight() {
		return cellHeight;
	}
}
