package com.evrovan.scannersdk.support.utils

import com.evrovan.scannersdk.support.encrypt.DES

object SdkStringUtils {
    /**
     * The UTF-8 bytes of str as upper-case hex pairs, e.g. "A\r\n" gives "410D0A".
     */
    fun str2Hex(str: String): String {
        return DES.byte2hex(str.toByteArray(Charsets.UTF_8))
    }
}
