/*
 * Declares an empty class with no fields or methods.
 */
package com.evrovan.scanner.support.Utils;

public class ScannerBroadcastUtils {
}
