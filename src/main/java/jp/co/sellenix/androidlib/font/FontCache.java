/*
 * Keeps a cache of rendered characters in one OpenGL texture split into square pages of blockSize
 * pixels, each page backed by a GlyphRenderer bitmap divided into a grid of cells. init builds the
 * pages and one CacheSlot per cell, with charIndex mapping a char code to a slot index. getCharUV
 * finds or claims a slot, draws the glyph into its page and marks that page dirty; release lowers
 * the slot's reference count so findEmptySlot may reuse it. updateTexture, run with a GL context,
 * creates the texture when needed and uploads only dirty pages, and bindTexture binds it for
 * drawing. setFont only records a change; slots are redrawn with the new font on the next
 * updateTexture.
 */
package jp.co.sellenix.androidlib.font;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.BufferPool;
import jp.co.sellenix.androidlib.graphics.GlStateCache;
import jp.co.sellenix.androidlib.graphics.TextureDeleter;
import jp.co.sellenix.androidlib.util.LogUtil;

/*************************************************************
* 
* Font texture cache system.
* 
*************************************************************/
public class FontCache {
	
	/**
	 * Page edge in pixels; roundUpPow2(128, 128) yields 128, so every page is 128 by 128.
	 */
	private static final int blockSize = roundUpPow2(128, 128);
	private boolean initialized = false;	// 初期化済みフラグ
	private String fontPath = null;
	/**
	 * Set by setFont and cleared only by updateTexture or clear, so a font change takes effect on
	 * the next upload.
	 */
	private volatile boolean fontChanged = false;
	/**
	 * Indexed by char code, holding a slot index or -1. An entry can still point to a slot that
	 * has since been given to another char, so readers compare the slot's ch before trusting it.
	 */
	private short[] charIndex = null;
	private CacheSlot[] slots = null;
	private GlyphRenderer[] pages = null;
	private GlyphMetrics metrics = new GlyphMetrics();	// メトリックス
	/**
	 * Position where findEmptySlot starts its round-robin search.
	 */
	private short nextSlot = 0;
	private int textureWidth = 0;
	private int textureHeight = 0;
	private int pagesAcross = 0;
	private int pagesDown = 0;
	/**
	 * GL texture name, 0 when there is none; gl records the context it was made in, so a different
	 * context leads to a new texture.
	 */
	private int textureId = 0;
	private GL10 gl = null;
	/**
	 * One flag per page, true when the page bitmap has changes not yet uploaded.
	 */
	private volatile boolean[] dirty = null;
	
	/*************************************************************
	* 
	* smallest multiple of the block's power of two
	* that is not less than the size's power of two
	* 
	* @param size
	* @param block_size
	* @return
	*************************************************************/
	private static int roundUpPow2(int size, int block_size)
	{
		int log2 = 1;
		int pow = 1;
		int r = 0;
		
		// First loop raises log2 to the smallest power of two not below block_size, second raises
		// pow likewise for size, third steps r by log2 until it reaches pow. Example
		// roundUpPow2(300, 128): log2 128, pow 512, r goes 128, 256, 384, 512 and returns 512.
		for (; log2 < block_size; log2 = (log2 << 1)) {}
		for (; pow < size; pow = (pow << 1)) {}
		for (r = log2; r < pow; r = r + log2) {}
		return r;
	}
	/*************************************************************
	* 
	* 1つのCacheSlotをページに描画する
	* 
	* @param slot
	* @return
	*************************************************************/
	private boolean drawSlot(CacheSlot slot) {
		if (pages == null || dirty == null) {
			return false;
		}
		if (slot.page < pages.length) {
			int page_index = slot.page;			// ページ番号
			// A slot outside its page's grid is logged and not drawn, so drawSlot returns false.
			if ((slot.column >= pages[page_index].getColumns()) 
				|| (slot.row >= pages[page_index].getRows())) {
				LogUtil.error("FontCache::drawFontToTexture : index error (" 
							+ slot.column + "," + slot.row + ")");
			} else {
				pages[page_index].drawChar(slot.ch, slot.column, slot.row);
				// Flags the page so the next updateTexture uploads it.
				dirty[page_index] = true;
				return true;
			}
		}
		return false;
	}
	
