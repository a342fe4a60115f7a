/*
 * Holds fixed groups of ZXing barcode formats: one-dimensional codes, QR and Data Matrix.
 */
package com.calvolia.adapter.barcode.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collection;

/**
 * The barcode formats the scanner looks for, by family.
 */
public final class DecodeFormatManager {

  /**
   * Arrays.asList gives a fixed-size list: add and remove throw UnsupportedOperationException.
   */
  public static final Collection<BarcodeFormat> ONE_D_FORMATS = Arrays.asList(
      BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
      BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
      BarcodeFormat.CODABAR);
  public static final Collection<BarcodeFormat> QR_CODE_FORMATS = Arrays.asList(BarcodeFormat.QR_CODE);
  public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = Arrays.asList(BarcodeFormat.DATA_MATRIX);

  /**
   * The private constructor keeps the class from being instantiated, since it only holds
   * constants.
   */
  private DecodeFormatManager() {
  }

}
