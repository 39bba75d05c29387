/*
 * A configuration command whose stored text is a template. Inputs added by subclasses supply the
 * values spliced into that template whenever commandText is read. configCommandInputs is where
 * subclasses build those inputs from a read-back string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.basic

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputChoose

abstract class ScannerConfigCommand(context: Context) : ScannerCommand(context) {
    var mReadConfigCommend: String? = null
    val configCommend: String?
        get() = mReadConfigCommend

    fun addInput(commandInput: IInputBase) {
        super.sendConfig.add(commandInput)
    }

    // Inserts the send content of every input between the command's head and its tail, which
    // starts at the "}" closing the template's default values
    override var commandText: String
        get() {
            // For template {G2043//}{G1026} with inputs sending 1 and 0D, the head is {G2043 and
            // the tail is }{G1026}, giving {G2043/1/0D}{G1026}. Each input in sendConfig adds one
            // slash piece, so repeated configCommandInputs calls repeat values.
            var s = super.commandText
            var values = s.split("/")
            var value = values[0]
            for (commandInput in super.sendConfig) {
                value = value + "/" + commandInput.getSendContent()
            }
            s = value + values[values.size - 1].substring(values[values.size - 1].indexOf("}"))
            return s
        }
        set(value) {
            super.commandText = value
        }

    abstract fun configCommandInputs(configString: String)


    public fun addChoiceInput(sendUnitInputChoose: IInputChoose) {
        super.sendConfig.add(sendUnitInputChoose)
    }


    /**
     * Each pair holds the send value before the shown label: show [On, Off] with send [1, 0] gives
     * [[1, On], [0, Off]]. The send array must be at least as long as show.
     */
    public fun buildChoiceList(show: Array<String>, send: Array<String>): ArrayList<ArrayList<String>> {
        var choiceList = ArrayList<ArrayList<String>>()
        for (i in 0 until show.size) {
            var list = ArrayList<String>()
            list.add(send[i])
            list.add(show[i])
            choiceList.add(list)
        }
        return choiceList
    }


}
