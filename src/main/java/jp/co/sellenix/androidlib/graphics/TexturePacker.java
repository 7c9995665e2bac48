/*
 * Splits a width×height image into a grid of at most 12 columns and 12 rows, each a power of two
 * capped at maxSize. layout fills colSizes and rowSizes and their cumulative offsets. getRegions
 * then maps a pixel rectangle onto the cells it covers and returns one TileRegion per cell, with
 * pixel bounds relative to the rectangle and fractional coordinates inside the cell. getRegions
 * relies on a successful layout call first.
 */
package jp.co.sellenix.androidlib.graphics;

public class TexturePacker {
  private int rowCount;
  private int colCount;
  private int maxSize;
  private int width;
  private int height;
  
  /**
   * 12 cells need 13 boundaries, hence 13 entries.
   */
  private int[] cellEdgesX = new int[13];
  private int[] cellEdgesY = new int[13];
  private int[] colOffsets = new int[13];
  private int[] rowOffsets = new int[13];
  private int[] colSizes  = new int[12];
  private int[] rowSizes  = new int[12];

  
  public TexturePacker() {
    resetState();
    initDefault();
  }

  private void resetState() {
    this.maxSize = 512;
    this.height = 0;
    this.width  = 0;
    this.rowCount = 0;
    this.colCount = 0;

    for (int i=0; i<this.colOffsets.length; ++i) {
      this.colOffsets[i] = this.rowOffsets[i] = 0;
    }
    for (int i=0; i<12; ++i) {
      this.colSizes[i] = this.rowSizes[i]  = 0;
    }
  }

  public void initDefault() {
    this.setMaxSize(512);
  }

  /*
   * i以上の最小の2のべき乗を分割の最大サイズにする
   */
  public void setMaxSize(int i) {
    resetState();
    int size = 1;
    while (size < i) {
      size <<= 1;
    }
    this.maxSize = size;
  }


  /*
   * 幅と高さをそれぞれ最大12個の2のべき乗サイズに分割する
   */
  public boolean layout(int width, int height) {

    // 6144 is 12 × 512, the grid capacity at the default maxSize.
    if ((width > 6144) || (height > 6144)) {
      return false;
    }

    setMaxSize(this.maxSize);

    int colRest = width;
    int cIndex = 0;
    while ((colRest > 0) && (cIndex < 12)) {
      int colSize = 1;
      // Each cell takes the smallest power of two covering the remaining length, capped at
      // maxSize. With maxSize 512 and width 1100 this gives 512, then 512, and the remaining 76
      // gives 128, so there are three columns.
      while (colSize < colRest && colSize < this.maxSize) {
        colSize <<= 1;
      }

      this.colSizes[cIndex++] = colSize;

      if (colRest >= colSize) {
        colRest -= colSize;
      } else {
        colRest = 0;
      }
      if (colRest <= 0) {
        break;
      }
    }
    // If 12 columns did not cover the width, layout fails and leaves the state cleared by
    // setMaxSize.
    if (colRest <=0) {
      int rowRest = height;
      int rIndex = 0;
      while ((rowRest > 0) && (rIndex < 12)) {

        int rowSize = 1;
        while (rowSize < rowRest && rowSize < this.maxSize) {
          rowSize <<= 1;
        }
        this.rowSizes[rIndex++] = rowSize;

        if (rowRest >= rowSize) {
          rowRest -= rowSize;
        } else {
          rowRest = 0;
        }
        if (rowRest <= 0) {
          break;
        }
      }
      if (rowRest <= 0) {
        int prevColWidth = 0;
        for (int i=0; i<cIndex; ++i) {
          // colOffsets[i] is the left edge of column i, and index 0 stays 0. For 512, 512, 128 the
          // offsets are 0, 512, 1024, 1152.
          this.colOffsets[i + 1] = this.colSizes[i] + prevColWidth;
          prevColWidth = prevColWidth + this.colSizes[i];
        }

        int prevRowHeight = 0;
        for (int i=0; i<rIndex; ++i) {
          this.rowOffsets[i+1] = this.rowSizes[i] + prevRowHeight;
          prevRowHeight = prevRowHeight + this.rowSizes[i];
        }

        // The requested size is kept, not the padded grid total, so getRegions clamps to the real
        // image.
        this.width = width;
        this.height = height;
        this.colCount = cIndex;
        this.rowCount = rIndex;
        return true;
      }
    }


    return false;
  }


