/*
 * Base for read commands; it adds nothing to ScannerCommand.
 */
package com.evrovan.scannersdk.core.scannercommand.command.basic

import android.content.Context

abstract class ScannerReadCommand(context: Context) : ScannerCommand(context) {

}
