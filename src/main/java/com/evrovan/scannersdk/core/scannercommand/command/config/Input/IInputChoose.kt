package com.evrovan.scannersdk.core.scannercommand.command.config.Input

/**
 * An input whose value is picked from rows of [send, show].
 */
interface IInputChoose : IInputBase {
    fun showArrayList(): ArrayList<ArrayList<String>>
}
