/*
 * Integer codes for three scanner connection types and three command categories.
 */
package com.evrovan.scannersdk.core.basic.consts

object SdkConstants {
    val SCANNER_TYPE_BLUETOOTH = 0
    val SCANNER_TYPE_USB = 1
    val SCANNER_TYPE_SCANBUDDY = 2

    const val SCANNER_COMMAND_TYPE_CONFIG = 0
    const val SCANNER_COMMAND_TYPE_FUNCTION = 1
    const val SCANNER_COMMAND_TYPE_READ = 2
}