	/*************************************************************
	* 
	* Release texture.
	* 
	*************************************************************/
	private void releaseTexture()
	{
		// テクスチャーがあり、現在と同じGLの場合のみ削除を行う
		if (textureId > 0  
			&& EngineCore.glSurfaceView != null
			&& EngineCore.gl != null
			&& EngineCore.gl == this.gl) {
			// Deletion is handed to the surface view's event queue rather than done on this
			// thread.
			final TextureDeleter deleter = new TextureDeleter();
			deleter.setup(this.gl, null, this.textureId);
			EngineCore.glSurfaceView.queueEvent2(deleter);
		}
		// Cleared whether or not a deletion was queued, so the next updateTexture makes a fresh
		// texture.
		textureId = 0;
		gl = null;
		// Pending uploads are dropped with the texture; updateTexture marks every page dirty again
		// when it creates the next one.
		if (dirty != null) {
			for (int i = 0; i < dirty.length; i++) {
				dirty[i] = false;
			}
		}
	}
	
	/*************************************************************
	* 
	* nextSlotの位置から、参照されていないスロットを探す
	* 
	* @return slot index, or -1 if the cache is full
	*************************************************************/
	private short findEmptySlot() {
		int cacheIndex = -1;
		if (slots == null) {
			return (short)cacheIndex;
		}
		int slotSize = slots.length; 	
		// Scans from nextSlot around the ring for the first slot with no references. Example with
		// 8 slots, nextSlot 6, slots 6 and 7 in use and slot 0 free: returns 0 and nextSlot
		// becomes 1. Returns -1 when every slot is referenced.
		int startIndex = (short)(nextSlot % slotSize);
		int nextIndex = startIndex % slotSize;
		CacheSlot s = null;
		for (int i = 0; i < slotSize; i++) {
			s = slots[nextIndex];
			if (s.refCount <= 0) {
				// The next search starts after the slot just taken, spreading reuse around the
				// ring instead of always reusing the lowest free slot.
				nextSlot = (short)((nextIndex + 1) % slotSize); 
				
				cacheIndex = nextIndex;
				break;
			}
			nextIndex = (short)(++nextIndex % slotSize);
		}
		return (short)cacheIndex;
	}
	/*************************************************************
	* 
	* フォントサイズ取得
	* 
	* @return
	*************************************************************/
	public int getFontSize() {
		// All pages are built with the same font size in init, so the first one speaks for all.
		return (pages != null ? pages[0].getFontSize() : 0);
	}
	/*************************************************************
	* 
	* 文字の参照を1つ解放する
	* 
	*************************************************************/
	public synchronized void release(char ch) {
		if (!initialized) { return; }
		if (charIndex.length < (int)ch) {
			LogUtil.error("Index Out Range code[0x" + Integer.toHexString(ch) + "]"
				+ " [" + ch + "]");
		}
		int idx = charIndex[ch];
		// A char that was never cached has -1 here and the call does nothing.
		if ((idx < 0) || (idx >= slots.length)) { return; }
		CacheSlot slot = slots[idx];
		// The count stops at zero, so extra calls leave it at zero.
		if (slot.refCount > 0) {
			--slot.refCount;
		}
	}
	