  public TileRegion[] getRegions(int x, int y, int width, int height) {
    x = (x >= 0)?x:0;
    y = (y >= 0)?y:0;
    int right = x + width;
    int bottom = y + height;
    right = (right <= this.width)?right:this.width;
    bottom = (bottom <= this.height)?bottom:this.height;

    int colStart = 0;
    int colEnd = 0;
    int cx = 0;
    while (colStart < getColCount()) {
      if ((x >= cx) && (x < (cx + this.colSizes[colStart]))) {
        break;
      }
      cx = cx + this.colSizes[colStart];
      ++colStart;
    }

    int rowStart = 0;
    int rowEnd = 0;
    int cy = 0;
    while (rowStart < getRowCount()) {
      if ((y >= cy) && (y < (cy + this.rowSizes[rowStart]))) {
        break;
      }
      cy = cy + this.rowSizes[rowStart];
      ++rowStart;
    }

    int c = 0;
    while (colEnd < getColCount()) {
      // right is exclusive, hence <=. A rectangle ending exactly on a boundary, such as 512, ends
      // in the earlier cell rather than an empty next one.
      if ((right >= c) && (right <= (c + this.colSizes[colEnd]))) {
        break;
      }
      c = c + this.colSizes[colEnd];
      ++colEnd;
    }

    int r = 0;
    while (rowEnd < getRowCount()) {
      if ((bottom >= r) && (bottom <= (r + this.rowSizes[rowEnd]))) {
        break;
      }
      r = r + this.rowSizes[rowEnd];
      ++rowEnd;
    }

    // The edges are the rectangle start, the grid boundaries strictly inside it, and its end. With
    // x 400 and right 600 on 512-wide columns, the edges are 400, 512, 600.
    this.cellEdgesX[0] = x;
    int eIdx = 0;
    for (int j = colStart+1; j <= colEnd; ++j)
    {
      this.cellEdgesX[(++eIdx)] = this.colOffsets[j];
    }
    this.cellEdgesX[(++eIdx)] = right;

    this.cellEdgesY[0] = y;
    eIdx = 0;
    for (int j = rowStart + 1; j <= rowEnd; ++j)
    {
      this.cellEdgesY[(++eIdx)] = this.rowOffsets[j];
    }
    this.cellEdgesY[(++eIdx)] = bottom;

    int ncx = colEnd - colStart + 1;
    int ncy = rowEnd - rowStart + 1;
    int size = ncx * ncy;
    TileRegion[] regions = new TileRegion[size];

    for (int i=0; i<size; ++i) {
      regions[i] = new TileRegion(this);
    }

    int dIndex = 0;// 処理中要素番号
    for (int rIndex = 0; rIndex < ncy; ++rIndex) {
      for (int cIndex=0; cIndex<ncx; ++cIndex){
        TileRegion reg = regions[dIndex];
        ++dIndex;
    
        reg.col = colStart + cIndex;
        reg.row = rowStart + rIndex;
        IntRect quad   = reg.uv;
        float[] fquad   = reg.coords;
        // uv is the cell's share in pixels relative to the rectangle origin. coords gives the same
        // share as fractions of the cell, so 400..512 in cell 0 gives 0.78125..1.
        quad.left = this.cellEdgesX[cIndex] - this.cellEdgesX[0];
        quad.top = this.cellEdgesY[rIndex] - this.cellEdgesY[0];
        fquad[0]  = (float)(this.cellEdgesX[cIndex]-colOffsets[reg.col])/(float)colSizes[reg.col];
        fquad[1]  = (float)(this.cellEdgesY[rIndex]-rowOffsets[reg.row])/(float)rowSizes[reg.row];
    
        quad.right = this.cellEdgesX[(cIndex + 1)] - this.cellEdgesX[0];
        quad.bottom = this.cellEdgesY[(rIndex + 1)] - this.cellEdgesY[0];
        fquad[2]  = (float)(this.cellEdgesX[cIndex+1]-colOffsets[reg.col])/(float)colSizes[reg.col];
        fquad[3]  = (float)(this.cellEdgesY[rIndex+1]-rowOffsets[reg.row])/(float)rowSizes[reg.row];
      }
    }
    
    return regions;
  }

  public int getColCount() {
    return this.colCount;
  }

  public int getColStart(int col) {
    return ((col >= 0) && (col < this.colOffsets.length))?this.colOffsets[col]:0;
  }

  public int getRowCount() {
    return this.rowCount;
  }

  public int getRowStart(int row) {
    return ((row >= 0) && (row < this.rowOffsets.length))?this.rowOffsets[row]:0;
  }

  public int getColSize(int col) {
    return ((col >= 0) && (col < this.colSizes.length))?this.colSizes[col]:0;
  }

  public int getRowSize(int row) {
    return ((row >= 0) && (row < this.colSizes.length))?this.rowSizes[row]:0;
  }

}
