/*
 * Sets the SPP Bluetooth name. The second slash piece of the read-back string seeds a text input,
 * and that input's content fills the template's one slot.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKeyCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextLengthRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class BluetoothNameSPP(context: Context) : ScannerConfigCommand(context) {

    override fun initDisplayName() {
        super.displayName = ResourceUtils.getString(context, "gs_set_sppbluetoothname")
    }

    override fun configCommandInputs(configString: String) {
        // With no slash the field starts empty; for A/B it starts as B.
        var values = configString.split("/")
        var value = ""
        if (values.size > 1) {
            value = values[1]
        }
        var sendUnitInputEditText = InputEditText(value, ResourceUtils.getString(context, "gs_condition_bluetoothname"))
        // Typing is limited by NumberKeyCharacter, and the text length is limited by a 0 to 100
        // range.
        sendUnitInputEditText.keyListener = NumberKeyCharacter()
        sendUnitInputEditText.textWatcher = TextLengthRange(0, 100)
        addInput(sendUnitInputEditText)
    }

    /**
     * Both models use the same template with one slash slot, and the same {G1070?} read query.
     */
    override fun initM300() {
        super.commandText = "{G1070/}{G1026}"
        mReadConfigCommend = "{G1070?}"
    }

    override fun initM500() {
        super.commandText = "{G1070/}{G1026}"
        mReadConfigCommend = "{G1070?}"
    }
}
