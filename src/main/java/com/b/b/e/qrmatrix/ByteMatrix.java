/*
 * Holds a grid of bytes stored row by row as bytes[y][x], so callers pass column first and row
 * second. MaskUtil scores the grid by reading this backing array directly through getBytes.
 * getBytes returns the live array rather than a copy.
 */
package com.b.b.e.qrmatrix;

public final class ByteMatrix
{
  private final byte[][] bytes;
  private final int width;
  private final int height;

  public ByteMatrix(final int width, final int height)
  {
    // Rows come first: the outer array has height entries, and each row is width long.
    bytes = new byte[height][width];
    this.width = width;
    this.height = height;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public byte get(final int x, final int y)
  {
    // The arguments are x then y, but the array is indexed [y][x]; a value outside the grid throws
    // ArrayIndexOutOfBoundsException.
    return bytes[y][x];
  }

  public byte[][] getBytes()
  {
    return bytes;
  }

  public void set(final int x, final int y, final int value)
  {
    // The int is narrowed to a byte, so only its low eight bits are stored; for example, 257 is
    // stored as 1.
    bytes[y][x] = (byte) value;
  }

  public void setBit(final int x, final int y, final boolean value)
  {
    bytes[y][x] = (byte) (value ? 1 : 0);
  }

  public void fill(final byte bitvalue)
  {
    for (int i = 0; i < height; ++i)
      for (int j = 0; j < width; ++j)
        bytes[i][j] = bitvalue;
  }

  @Override
  public String toString()
  {
    // Each cell prints as two characters and each row adds a newline, so the buffer grows past its
    // initial estimate when there is more than one row.
    final StringBuffer result = new StringBuffer(2 * width * height + 2);

    for (int y = 0; y < height; ++y)
    {
      for (int x = 0; x < width; ++x)
      {
        switch (bytes[y][x])
        {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          // Any value other than 0 or 1 prints as two blanks.
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }

    return result.toString();
  }
}
