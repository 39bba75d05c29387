/*
 * An input picked from the control-character list that shows its command as names, so characters
 * 13 and 10 show as "CR LF", and offers the table from SetCharacter as its choices.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.SetCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant

class InputSelectChar(sendContent: String, configDescribing: String): InputChoose(sendContent, configDescribing) {

    init {
        mInputUI = BaseUIConstant.multipleSingleChoice
        super.mShowContent = AllCharacter.GetAllText(sendContent)
        super.mArrayList = SetCharacter.SetArrayList()
    }
}
