package com.evrovan.scannersdk.support.encrypt

import java.security.MessageDigest

object Encrypt {
    /**
     * Lower-case hex of the MD5 digest of the UTF-8 bytes, 32 characters.
     */
    fun MD5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return DES.byte2hex(digest).lowercase()
    }
}
