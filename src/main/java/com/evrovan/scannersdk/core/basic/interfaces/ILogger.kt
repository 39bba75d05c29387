/*
 * Logging sink for info, errors given as text or Throwable, and data transaction traces.
 */
package com.evrovan.scannersdk.core.basic.interfaces

interface ILogger {
    fun logInfo(title: String, message: String)
    fun logError(title: String, errorMessage: String)
    fun logError(title: String, exception: Throwable)
    fun logDataTransaction(message: String)
}
