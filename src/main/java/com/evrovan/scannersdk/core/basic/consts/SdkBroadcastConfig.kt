package com.evrovan.scannersdk.core.basic.consts

object SdkBroadcastConfig {

    /**
     * Action strings are declared var, so they can be replaced at runtime, unlike the const extra
     * keys below.
     */
    var GetRawDataAction = "evrovan.intent.action.scanner.data.raw"
    var GetDataAction = "evrovan.intent.action.scanner.data"
    var GetBatteryDataAction = "evrovan.intent.action.scanner.battery.data"

    var GetCommandCallBackAction = "evrovan.intent.action.scanner.command.callback"
    var GetCommandNoResponseAction = "evrovan.intent.action.scanner.command.no.response"

    /**
     * Extra keys that pair with the actions above.
     */
    const val GetData = "GetData"
    const val GetErrorMessage = "GetErrorMessage"
    const val GetCommandDisplayName = "GetCommandDisplayName"
    const val GetCommandResponse = "GetCommandResponse"
    const val GetBatteryPercentageData = "GetBatteryPercentageData"
    const val GetBatteryVoltageData = "GetBatteryVoltageData"
}
