/*
 * Splits a rectangular area into a row or column of sprites and reveals or hides them tile by
 * tile. setTileCount sizes the arrays and setTexture creates and binds the sprites; setSource,
 * setSize and setOffset define the area. layoutTiles lays the tiles out along the flow direction,
 * render shows them, and applyProgress resizes each tile for a progress value from 0 to 255. The
 * dirty flag, set by every setter, makes the next visible render call layoutTiles again. Sprite
 * slots stay null until setTexture runs, so render and layoutTiles need it first.
 */
package jp.co.sellenix.androidlib.util;

import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public class TileStrip
{
    /**
     * Base screen position, added to scrollX and scrollY whenever tiles are placed.
     */
    public int originX = 0;
    public int originY = 0;

    int scrollX = 0;
    int scrollY = 0;
    int sourceX = 0;
    int sourceY = 0;
    int width = 0;
    int height = 0;
    int tileWidth = 0;
    int tileHeight = 0;
    /**
     * Number of tiles in use; the arrays may be longer, since setTileCount only reallocates to
     * grow.
     */
    int tileCount = /*max elements*/0;
    int alpha = 0;
    Sprite[] tiles = null;
    /**
     * Far edge of each tile along the flow axis, filled by layoutTiles and read by applyProgress.
     */
    int[] tileEnds = null;
    /**
     * Reveal amount of each tile from the last applyProgress, before clamping.
     */
    int[] tileOffsets = null;
    int cursor = 0;
	/**
	 * mirrored chooses whether progress trims tiles from full size or opens them from zero,
	 * textured says whether clip rectangles are applied, and dirty asks render to lay the tiles
	 * out again.
	 */
	boolean mirrored = true, dirty = true, textured = false;
	private ScrollEdge edge;


    public TileStrip()
    {
        // Starts with 32 tiles flowing from the right edge, with no sprites created yet.
        setTileCount(32);
    }

	/**
	 * With a texture, the area takes the texture's size, and each slot's sprite is closed and
	 * reinitialised on it, or created when the slot is empty. The whole array is covered, not just
	 * tileCount slots. alpha is kept for later setBufferSize calls.
	 */
	private void initTiles(
		int alpha,
		int width,
		int height,
		int r,
		int g,
		int b,
		Texture texture)
	{
		if (texture == null) 
		{
			this.width = width;
			this.height = height;

			if (tiles != null) 
			{
				for (int i=0, n=tiles.length; i<n; i++) 
				{
					if (tiles[i] != null)
					{
						tiles[i].close();
					}
					else
					{
						tiles[i] = new Sprite();
					}

					tiles[i].initSize(width, height, alpha);
					tiles[i].setRgb(r, g, b);
					tiles[i].setAlpha(255);
				}
			}
			textured = false;
		}
		else
		{
			this.width = texture.getWidth();
			this.height = texture.getHeight();

			if (tiles != null)
			{
				for (int i=0, n=tiles.length; i<n; i++) 
				{
					if (tiles[i] != null)
					{
						tiles[i].close();
					}
					else
					{
						tiles[i] = new Sprite();
					}
					tiles[i].initTexture(texture,alpha);
				}
			}
			textured = true;
		}

		// タイル単位の不透明度を取得
		this.alpha = alpha;
		dirty = true;
	}


	/**
	 * Unlike reset, this also empties every slot, so setTexture must run again before render.
	 */
	private void releaseTiles()
	{
		if (tiles != null) {
			for (int i = 0, n = tiles.length; i < n; i++) {
				if (tiles[i] != null) {
					tiles[i].setEnabled(false);
					tiles[i].close();
				}
				if (tiles != null) {
					tiles[i] = null;
				}
			}
		}
	}


    /**
     * Horizontal edges split width into tileCount columns, and vertical edges split height into
     * rows. Integer division drops the remainder, so width 100 over 32 tiles gives 3-pixel tiles,
     * 96 pixels in all. tileCount must not be 0.
     */
    private void computeTileSize()
    {
        if (edge == ScrollEdge.ENDLEFT || edge == ScrollEdge.ENDRIGTH) {
            tileWidth = width / tileCount;
            tileHeight = height;
        } else {
            tileHeight = height / tileCount;
            tileWidth = width;
        }
    }

	/**
	 * Disables and closes the sprites but keeps them in their slots, and clears the scroll and
	 * source origins.
	 */
	public void reset()
    {
		// 表示タイルを解放
		if (tiles != null) {
			for (int i = 0, n = tiles.length; i < n; i++) {
				if (tiles[i] != null) {
					tiles[i].setEnabled(false);
					tiles[i].close();
				}
			}
		}

		// 基準位置、範囲もクリアする
		scrollX = 0;
		scrollY = 0;
		sourceX = 0;
		sourceY = 0;

		dirty = true;
    }

    /**
     * 最大タイル数を指定します. 既に作成されたタイルはまとめて解放されます.
     * @param maxElements タイル数
     */
    public void setTileCount(int maxElements)
    {
        // A change of count releases every sprite first; the arrays below are only replaced when
        // they are too short.
        if (tileCount != maxElements)
        {
            clearTiles();
            tileCount = maxElements;
        }

        // タイルを使う場合、ここで初期化しておいた方がよさそう。
        if (tiles == null)
        {
            tiles = new Sprite[maxElements];
        }
        else if (tiles.length < maxElements)
        {
            tiles = null;
            tiles = new Sprite[maxElements];
        }

        if (tileEnds == null)
        {
            tileEnds = new int[maxElements];
        }
        else if (tileEnds.length < maxElements)
        {
            tileEnds = null;
            tileEnds = new int[maxElements];
        }

        if (tileOffsets == null)
        {
            tileOffsets = new int[maxElements];
        }
        else if (tileOffsets.length < maxElements)
        {
            tileOffsets = null;
            tileOffsets = new int[maxElements];
        }

        // 幅、高さ、基準位置はクリアする
        edge = ScrollEdge.ENDRIGTH;
        mirrored = true;
        sourceY = 0;
        originX = 0;
        originY = 0;
        tileWidth = 0;
        tileHeight = 0;
        dirty = true;
        textured = false;
    }



    /**
     * 表示オフセットを設定します
     * @param px スクリーン表示基準点X
     * @param py スクリーン表示基準点Y
     */
    public void setOffset(
        int px,
        int py)
    {
        // The next visible render lays the tiles out again at the new offset.
        scrollX = px;
        scrollY = py;
        dirty = true;
    }


    /**
     * タイル範囲を指定します. このメソッドは中でsetSize()も呼びます.
     * @param startX 範囲左上X
     * @param startY 範囲左上Y
     * @param endX 幅
     * @param endY 高さ
     */
    public void setSource(
        int startX,
        int startY,
        int endX,
        int endY)
    {
        sourceX = startX;
        sourceY = startY;

        // setTexture later replaces this size with the texture's own, so call this after
        // setTexture when a sub-area is wanted.
        setSize(endX, endY);
    }


    /**
     * タイルに張り付けるテクスチャを指定します
     * @param backing テクスチャ
     */
    public final void setTexture(
        Texture backing,
        int alpha)
    {
        // A null texture is ignored, leaving the current sprites as they are.
        if (backing != null) {
        	initTiles(alpha, 0, 0, 0, 0, 0, backing);
        }
    }


	/**
	 * タイルを表示/非表示します.
	 * 
	 * @param show false なら非表示にする
	 */
	public void render(boolean show) 
	{
		if (tiles != null) 
		{
			if (show) 
			{
				// Layout only happens on a visible render, so dirty stays set while hidden; a new
				// layout also discards the sizes applyProgress set.
				if (dirty) 
				{
					layoutTiles();
				}
				dirty = false;
			}

			// Only the first tileCount slots are touched, and each must already hold a sprite.
			for (int i = 0; i < tileCount; i++) 
			{
				tiles[i].setBufferSize(alpha);
				tiles[i].setEnabled(show);
			}
		}
	}


    /**
     * 作成済みのタイルをすべてクリアします
     */
    public void clearTiles()
    {
        releaseTiles();

        // 基準位置、範囲もクリアする
        scrollX = 0;
        scrollY = 0;
        sourceX = 0;
        sourceY = 0;

        dirty = true;
    }

    /**
     * Expects a ratio from 0 to 255 and a prior layoutTiles, whose tileEnds and tile size it
     * reads.
     */
    public void applyProgress(int ratio)
    {
        if (tiles != null) {
            // tileAdvance is width / tileCount for every edge, including the vertical ones.
            int tileAdvance = (width * 1) / tileCount;
            // per runs from -tileAdvance at ratio 0 to width at 255; with width 320 and 32 tiles,
            // ratio 128 gives 330 * 128 / 255 - 10 = 155.
            int per = (width + tileAdvance) * ratio / 255 - tileAdvance;
            int px;
            if (edge == ScrollEdge.ENDRIGTH) {
                for (int i=0; i<tileCount; i++)
                {
                    // Tiles nearer the start reach full size first. With per + tileAdvance = 165,
                    // tile 0 (end 10) gets 82, clamped to 10, while tile 31 (end 320) gets 5; at
                    // ratio 255 tile 31 reaches exactly 10.
                    tileOffsets[i] = tileWidth * (per + tileAdvance) /
                               (tileEnds[i] + tileAdvance);

                    px = tileOffsets[i];
                    if (px < 0) {
                        px = 0;
                    } else if (px > tileWidth) {
                        px = tileWidth;
                    }
                    Sprite sprite = tiles[i];
                    // Mirrored tiles lose px pixels from their leading side and move right as they
                    // shrink; unmirrored tiles stay in place and show px pixels.
                    if (mirrored) {
                        int tileStep = (tileWidth * (i));
                        int tileFoot = tileWidth - px;
                        sprite.setX(originX + scrollX + tileStep + px);
                        sprite.setY(scrollY + originY);
                        if (textured) {
                            sprite.setClip(sourceX + (tileStep + px),
                                            sourceY, tileFoot, height);
                        }
                        sprite.setFrameSize(tileFoot, height);
                    } else {
                        int tileStep = (tileWidth * (i));
                        sprite.setX(originX + scrollX + tileStep);
                        sprite.setY(scrollY + originY);
                        if (textured) {
                            sprite.setClip(sourceX + tileStep, sourceY, px, height);
                        }
                        sprite.setFrameSize(px, height);
                    }
                }
            } else if (edge == ScrollEdge.ENDLEFT) {
                for (int i=0; i<tileCount; i++)
                {
                    // The same fraction is subtracted from tileWidth, so px starts at full tile
                    // size and falls as ratio rises.
                    tileOffsets[i] = tileWidth -
                            tileWidth * (per + tileAdvance) /
                            (tileEnds[i] + tileAdvance);

                    px = tileOffsets[i];
                    if (px < 0) {
                        px = 0;
                    } else if (px > tileWidth) {
                        px = tileWidth;
                    } else if (ratio == 255) {
                        px = 0;
                    }
                    Sprite sprite = tiles[i];
                    if (mirrored) {
                        int tileStep = (tileWidth * (i));
                        int tileFoot = tileWidth - px;
                        sprite.setX(scrollX + originX + tileStep + px);
                        sprite.setY(scrollY + originY);
                        if (textured) {
                            int tileFrom = (tileStep + px);
                            sprite.setClip(sourceX + tileFrom,
                                            sourceY, tileFoot, height);
                        }
                        sprite.setFrameSize(tileFoot, height);
                    } else {
                        int tileStep = (tileWidth * (i));
                        sprite.setX(scrollX + originX + tileStep);
                        sprite.setY(scrollY + originY);
                        if (textured) {
                            sprite.setClip(sourceX + tileStep, sourceY, px, height);
                        }
                        sprite.setFrameSize(px, height);
                    }
                }
            } else if (edge == ScrollEdge.ENDTOP) {
                // Same scheme as the right edge, applied along y with tileHeight, while each tile
                // keeps the full width.
                for (int i=0; i<tileCount; i++)
                {
                    tileOffsets[i] = tileHeight * (per + tileAdvance) /
                               (tileEnds[i] + tileAdvance);

                    px = tileOffsets[i];
                    if (px < 0) {
                        px = 0;
                    } else if (px > tileHeight) {
                        px = tileHeight;
                    }
                    Sprite sprite = tiles[i];
                    if (mirrored) {
                        int tileStep = (tileHeight * (i));
                        int tileFoot = tileHeight - px;
                        sprite.setX(originX + scrollX);
                        sprite.setY(originY + scrollY + tileStep + px);
                        if (textured) {
                            sprite.setClip(sourceX,
                                            sourceY + (tileStep + px),
                                width, tileFoot);
                        }
                        sprite.setFrameSize(width, tileFoot);
                    } else {
                        int tileStep = (tileHeight * (i));
                        sprite.setX(originX + scrollX);
                        sprite.setY(originY + scrollY + tileStep);
                        if (textured) {
                            sprite.setClip(sourceX,
                                            sourceY + tileStep, width, px);
                        }
                        sprite.setFrameSize(width, px);
                    }
                }
            } else if (edge == ScrollEdge.ENDBOTTOM) {
                // Vertical counterpart of the left edge, including the forced 0 at ratio 255.
                for (int i=0; i<tileCount; i++)
                {
                    tileOffsets[i] = tileHeight -
                        tileHeight * (per + tileAdvance) /
                        (tileEnds[i] + tileAdvance);

                    px = tileOffsets[i];
                    if (px < 0) {
                        px = 0;
                    } else if (px > tileHeight) {
                        px = tileHeight;
                    } else if (ratio == 255) {
                        px = 0;
                    }
                    Sprite sprite = tiles[i];
                    if (mirrored) {
                        int tileStep = (tileHeight * (i));
                        int tileFoot = tileHeight - px;
                        sprite.setX(originX + scrollX);
                        sprite.setY(scrollY + originY + tileStep + px);
                        if (textured) {
                            sprite.setClip(sourceX,
                                            sourceY + (tileStep + px),
                                        width, tileFoot);
                        }
                        sprite.setFrameSize(width, tileFoot);
                    } else {
                        int tileStep = (tileHeight * (i));
                        sprite.setX(originX + scrollX);
                        sprite.setY(scrollY + originY + tileStep);
                        if (textured) {
                            sprite.setClip(sourceX,
                                            sourceY + tileStep, width, px);
                        }
                        sprite.setFrameSize(width, px);
                    }
                }
            }
        }
    }


    /**
     * タイル領域を指定します. これを指定しなければ、タイルは何も表示されません.
     * @param endX エッジ幅
     * @param endY エッジ高さ
     */
    public void setSize(
        int endX,
        int endY)
    {
        width = endX;
        height = endY;

        dirty = true;
	}


	/**
	 * 設定済みのタイル数をもとに、タイル単位のプロパティを設定します.
	 * 
	 * これは、流れ方向にあらかじめタイルを敷き詰めます.
	 */
	public void layoutTiles() {
		if (tiles != null) {
			computeTileSize();

			// scrollX and scrollY seed the running position; only the right and top edges advance
			// it per tile.
			int startX = scrollX;
			int startY = scrollY;

			for (int i = 0; i < tileCount; i++) {
				Sprite sprite = tiles[i];
				// Every tile is set to full alpha, and the stored alpha goes to setBufferSize.
				int tileServe = 255;
				if (edge == ScrollEdge.ENDRIGTH) {
					sprite.setOffset(originX + startX, originY + startY);
					int axis = tileWidth * i;
					// Mirrored tiles start fully shown at tile size; unmirrored ones start with
					// zero width and are opened by applyProgress.
					if (mirrored) {
						if (textured) {
							sprite.setClip(sourceX + axis, sourceY, tileWidth, height);
						}
						sprite.setFrameSize(tileWidth, height);
						// tileEnds holds each tile's far edge in area coordinates, such as 10, 20,
						// ... for 10-pixel tiles.
						tileEnds[i] = axis + tileWidth;
						tileOffsets[i] = 0;
					} else {
						if (textured) {
							sprite.setClip(axis, sourceY, 0, height);
						}
						sprite.setFrameSize(0, height);
						tileEnds[i] = axis + tileWidth;
						tileOffsets[i] = 0;
					}
					sprite.setAlpha(tileServe);
					sprite.setBufferSize(alpha);

					startX += tileWidth;
				} else if (edge == ScrollEdge.ENDLEFT) {
					// Tiles are placed from x = width leftwards by tileWidth per index, with
					// source columns counted back from tileCount, so tile 0 sits at the far right.
					sprite.setOffset(width + startX - tileWidth * i + originX,
							originY + startY);
					int axis = sourceX + (tileCount - i) * tileWidth;
					if (mirrored) {
						if (textured) {
							sprite.setClip(axis, sourceY, tileWidth, height);
						}
						sprite.setFrameSize(tileWidth, height);
						tileEnds[i] = axis + tileWidth;
						tileOffsets[i] = 0;
					} else {
						if (textured) {
							sprite.setClip(axis, sourceY, 0, height);
						}
						sprite.setFrameSize(0, height);
						tileEnds[i] = axis + tileWidth;
						tileOffsets[i] = 0;
					}
					sprite.setAlpha(tileServe);
					sprite.setBufferSize(alpha);
				} else if (edge == ScrollEdge.ENDTOP) {
					sprite.setOffset(originX + startX,
					originY + startY);
					// Same as the right edge, but in rows of tileHeight running down from the top.
					int axis = tileHeight * i;
					if (mirrored) {
						if (textured) {
							sprite.setClip(sourceX, sourceY + axis, width,
									tileHeight);
						}
						sprite.setFrameSize(width, tileHeight);
						tileEnds[i] = axis + tileHeight;
						tileOffsets[i] = 0;
					} else {
						if (textured) {
							sprite.setClip(sourceX, axis, width, 0);
						}
						sprite.setFrameSize(width, 0);
						tileEnds[i] = axis + tileHeight;
						tileOffsets[i] = 0;
					}
					sprite.setAlpha(tileServe);
					sprite.setBufferSize(alpha);

					startY += tileHeight;
				} else if (edge == ScrollEdge.ENDBOTTOM) {
					// Rows are placed upward from y = height, mirroring the left-edge layout.
					sprite.setOffset(originX + startX,
							height + startY - tileHeight * i + originY);
					int axis = sourceY + (tileCount - i) * tileHeight;
					if (mirrored) {
						if (textured) {
							sprite.setClip(sourceX, axis, width,
									tileHeight);
						}
						sprite.setFrameSize(width, tileHeight);
						tileEnds[i] = axis + tileHeight;
						tileOffsets[i] = 0;
					} else {
						if (textured) {
							sprite.setClip(sourceX, axis, width, 0);
						}
						sprite.setFrameSize(width, 0);
						tileEnds[i] = axis + tileHeight;
						tileOffsets[i] = 0;
					}
					sprite.setAlpha(tileServe);
					sprite.setBufferSize(alpha);
				}
			}

			cursor = 0;
		}
	}

}
