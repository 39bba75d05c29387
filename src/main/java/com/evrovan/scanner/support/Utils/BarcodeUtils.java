/*
 * Encodes text with zxing's MultiFormatWriter into a bit matrix, then toBitmap turns each module
 * into a black or white ARGB pixel.
 */
package com.evrovan.scanner.support.Utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws text as a barcode bitmap with zxing.
 */
public class BarcodeUtils {
    private static final int QR_CODE_SIZE = 500;

    /**
     * A Code 128 barcode of the given size.
     */
    public static Bitmap creatBarcode(String text, int width, int height) throws WriterException {
        // Throws WriterException when the text can't be encoded as Code 128.
        return toBitmap(new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height));
    }

    public static Bitmap createQrCode(String text) throws WriterException {
        return toBitmap(new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE));
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major: pixel (x, y) sits at y * width + x, e.g. width 500 puts (3, 2) at 1003.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules are black, unset ones white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
