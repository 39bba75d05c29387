/*
 * Declares a BasePreferences subclass whose empty companion adds no keys of its own.
 */
package com.evrovan.scannersdk.core.pref

class SDKGlobalReferences: BasePreferences() {
    companion object
}
