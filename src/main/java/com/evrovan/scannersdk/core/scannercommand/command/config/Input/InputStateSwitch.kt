/*
 * An on/off input that uses the toggle-button UI kind and starts by showing its command as given.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant

class InputStateSwitch(sendContent: String, configDescribing: String): InputBase(sendContent, configDescribing) {
    init {
        mInputUI = BaseUIConstant.toggleButton
        super.mShowContent=sendContent
    }
}
