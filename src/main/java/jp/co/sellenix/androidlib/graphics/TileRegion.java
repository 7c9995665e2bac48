/*
 * One grid cell's share of a rectangle from TexturePacker.getRegions: its col and row, pixel
 * bounds in uv, and fractional cell coordinates in coords.
 */
package jp.co.sellenix.androidlib.graphics;

public class TileRegion
{
  final TexturePacker owner;
  public int col;
  public int row;
  public IntRect uv;
  float[] coords;

  public TileRegion(TexturePacker owner)
  {
    this.owner = owner;
    this.col = 0;
    this.row = 0;
    this.uv = new IntRect();
    this.coords = new float[4];
  }

}