	/*************************************************************
	* 
	* Execute acquired.
	* 
	* <pre>
	* 
	* @param ch 
	* @param uv uv[0]=u1, uv[1]=v1, uv[2]=u2, uv[3]=v2
	* @return 
	* 
	* </pre>
	* 
	*************************************************************/
	public synchronized boolean getCharUV(char ch, float[] uv) {
		if (initialized == false) {
			return false;
		}
		// キャッシュインデックス取得
		int idx = charIndex[(int)ch];
		// A negative index means the char has never been given a slot.
		boolean newCache = (idx < 0 || idx >= slots.length);
		if (newCache == false) {
			// 記録されているchと取得するchが異なる場合も新規キャッシュ登録とする
			newCache = slots[idx].ch != ch;
		}
		
		if (newCache) {
			// 空きキャッシュを探す
			idx = findEmptySlot();
			// A negative result means every slot currently has a positive count.
			if (idx < 0) {
				LogUtil.error("Failed getEmptyCacheIndex. cache is full");
				return false;
			}
			// The char that used this slot before keeps its charIndex entry pointing here; the ch
			// comparison above is what makes that entry miss later.
			charIndex[(int)ch] = (short)idx;
			CacheSlot cacheSlot = slots[idx];
			cacheSlot.ch = ch;	// 登録文字コード設定
			cacheSlot.refCount = 1;//[使用中]
			
			// 描画
			drawSlot(cacheSlot);
		} else {
			// 既存キャッシュ
			slots[idx].refCount++;
		}
		if (uv != null) {
			if (uv.length < 4) {
				// The reference taken above is given back, so a failed call leaves the count
				// unchanged.
				release(ch);
				return false;
			}
			CacheSlot s = slots[idx];
			// Despite their names, columns and rows hold the cell width and height in pixels.
			// Example: slot at x 24, y 0, cell 12 by 16, texture 512 by 128 gives uv 0.046875, 0,
			// 0.0703125, 0.125.
			int columns = pages[0].getCellWidth();
			int rows = pages[0].getCellHeight();
			
			int u = (int)s.x; 
			int u2 = u + columns;
			int v = (int)s.y;
			int v2 = v + rows;
			uv[0] = (float)u / (float)textureWidth;	// U座標-左
			uv[1] = (float)v / (float)textureHeight;	// V座標-上
			uv[2] = (float)u2 / (float)textureWidth;	// U座標-右
			uv[3] = (float)v2 / (float)textureHeight;	// V座標-下
		}
		return true;
	}
	/*************************************************************
	* 
	* 1文字の幅を返します
	*************************************************************/
	public int getCellWidth() {
		return (pages != null ? pages[0].getCellWidth() : 0);
	}
	/*************************************************************
	* 
	* テクスチャーをバインドします
	*************************************************************/
	public void bindTexture(GL10 gl) {
		// Nothing is bound until updateTexture has created a texture.
		if (textureId > 0 && gl != null) {
			GlStateCache.setTextureEnabled(true);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}
	}

	/*************************************************************
	* 
	* 文字列の全文字をキャッシュに登録する（登録できなかった文字で中断する）
	* 
	* @param str 
	* @return 
	*************************************************************/
	public synchronized boolean cacheString(String str) {
		boolean result = false;

		// A null string returns false; an empty string returns true.
		if (str != null) {
			int strLen = str.length();
			
			result = true;
			for (int charIndex = 0; charIndex < strLen && result; charIndex++) {
				char ch = str.charAt(charIndex);
				// A null uv only claims a slot and draws the glyph.
				result &= getCharUV(ch, null);
				if (result == true) {
					// Each char is released at once, so it is drawn into a page but left free for
					// reuse. The loop stops at the first char that gets no slot, and the chars
					// before it stay cached.
					release(ch);
				}
			}
			
		}
	
		return result;
	}
	
	/*************************************************************
	* 
	* 1文字の高さを返します
	*************************************************************/
	public int getCellHeight() {
		return (pages != null ? pages[0].getCellHeight() : 0);
	}
	
	/*************************************************************
	* 
	* 行のアスペクト比を取得
	* 
	* @return 横幅を1とした縦幅の比率
	*************************************************************/
	public float getLineRatio() {
		// Example: a cell 12 wide and 16 high gives about 1.333; with no pages the ratio is 1.0.
		int width = getCellWidth();
		if (width > 0) {
			int height = getCellHeight();
			return (float)height / (float)width;
		} else {
			return 1.0f;
		}
	}
	
	/*************************************************************
	* 
	* リソースの開放
	*************************************************************/
	public void clear() {
		initialized = false;
		fontPath = null;
		fontChanged = false;
		metrics = new GlyphMetrics();  // メトリックスの初期化
		charIndex = null;
		slots = null;
		
		// Each page recycles its bitmap in GlyphRenderer.reset before the array is dropped.
		if (pages != null) {
			int pageSize = pages.length;
			for (int i = 0; i < pageSize; i++) {
				pages[i].reset();
			}
		}
		pages = null;
		nextSlot = 0;
		textureWidth = 0;
		textureHeight = 0;
		pagesAcross = 0;
		pagesDown = 0;
		
		releaseTexture();
	}
	
	public synchronized boolean isDirty() {
		boolean dirty = false;

		// Stops at the first page whose flag is set.
		if (this.dirty != null) {
			int dirtySize = this.dirty.length;
			for (int i = 0; i < dirtySize && dirty == false; i++) {
				dirty |= this.dirty[i];
			}
		}
		
		return dirty;
	}
	
