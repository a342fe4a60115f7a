/*
 * Pairs two byte arrays, kept by reference, so later changes to either array show through the
 * getters.
 */
package com.b.b.e.qrmatrix;

final class BytePair
{
  private final byte[] _First;
  private final byte[] _Second;

  BytePair(final byte[] first, final byte[] second)
  {
    _First = first;
    _Second = second;
  }

  public byte[] getFirst()
  {
    return _First;
  }

  public byte[] getSecond()
  {
    return _Second;
  }
}
