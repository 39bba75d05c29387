package com.evrovan.scannersdk.support.utils

object ByteUtils {
    fun toPrimitives(bytes: Array<Byte>): ByteArray {
        return bytes.toByteArray()
    }

    /**
     * True for the 7-bit ASCII range 0x00-0x7F; bytes of multi-byte characters are 0x80 and up.
     */
    fun isRegularAscii(byte: Byte): Boolean {
        return byte >= 0
    }
}
