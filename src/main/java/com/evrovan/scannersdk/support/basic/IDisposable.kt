/*
 * One dispose call that each implementing type carries out its own way.
 */
package com.evrovan.scannersdk.support.basic

interface IDisposable {
    fun dispose()
}
