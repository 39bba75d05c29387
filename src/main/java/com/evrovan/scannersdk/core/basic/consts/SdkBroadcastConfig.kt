/*
 * Shared intent action names for scanner broadcasts and the key names for the extras they carry.
 * The actions are vars, so a reassignment is seen by every reader in the process.
 */
package com.evrovan.scannersdk.core.basic.consts

object SdkBroadcastConfig {

    /**
     * Not const, so these can be changed at runtime; a sender and its receiver must read the same
     * current value.
     */
    var getRawDataAction = "evrovan.intent.action.scanner.data.raw"
    var getDataAction = "evrovan.intent.action.scanner.data"
    var getBatteryDataAction = "evrovan.intent.action.scanner.battery.data"

    var getCommandCallBackAction = "evrovan.intent.action.scanner.command.callback"
    var getCommandNoResponseAction = "evrovan.intent.action.scanner.command.no.response"

    /**
     * Fixed extra keys, inlined into callers as const values.
     */
    const val GetData = "GetData"
    const val GetErrorMessage = "GetErrorMessage"
    const val GetCommandDisplayName = "GetCommandDisplayName"
    const val GetCommandResponse = "GetCommandResponse"
    const val GetBatteryPercentageData = "GetBatteryPercentageData"
    const val GetBatteryVoltageData = "GetBatteryVoltageData"
}
