package com.evrovan.scannersdk.support.utils

/**
 * Handles each item that WorkQueue takes from its queue, on the queue's worker thread.
 */
abstract class UserWorkEventHandler {
    abstract fun doWork(data: Any)
}
