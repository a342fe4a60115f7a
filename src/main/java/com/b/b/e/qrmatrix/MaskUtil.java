/*
 * Scores a ByteMatrix of 0/1 cells against the four QR mask penalty rules and tests which cells a
 * given mask pattern flips. Each penalty method reads the backing array directly and returns an
 * independent sum, so the sums can be added to compare masks. isMaskHit checks the pattern number
 * with zxing's QRCode validator before its switch.
 */
package com.b.b.e.qrmatrix;

public final class MaskUtil
{
  // Penalty for runs of five or more equal cells, horizontally and vertically
  public static int calculateRunPenalty(ByteMatrix matrix)
  {
    return calculateRunsPenalty(matrix, true) + calculateRunsPenalty(matrix, false);
  }

  // Penalty for every 2x2 block of equal cells
  public static int countBlockPenalty(final ByteMatrix matrix)
  {
    final byte[][] array = matrix.getBytes();
    final int w = matrix.getWidth();
    final int h = matrix.getHeight();

    int r = 0;

    // Both loops stop one short of the edge so x+1 and y+1 stay in range. Overlapping blocks each
    // count, so a 3x3 area of equal cells holds 4 blocks and scores 12.
    for (int y = 0; y < h - 1; ++y)
    {
      for (int x = 0; x < w - 1; ++x)
      {
        final byte color = array[y][x];

        if (color == array[y][x + 1] && color == array[y + 1][x] && color == array[y + 1][x + 1])
          r += 3;
      }
    }

    return r;
  }

  // Penalty for 1:1:3:1:1 finder-like patterns bordered by four light cells
  public static int countFinderPenalty(final ByteMatrix matrix)
  {
    final byte[][] array = matrix.getBytes();
    final int w = matrix.getWidth();
    final int h = matrix.getHeight();

    int r = 0;

    for (int y = 0; y < h; ++y)
    {
      for (int x = 0; x < w; ++x)
      {
        // Horizontal test: the run dark, light, dark, dark, dark, light, dark starts at x and has
        // four light cells after it or before it. If both sides are light it still adds 40 only
        // once, because || short-circuits.
        if (x + 6 < w &&
            array[y][x] == 1 &&
            array[y][x + 1] == 0 &&
            array[y][x + 2] == 1 &&
            array[y][x + 3] == 1 &&
            array[y][x + 4] == 1 &&
            array[y][x + 5] == 0 &&
            array[y][x + 6] == 1 &&
            (
             (x + 10 < w &&
               array[y][x + 7] == 0 &&
               array[y][x + 8] == 0 &&
               array[y][x + 9] == 0 &&
               array[y][x + 10] == 0) ||
             (x - 4 >= 0 &&
               array[y][x - 1] == 0 &&
               array[y][x - 2] == 0 &&
               array[y][x - 3] == 0 &&
               array[y][x - 4] == 0)))
          r += 40;

        // This repeats the test down column x, so one cell can score both horizontally and
        // vertically.
        if (y + 6 < h &&
            array[y][x] == 1 &&
            array[y + 1][x] == 0 &&
            array[y + 2][x] == 1 &&
            array[y + 3][x] == 1 &&
            array[y + 4][x] == 1 &&
            array[y + 5][x] == 0 &&
            array[y + 6][x] == 1 &&
            (
             (y + 10 < h &&
              array[y + 7][x] == 0 &&
              array[y + 8][x] == 0 &&
              array[y + 9][x] == 0 &&
              array[y + 10][x] == 0) ||
             (y - 4 >= 0 &&
              array[y - 1][x] == 0 &&
              array[y - 2][x] == 0 &&
              array[y - 3][x] == 0 &&
              array[y - 4][x] == 0)))
          r += 40;
      }
    }

    return r;
  }

  // Penalty for the deviation of the dark cell ratio from 50%
  public static int countBalancePenalty(final ByteMatrix matrix)
  {
    final byte[][] array = matrix.getBytes();
    final int w = matrix.getWidth();
    final int h = matrix.getHeight();

    int count = 0;

    for (int y = 0; y < h; ++y)
    {
      for (int x = 0; x < w; ++x)
      {
        if (array[y][x] == 1)
          ++count;
      }
    }

    // Worked example: a 21x21 grid has 441 cells; with 250 dark cells the ratio is about 0.567,
    // 56.7 - 50 = 6.7 truncates to 6, 6/5 = 1, and the penalty is 10. An empty matrix gives 0/0.0
    // = NaN, which the int cast turns into 0, so its penalty is 0.
    final double ratio = (count / (double)(matrix.getHeight() * matrix.getWidth()));
    final int r = 10 * (Math.abs((int)(ratio * 100 - 50)) / 5);

    return r;
  }

  public static boolean isMaskHit(final int maskPattern, final int x, final int y)
  {
    if ( ! com.google.zxing.qrcode.encoder.QRCode.isValidMaskPattern(maskPattern))
    {
      throw new IllegalArgumentException("Invalid mask pattern");
    }

    int intermediate, temp;

    switch (maskPattern)
    {
      case 0:
        // Each case computes a value that is zero exactly on the cells the mask flips; for
        // example, pattern 0 at (2,3) gives 5&1 = 1, so that cell is not hit.
        intermediate = (y + x) & 0x1;
        break;
      case 1:
        intermediate = y & 0x1;
        break;
      case 2:
        intermediate = x % 3;
        break;
      case 3:
        intermediate = (y + x) % 3;
        break;
      case 4:
        // y>>>1 and x/3 group cells into blocks two rows high and three columns wide, in a
        // checkerboard; for example, (4,3) gives 1+1 = 2, and 2&1 = 0, so that cell is hit.
        intermediate = ((y >>> 1) + (x / 3)) & 0x1;
        break;
      case 5:
        temp = y * x;
        // Both terms are non-negative, so pattern 5 is hit only when x*y is both even and a
        // multiple of 3; for example, (2,3) gives 6, with 6&1 = 0 and 6%3 = 0, so that cell is
        // hit.
        intermediate = (temp & 0x1) + (temp % 3);
        break;
      case 6:
        temp = y * x;
        intermediate = (((temp & 0x1) + (temp % 3)) & 0x1);
        break;
      case 7:
        intermediate = (((y * x % 3) + ((y + x) & 0x1)) & 0x1);
        break;
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }

    return (intermediate == 0);
  }

  /**
   * Scans each row, or each column when isHorizontal is false, for runs of equal values. A run
   * reaching five adds 3 and each further cell adds 1, so a run of 7 scores 3+1+1 = 5.
   */
  private static int calculateRunsPenalty(final ByteMatrix matrix, final boolean isHorizontal)
  {
    final int w = matrix.getWidth();
    final int h = matrix.getHeight();
    final int outerCount = isHorizontal ? h : w;
    final int innerCount = isHorizontal ? w : h;
    final byte[][] bytes = matrix.getBytes();

    // -1 matches no 0/1 cell, so the first cell starts a run. color0 carries over between lines,
    // but run is reset to 0, so a matching first cell still starts at a count of 1.
    byte color0 = (byte) -1;
    int result = 0;
    for (int i = 0; i < outerCount; ++i)
    {
      int run = 0;
      for (int j = 0; j < innerCount; ++j)
      {
        final byte color1 = isHorizontal ? bytes[i][j] : bytes[j][i];
        if (color1 == color0)
        {
          ++run;
          if (run == 5)
            result += 3;
          else if (run > 5)
            ++result;
        }
        else
        {
          run = 1;
          color0 = color1;
        }
      }
    }

    return result;
  }
}
