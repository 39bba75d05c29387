package com.evrovan.scannersdk.support.kotlinext

/**
 * The string itself, or defaultValue when it is null or blank.
 */
fun String?.ifNullOrBlank(defaultValue: String): String {
    return if (this.isNullOrBlank()) defaultValue else this
}

/**
 * The string itself, or defaultValue when it is null or empty.
 */
fun String?.ifNullOrEmpty(defaultValue: String): String {
    return if (this.isNullOrEmpty()) defaultValue else this
}

/**
 * The trimmed string, or "" for null.
 */
fun String?.ifNullTrim(): String {
    return this?.trim() ?: ""
}