	@Override
	protected void finalize() {
		try {
			// Tries to delete the texture when the object is collected; any exception is ignored.
			releaseTexture();
		} catch (Exception e) {
		} finally {
			try {
				super.finalize();
			} catch (Throwable th) {
			}
		}
	}

	public boolean refreshSlots() {
		if (slots == null) {
			return false;
		}
		int slotSize = slots.length;
		for (int indexSlot = 0; indexSlot < slotSize; indexSlot++) {
			CacheSlot slot = slots[indexSlot];
			// An unreferenced slot is forgotten by zeroing ch, so a later getCharUV for its old
			// char sees a mismatch and draws it again. A referenced slot with a char is redrawn
			// with the current typeface, which marks its page dirty.
			if (slot.refCount <= 0) {
				slot.refCount = 0;
				slot.ch = 0;
			} else if (slot.ch > 0) {
				drawSlot(slot);
			}
		}
		return true;
	}
	/*************************************************************
	* 
	* Execute when you change font.
	* 
	* Marks the font as changed; the texture is redrawn
	* on the next updateTexture().
	* 
	* @param font_path 
	* @return result
	*************************************************************/
	public synchronized boolean setFont(String font_path) {
		Typeface s = null;
		
		boolean result = true;
		
		if (font_path != null) {
			// A blank or whitespace-only path counts as null, meaning the default typeface.
			font_path = font_path.trim();
			if (font_path.length() <= 0) {
				font_path = null;
			}
		}
		
		if (font_path == null) {
			if (this.fontPath != null) {
				fontChanged = true;
				this.fontPath = null;
			}
		} else {
			if (this.fontPath == null) {
				fontChanged = true;
			} else if (this.fontPath.equals(font_path) == false) {
				fontChanged = true;
			}
			// fontChanged is not cleared here, so while a change is still pending, a call with the
			// same path loads the typeface again.
			if (fontChanged == true) {
				fontPath = font_path;
				try { 
					s = Typeface.createFromFile(fontPath);
				} catch (Exception e) {
					LogUtil.error("フォント作成失敗[" + font_path + "]");
					// On failure fontPath already holds the new path and the method returns false;
					// the metrics and pages keep their previous typeface.
					result = false;
				}
			}
		}
		if (result == true && fontChanged == true) {
			// s is null when the path is null, which leaves the metrics with no typeface and so
			// the paint's default.
			metrics.setTypeface(s);
		}
		
		// Set font size of metric system.
		metrics.updateSize(getFontSize(), fontChanged);
		if (result == true && fontChanged == true && pages != null) {
			int pageSize = pages.length;
			for (int i = 0; i < pageSize; i++) {
				// Every page shares this one metrics object. The pages themselves are redrawn only
				// when updateTexture calls refreshSlots.
				pages[i].setTypefaceAndMetrics(s, metrics);
			}
		}
		return result;
	}
	
	/*************************************************************
	* 
	* テクスチャーを作成し、書き換えのあったページを転送します
	*************************************************************/
	public synchronized boolean updateTexture(GL10 gl) {
		if (gl == null) {
			return false;
		}
		
		if (pages == null) {
			return false;
		}

		if (dirty == null) {
			return false;
		}
		// Slots are refreshed before the upload so the pages they redraw are already in the dirty
		// set below.
		if (fontChanged) {
			LogUtil.debug("フォント変更したので、フォントキャッシュ更新");
			fontChanged = false;
			refreshSlots();
		}
		
		// 同じGLで既にテクスチャーがある場合は作り直さない
		boolean retainSurface = false;
		
		// The existing texture is kept only when it belongs to this same context.
		if (textureId > 0 && gl == this.gl) {
			retainSurface = true;
		}
		if (retainSurface == false) {
			int[] textureIds = new int[1];
			GLES10.glGenTextures(1, textureIds, 0);
			this.textureId = textureIds[0];
			
			if (textureId > 0) {
				// 共用設定
				GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
				BufferPool.checkGlError(null);
				GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				BufferPool.checkGlError(null);
				GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				BufferPool.checkGlError(null);
				GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
				BufferPool.checkGlError(null);
				GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
				BufferPool.checkGlError(null);
				// Storage is allocated with no pixel data; content arrives through the per-page
				// uploads below.
				GLES10.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, (int)textureWidth, (int)textureHeight,
										0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
				GLES10.glFinish();
				
				// 新しいテクスチャーなので、すべての領域の書き換えを行う
				int dirtySize = dirty.length;
				for (int i = 0; i < dirtySize; i++) {
					dirty[i] = true;
				}
				
				// Remembers the context so later calls reuse this texture.
				this.gl = gl;
			}
		}
		
		boolean result = true;
		
		if (textureId > 0) {
			int updateCount = 0;
			
			if (dirty != null) {
				int pageNo = 0;
				// pageNo runs across then down, the same order init gave the pages, so page (i, j)
				// lands at (blockSize*i, blockSize*j). Example with 4 pages across: page 5 is i 1,
				// j 1, placed at (128, 128).
				for (int j = 0; j < pagesDown; j++) {
					for (int i = 0; i < pagesAcross; i++, pageNo++) {
						if (dirty[pageNo] == true) {
							int x = blockSize * i;
							int y = blockSize * j;
							Bitmap image = pages[pageNo].getBitmap();
							
							gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
							GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, image);
							dirty[pageNo] = false;
							updateCount++;
						}
					}
				}
			}
			
			// glFinish runs only when at least one page was uploaded.
			if (updateCount > 0) {
				GLES10.glFinish();
			}
		} else {
			// False when texture generation returned no name.
			result = false;
		}
		
