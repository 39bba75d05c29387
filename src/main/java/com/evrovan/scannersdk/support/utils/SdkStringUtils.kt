package com.evrovan.scannersdk.support.utils

object SdkStringUtils {
    /**
     * The UTF-8 bytes of str as upper-case hex pairs, e.g. "A\r\n" gives "410D0A".
     */
    fun str2Hex(str: String): String {
        val builder = StringBuilder()
        for (b in str.toByteArray(Charsets.UTF_8)) {
            builder.append(String.format("%02X", b))
        }
        return builder.toString()
    }
}
