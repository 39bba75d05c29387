/*
 * Callback for a long click; it receives no arguments.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.callback

interface CallBackLongClick {
    fun LongClick()
}