		return result;
	}

	/*************************************************************
	* 
	* Create glyph cache.
	* @param w 
	* @param h 
	* @param font_size (pixel)
	* @return 
	*************************************************************/
	public boolean init(int w, int h, int font_size) {
		int blockSize = FontCache.blockSize;
		// reset all fields.
		clear();
		
		// Sizes below one page are raised to one page, and the font size to at least 12.
		if (w < blockSize) { w = blockSize; }
		if (h < blockSize) { h = blockSize; }
		if (font_size < 12) {
			font_size = 12;
		}
		// Example: w 300 and h 100 give a 512 by 128 texture, 4 pages across and 1 down.
		textureWidth = roundUpPow2( w, blockSize );
		textureHeight = roundUpPow2( h, blockSize );
		pagesAcross = textureWidth / blockSize;
		pagesDown = textureHeight / blockSize;
		// create font glyph render.
		int pageNum = pagesAcross * pagesDown;
		pages = new GlyphRenderer[pageNum];
		dirty = new boolean[pageNum];
		for (int i = 0; i < pageNum; i++) {
			pages[i] = new GlyphRenderer(font_size, blockSize, blockSize);
			dirty[i] = false;
		}
		// Every entry starts at -1, meaning no slot.
		charIndex = new short[0xffff];
		
		for (int i = 0; i < charIndex.length; i++) {
			charIndex[i] = -1;
		}
		// Example: font size 12 on a 128-pixel page gives 10 columns, and with a 16-pixel cell
		// height 8 rows, so 80 slots per page.
		int charNumPerPage = pages[0].getColumns() * pages[0].getRows();
		int charNumAllPage = pages.length * charNumPerPage;
		slots = new CacheSlot[charNumAllPage];

		int pageIndex = 0;
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new CacheSlot(this);
		}
		LogUtil.debug("フォントキャッシュに書き込み可能な文字数[" 
				+ charNumAllPage + "]");
		int slotIndex = 0;
		int colWidth = pages[0].getCellWidth();
		int rowHeight = pages[0].getCellHeight();
		pageIndex = 0;
		// Slots are laid out page by page, then row, then column, in the same page order
		// updateTexture uses. x and y are pixel positions in the whole texture, column and row
		// positions within the page. Example: font 12, row height 16, page (1, 0), cell column 2
		// row 3 gives x 152 and y 48.
		for (int pageY = 0; pageY < pagesDown; pageY++) {
			for (int pageX = 0; pageX < pagesAcross; pageX++, pageIndex++) {
				for (short y = 0; y < pages[0].getRows(); y++) {
					for (short x = 0; x < pages[0].getColumns(); x++, ++slotIndex) {
						CacheSlot slot = slots[slotIndex];
						slot.page = pageIndex;
						slot.ch = 0;
						slot.refCount = 0;
						slot.x = (short)(blockSize * pageX + x * colWidth);
						slot.y = (short)(blockSize * pageY + y * rowHeight);
						slot.column = x;
						slot.row = y;
					}
				}
			}
		}
		// Have Default Font Set.
		setFont(null);
		// initialized successfully.
		initialized = true;
		return true;
	}
}
